/*
 * Starts one server ORB serving a PasswordBackEndServer over an encrypted password file and a
 * second, client ORB, kept in static fields from @BeforeAll until @AfterAll. One test calls
 * authenticate through a colocated stub from the server ORB; the other logs in through
 * BackCompatLoginModule with a remote reference from the client ORB placed in the Subject.
 */
package com.mivotro.security.passwordbe;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.borland.security.provider.GSSUPTarget;
import com.borland.security.provider.UserPrincipal;
import com.borland.security.spi.Privileges;
import com.borland.security.core.VaultGenerator;
import com.mivotro.security.CORBAsec.IdentityHolder;
import com.mivotro.security.CORBAsec.UPUtil;
import com.mivotro.security.CORBAsec.UPident;
import com.mivotro.security.passwordbe.server.PasswordBackEndServer;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.URIParameter;
import java.util.Properties;
import java.util.Set;

import javax.security.auth.Subject;
import javax.security.auth.login.Configuration;
import javax.security.auth.login.LoginContext;
import javax.security.auth.login.LoginException;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.omg.CORBA.ORB;
import org.omg.PortableServer.POA;
import org.omg.PortableServer.POAHelper;

/** The PasswordBackEnd client stub and BackCompatLoginModule against the replacement server. */
class PasswordBackEndTest {
  @TempDir
  static Path dir;
  static ORB server;
  static ORB client;
  static String ior;

  static ORB orb() {
    Properties props = new Properties();
    props.put("org.omg.CORBA.ORBClass", "com.mivotro.vbroker.orb.ORB");
    // Both ORBs bind to loopback, so the IOR points at 127.0.0.1.
    props.put("OAIAddr", "127.0.0.1");
    return ORB.init(new String[0], props);
  }

  @BeforeAll
  static void start() throws Exception {
    ByteArrayOutputStream pdb = new ByteArrayOutputStream();
    // Each line is a user, a password and then groups; alice's groups come back in this order,
    // staff then admin.
    new VaultGenerator(new byte[] {8, 7, 6, 5, 4, 3, 2, 1}, 20).vaultEncrypt("pdbpass".getBytes(StandardCharsets.UTF_8),
        "alice s3cret staff admin\nbob b0b staff\n".getBytes(StandardCharsets.UTF_8), pdb);
    Files.write(dir.resolve("users.pdb"), pdb.toByteArray());
    server = orb();
    POA poa = POAHelper.narrow(server.resolve_initial_references("RootPOA"));
    // The root POA manager starts in the holding state, so it must be activated before requests
    // are served.
    poa.the_POAManager().activate();
    ior = server.object_to_string(poa.servant_to_reference(
        new PasswordBackEndServer(dir.resolve("users.pdb").toString(), "pdbpass")));
    // A separate client ORB makes references from it remote, unlike the colocated stub from the
    // server ORB.
    client = orb();
  }

  @AfterAll
  static void stop() {
    client.destroy();
    server.destroy();
  }

  @Test
  void colocatedStubAuthenticates() {
    PasswordBackEnd local = PasswordBackEndHelper.narrow(server.string_to_object(ior));
    assertTrue(((org.omg.CORBA.portable.ObjectImpl) local)._is_local());
    // authenticate returns the result and also rewrites the holder's identity, which is how
    // primaryGroups are filled for the assert below.
    IdentityHolder id = new IdentityHolder(UPUtil.convert(new UPident("alice".toCharArray(), "s3cret".toCharArray(), null), null));
    assertTrue(local.authenticate(id));
    assertArrayEquals(new String[] {"staff", "admin"}, UPUtil.convert(id.value).primaryGroups);
    id = new IdentityHolder(UPUtil.convert(new UPident("alice".toCharArray(), "nope".toCharArray(), null), null));
    assertFalse(local.authenticate(id));
  }

  static Subject login(PasswordBackEndOperations pbe, String user, String password) throws Exception {
    // A single app, Old, runs only BackCompatLoginModule. The GSSUPTarget added below names realm
    // Old, which gives the principal alice@Old.
    Files.writeString(dir.resolve("login.config"),
        "Old {\n  com.borland.security.provider.authn.BackCompatLoginModule required;\n};\n");
    Configuration config = Configuration.getInstance("JavaLoginConfig", new URIParameter(dir.resolve("login.config").toUri()));
    Subject subject = new Subject();
    subject.getPublicCredentials().add(new GSSUPTarget("Old"));
    // The back end is passed to the login module as a private credential; leaving it out gives the
    // Missing PasswordBackEnd error tested below.
    if (pbe != null)
      subject.getPrivateCredentials().add(pbe);
    new LoginContext("Old", subject, com.borland.security.provider.authn.Jaas.answers(user, password), config).login();
    return subject;
  }

  @Test
  void backCompatLoginChecksPasswordThroughBackEnd() throws Exception {
    PasswordBackEnd pbe = PasswordBackEndHelper.narrow(client.string_to_object(ior));
    Subject s = login(pbe, "alice", "s3cret");
    assertEquals("alice@Old", s.getPrincipals(UserPrincipal.class).iterator().next().getName());
    assertEquals(Set.of("staff", "admin"),
        s.getPublicCredentials(Privileges.class).iterator().next().getAttributes().get("group"));
    assertThrows(LoginException.class, () -> login(pbe, "alice", "wrong"));
    // A wrong password and an unknown user must both fail the login with LoginException.
    assertThrows(LoginException.class, () -> login(pbe, "carol", "s3cret"));
    LoginException e = assertThrows(LoginException.class, () -> login(null, "alice", "s3cret"));
    assertTrue(e.getMessage().contains("Missing PasswordBackEnd"), e.getMessage());
  }
}
