/*
 * Runs GSSUP logins, role checks, run-as identities and identity assertions end to end. files()
 * writes one key store, a user database and the login, role map and role files into the temp
 * directory, and props() points every ORB at them. greeter() starts a fresh server ORB per call
 * whose servant appends what it saw to the static callers and invocations lists and to served, and
 * tests call it through client ORBs and compare those records. Server ORBs live until all tests
 * end, client ORBs only until their test ends, and the records are cleared before each test.
 */
package com.borland.security.csiv2;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.borland.security.Context;
import com.borland.security.Current;
import com.borland.security.Keys;
import com.borland.security.provider.IdentityWallet;
import com.borland.security.provider.authn.Jaas;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.net.ssl.SSLSession;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.omg.CORBA.Any;
import org.omg.CORBA.NO_PERMISSION;
import org.omg.CORBA.ORB;
import org.omg.CORBA.Policy;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.ResponseHandler;
import org.omg.PortableServer.ImplicitActivationPolicyValue;
import org.omg.PortableServer.POA;
import org.omg.PortableServer.POAHelper;

/**
 * Calls from client ORBs to server ORBs over SSL on 127.0.0.1, as the examples make them: users
 * alice (secret, group tellers) and bob (b0b, group staff) of realm Bank; in domain bank tellers
 * are Tellers and staff are Clerks; greet requires Teller, relay requires Clerk and runs as Teller.
 */
class CSIv2RequestSecurityTest {
  @TempDir
  static Path dir;
  /**
   * Every server ORB greeter() starts, kept so stopServers() can destroy them once after the last
   * test; servers.get(size - 1) is always the one just started.
   */
  static final List<ORB> servers = new ArrayList<>();
  /**
   * Caller principal names in request order, appended by each greeter servant; static because the
   * servant is built in the static greeter().
   */
  static final List<String> callers = new ArrayList<>();
  /**
   * Name of the first principal of each request's invocation subject, or "none" when that subject
   * is null.
   */
  static final List<String> invocations = new ArrayList<>();
  static SSLSession served;
  final List<ORB> clients = new ArrayList<>();

  static Properties props(String... pairs) {
    Properties p = new Properties();
    p.put("org.omg.CORBA.ORBClass", "com.mivotro.vbroker.orb.ORB");
    p.put("vbroker.security.disable", "false");
    p.put("vbroker.security.transport.protocol", "TLSv1.2");
    p.put("vbroker.security.authentication.config", dir.resolve("login.config").toString());
    p.put("vbroker.security.authDomains", "bank");
    p.put("vbroker.security.domain.bank.rolemap_path", dir.resolve("bank.rolemap").toString());
    // Key store and trust store are the same keys.p12, so every ORB presents the generated key and
    // trusts that same one.
    for (String store : new String[] {"keyStore", "trustStore"}) {
      p.put("javax.net.ssl." + store, dir.resolve("keys.p12").toString());
      p.put("javax.net.ssl." + store + "Password", "changeit");
    }
    // Caller pairs go in after the defaults, so a repeated key overrides its default; pairs must
    // come as key, value, since an odd count reads past the end and throws
    // ArrayIndexOutOfBoundsException.
    for (int i = 0; i < pairs.length; i += 2)
      p.put(pairs[i], pairs[i + 1]);
    return p;
  }

  static String[] server(String... pairs) {
    // Puts the default engine named secure, with a clear and an SSL listener, in front of the
    // caller's pairs; the result is again a flat key, value array for props().
    List<String> all = new ArrayList<>(List.of("vbroker.se.default", "secure", "vbroker.se.secure.scms", "clear,ssl",
        "vbroker.se.secure.scm.ssl.listener.type", "SSL"));
    all.addAll(List.of(pairs));
    return all.toArray(new String[0]);
  }

  @BeforeAll
  static void files() throws Exception {
    Keys.generate(dir.resolve("keys.p12"), "server", "localhost");
    // The same H2 url goes to Jaas.users and into the Bank login module's options, so both name
    // one database.
    String url = "jdbc:h2:" + dir.resolve("users");
    Jaas.users(url);
    Files.writeString(dir.resolve("login.config"), "Bank {\n  com.borland.security.provider.authn.BasicLoginModule required\n"
        + "    url=\"" + url + "\" driver=\"org.h2.Driver\" loginuserid=\"sa\" loginpassword=\"pw\" digesttype=\"SHA\";\n};\n");
    // Members of group tellers get Teller and of staff get Clerk; Teller's RUNAS makes onward
    // calls carry the caller, which is why a relay by bob shows bob at the far server.
    Files.writeString(dir.resolve("bank.rolemap"), "Teller {\n  *group=tellers\n  RUNAS = use-caller-identity\n}\n"
        + "Clerk {\n  *group=staff\n}\n");
    Files.writeString(dir.resolve("roles.properties"), "greet=Teller\nrelay=Clerk\n");
    Files.writeString(dir.resolve("runas.properties"), "relay=Teller\nall=none\n");
    Files.writeString(dir.resolve("open.properties"), "all=none\n");
  }

  @AfterAll
  static void stopServers() {
    for (ORB s : servers)
      s.destroy();
  }

  /**
   * Clears the static records so each test sees only its own requests.
   */
  @BeforeEach
  void forget() {
    callers.clear();
    invocations.clear();
    served = null;
  }

  @AfterEach
  void stopClients() {
    for (ORB c : clients)
      c.destroy();
  }

  /** A server ORB with a greeter in a POA with that server QoP; its reference. */
  static String greeter(ServerQoPConfig qop, String... pairs) throws Exception {
    // Each call builds a new server ORB, so the POA name bank never clashes between greeters.
    ORB orb = ORB.init(new String[0], props(server(pairs)));
    servers.add(orb);
    POA root = POAHelper.narrow(orb.resolve_initial_references("RootPOA"));
    root.the_POAManager().activate();
    Any config = orb.create_any();
    config.insert_Value(qop);
    // The server QoP travels as a policy value; the single-thread model lets one request at a time
    // reach the servant, so the shared lists are appended in order.
    POA poa = root.create_POA("bank", root.the_POAManager(), new Policy[] {
        orb.create_policy(SERVER_QOP_CONFIG_TYPE.value, config),
        root.create_thread_policy(org.omg.PortableServer.ThreadPolicyValue.SINGLE_THREAD_MODEL),
        root.create_implicit_activation_policy(ImplicitActivationPolicyValue.IMPLICIT_ACTIVATION)});
    // Both currents are resolved once here and captured by the servant, which reads them per
    // request inside _invoke.
    Current current = (Current) orb.resolve_initial_references("VBSecurityCurrent");
    com.borland.security.shared.Current shared = (com.borland.security.shared.Current) orb.resolve_initial_references("VBSharedSecurityCurrent");
    return orb.object_to_string(poa.servant_to_reference(new example.SecureServer.Greeter(orb) {
      public OutputStream _invoke(String operation, InputStream in, ResponseHandler handler) {
        // Records are taken before dispatch to the greet or relay code, so a call refused inside
        // the operation still leaves its entries.
        callers.add(current.getCallerPrincipal().getName());
        javax.security.auth.Subject invocation = shared.getInvocationSubject();
        invocations.add(invocation == null ? "none" : invocation.getPrincipals().iterator().next().getName());
        served = current.getPeerSession();
        return super._invoke(operation, in, handler);
      }
    }));
  }

  static ServerQoPConfig qop(short requiredIdentityType) {
    // Only the required identity type varies: in these tests 1 refuses callers without a valid
    // login, while 0 admits them as anonymous.
    return new ServerQoPConfigDefaultFactory().createConfig(false, (short) 3, requiredIdentityType, true, null, null);
  }

  /** A client ORB logged in to GSSUP#Bank with that user and password (none for null). */
  ORB client(String user, String password) {
    ORB orb = ORB.init(new String[0], props());
    clients.add(orb);
    // A null user skips login, giving an ORB with no identity.
    if (user != null)
      context(orb).login("GSSUP#Bank", Jaas.answers(user, password));
    return orb;
  }

  static Context context(ORB orb) {
    try {
      return (Context) orb.resolve_initial_references("VBSecurityContext");
    } catch (Exception e) {
      throw new AssertionError(e);
    }
  }

  static String greet(ORB orb, String ref) {
    return example.SecureServer.greet(orb.string_to_object(ref), "you");
  }

  /** Has the greeter of ref call greet on the greeter of to. */
  static String relay(ORB orb, String ref, String to) throws Exception {
    return example.SecureClient.relay(orb.string_to_object(ref), to, "them");
  }

  @Test
  void loggedInClientIsTheCallerOverItsSslSession() throws Exception {
    ORB client = client("alice", "secret");
    org.omg.CORBA.Object target = client.string_to_object(greeter(qop((short) 1)));
    assertEquals("Hello you", example.SecureServer.greet(target, "you"));
    assertEquals(List.of("alice@Bank"), callers);
    // Equal cipher suites on both ends show the request travelled over the SSL session the client
    // negotiated.
    assertEquals(context(client).getPeerSession(target).getCipherSuite(), served.getCipherSuite());
  }

  @Test
  void wrongPasswordOrNoIdentityIsRefusedBeforeTheServant() throws Exception {
    String required = greeter(qop((short) 1));
    // Both refusals happen before dispatch, which the still empty callers list confirms.
    assertThrows(NO_PERMISSION.class, () -> greet(client("alice", "wrong"), required));
    assertThrows(NO_PERMISSION.class, () -> greet(client(null, null), required));
    assertEquals(List.of(), callers);

    String optional = greeter(qop((short) 0));
    assertEquals("Hello you", greet(client(null, null), optional));
    assertEquals(List.of("anonymous"), callers);
    // requireUP.poas.1 names the POA bank, making identity required again even with type 0.
    String byProperty = greeter(qop((short) 0), "vbroker.security.requireUP.poas.1", "bank");
    assertThrows(NO_PERMISSION.class, () -> greet(client(null, null), byProperty));
  }

  @Test
  void rolesDecideAccessAndRunAsIdentityGoesOnward() throws Exception {
    String[] policy = {"vbroker.security.server.accessPolicy.domain", "bank",
        "vbroker.security.server.accessPolicy.requiredRoles", dir.resolve("roles.properties").toString(),
        "vbroker.security.server.accessPolicy.runAsRoles", dir.resolve("runas.properties").toString()};
    String front = greeter(qop((short) 1), policy);
    // The front server ORB logs in as alice, giving it an identity of its own for onward calls.
    context(servers.get(servers.size() - 1)).login("GSSUP#Bank", Jaas.answers("alice", "secret"));
    // The back server accepts asserted identities from any peer and needs no login, so it records
    // whoever front sends.
    String back = greeter(qop((short) 0), "vbroker.security.assertions.trust.all", "true");
    assertEquals("Hello you", greet(client("alice", "secret"), front));
    // bob holds only Clerk, and greet needs Teller.
    assertThrows(NO_PERMISSION.class, () -> greet(client("bob", "b0b"), front));
    assertEquals(List.of("alice@Bank"), callers);

    callers.clear();
    // relay needs Clerk, which bob has; front runs it as Teller and calls back, and back records
    // bob again because Teller uses the caller's identity.
    assertEquals("Hello them", relay(client("bob", "b0b"), front, back));
    assertEquals(List.of("bob@Bank", "bob@Bank"), callers);

    List<String> aliased = new ArrayList<>(List.of(policy));
    // Maps run-as Teller to the alias alice_Bank, whose wallet is registered on this server below.
    aliased.addAll(List.of("vbroker.security.domain.bank.runas.Teller", "alice_Bank"));
    String viaAlias = greeter(qop((short) 1), aliased.toArray(new String[0]));
    Context server = context(servers.get(servers.size() - 1));
    server.login("GSSUP#Bank", Jaas.answers("bob", "b0b"));
    // The alias resolves to alice's wallet, so the onward greet reaches back as alice while front
    // still sees bob.
    server.addRunAsIdentity("alice_Bank", new IdentityWallet("alice", "secret".toCharArray(), "Bank"));
    callers.clear();
    assertEquals("Hello them", relay(client("bob", "b0b"), viaAlias, back));
    assertEquals(List.of("bob@Bank", "alice@Bank"), callers);

    // Default deny with a roles file granting nothing refuses alice; the open greeter below uses
    // the same file without deny and admits her.
    String closed = greeter(qop((short) 1), "vbroker.security.domain.bank.defaultAccessRule", "deny",
        "vbroker.security.server.accessPolicy.domain", "bank",
        "vbroker.security.server.accessPolicy.requiredRoles", dir.resolve("open.properties").toString());
    assertThrows(NO_PERMISSION.class, () -> greet(client("alice", "secret"), closed));
    // the run-as identity of a relay that failed is revoked: the next call runs as its caller
    assertThrows(NO_PERMISSION.class, () -> relay(client("bob", "b0b"), front, closed));
    // Only the next call's invocation subject is checked.
    invocations.clear();
    greet(client("alice", "secret"), front);
    assertEquals(List.of("alice@Bank"), invocations);
    String open = greeter(qop((short) 1), "vbroker.security.server.accessPolicy.domain", "bank",
        "vbroker.security.server.accessPolicy.requiredRoles", dir.resolve("open.properties").toString());
    assertEquals("Hello you", greet(client("alice", "secret"), open));
  }

  @Test
  void assertedIdentityNeedsATrustedPeer() throws Exception {
    // Trusts assertions only from peers holding Clerk in domain bank.
    String ref = greeter(qop((short) 0), "vbroker.security.assertions.trust.1", "Clerk@bank");
    ORB clerk = client("bob", "b0b");
    Current current = (Current) clerk.resolve_initial_references("VBSecurityCurrent");
    current.asserting(context(clerk).import_wallet(new IdentityWallet("carol", new char[0], "Bank")));
    try {
      assertEquals("Hello you", greet(clerk, ref));
    } finally {
      // Clearing in finally keeps the assertion off later calls on this current even when greet
      // throws.
      current.clearAssertion();
    }
    assertEquals(List.of("carol@Bank"), callers);

    ORB teller = client("alice", "secret");
    Current tellerCurrent = (Current) teller.resolve_initial_references("VBSecurityCurrent");
    tellerCurrent.asserting(context(teller).import_wallet(new IdentityWallet("carol", new char[0], "Bank")));
    try {
      // alice is a Teller, not a Clerk, so her assertion is refused and callers keeps only carol's
      // earlier entry.
      assertThrows(NO_PERMISSION.class, () -> greet(teller, ref));
    } finally {
      tellerCurrent.clearAssertion();
    }
    assertEquals(List.of("carol@Bank"), callers);
  }
}
