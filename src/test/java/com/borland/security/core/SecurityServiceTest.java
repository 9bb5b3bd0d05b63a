/*
 * Runs the security service in an ORB built from shared properties. It checks realm login and
 * logout, run-as identities, caller assertions, role mapping, vault save and restore, and
 * certificate login. files runs once per class and prepares an H2 user database, a JAAS
 * configuration with two realms, a role map, and a PKCS #12 store used as both key and trust
 * store. ref starts one ORB lazily per test and stop destroys it after each test. Tests that need
 * other settings start their own ORB from a copy of the properties and destroy it themselves.
 */
package com.borland.security.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.borland.security.Context;
import com.borland.security.Current;
import com.borland.security.Keys;
import com.borland.security.provider.IdentityWallet;
import com.borland.security.shared.AuthorizationDomain;
import com.borland.security.provider.authn.Jaas;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.Principal;
import java.util.List;
import java.util.Properties;

import javax.security.auth.Subject;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.omg.CORBA.NO_PERMISSION;
import org.omg.CORBA.ORB;
import org.omg.CORBA.ORBPackage.InvalidName;

/** The security service started in the stand-in ORB, as the example starts it. */
class SecurityServiceTest {
  /**
   * Static, so the files made once in the BeforeAll method stay for every test of the class.
   */
  @TempDir
  static Path dir;
  static Properties props = new Properties();
  ORB orb;

  @BeforeAll
  static void files() throws Exception {
    String url = "jdbc:h2:" + dir.resolve("users");
    // The same URL goes into the Bank login module's options, so that realm authenticates against
    // this database with SHA digests.
    Jaas.users(url);
    // Two realms: Bank checks passwords against the database, and Open uses the configurator
    // module, which the tests log in to with the names x and y.
    Files.writeString(dir.resolve("login.config"), "Bank {\n  com.borland.security.provider.authn.BasicLoginModule required\n"
        + "    url=\"" + url + "\" driver=\"org.h2.Driver\" loginuserid=\"sa\" loginpassword=\"pw\" digesttype=\"SHA\";\n};\n"
        + "Open {\n  com.borland.security.spi.MechanismConfigurator required;\n};\n");
    // Gives the role Teller to group tellers. domainsDecideRoles expects alice to hold it and bob
    // not to.
    Files.writeString(dir.resolve("bank.rolemap"), "Teller {\n  *group=tellers\n}\n");
    File ks = dir.resolve("keys.p12").toFile();
    Keys.generate(ks.toPath(), "server", "localhost");

    props.put("org.omg.CORBA.ORBClass", "com.mivotro.vbroker.orb.ORB");
    props.put("vbroker.security.disable", "false");
    props.put("vbroker.security.authentication.config", dir.resolve("login.config").toString());
    props.put("vbroker.security.authDomains", "bank");
    props.put("vbroker.security.domain.bank.config_root", dir.toString());
    props.put("vbroker.security.domain.bank.runas.teller", "use-caller-identity");
    props.put("vbroker.security.transport.protocol", "TLSv1.2");
    // One store serves as both key and trust store, so the keytool certificate it holds is also
    // trusted.
    for (String store : new String[] {"keyStore", "trustStore"}) {
      props.put("javax.net.ssl." + store, ks.getPath());
      props.put("javax.net.ssl." + store + "Password", "changeit");
      props.put("javax.net.ssl." + store + "Type", "PKCS12");
    }
  }

  @AfterEach
  void stop() {
    // orb stays null when a test never called ref, and then nothing is destroyed.
    if (orb != null)
      orb.destroy();
  }

  <T> T ref(String name) throws InvalidName {
    // The first ref in a test starts the ORB and later calls reuse it, so one test's references
    // share one security service.
    if (orb == null)
      orb = ORB.init(new String[0], props);
    // Unchecked cast to the caller's target type. A wrong type fails with ClassCastException at
    // the assignment.
    return (T) orb.resolve_initial_references(name);
  }

  static CallbackHandler answers(String name, String password) {
    return Jaas.answers(name, password);
  }

  /** The name of the subject's principal, as the security service gives it. */
  static String principal(ORB orb, Subject subject) throws InvalidName {
    // Names come from the given ORB's provider, so a subject restored in a second ORB is named by
    // that ORB.
    return ((com.borland.security.shared.Context) orb.resolve_initial_references("VBSharedSecurityContext"))
        .getProvider().getIdentityServicesProvider().getPrincipal(subject).getName();
  }

  @Test
  void startsWithSecurityOnlyWhenEnabled() throws Exception {
    // All four initial references exist once security is enabled.
    assertTrue(ref("VBSecurityContext") instanceof Context);
    assertTrue(ref("VBSharedSecurityContext") instanceof com.borland.security.shared.Context);
    assertTrue(ref("VBSecurityCurrent") instanceof Current);
    assertTrue(ref("VBSharedSecurityCurrent") instanceof com.borland.security.shared.Current);

    Properties off = new Properties();
    off.putAll(props);
    // With security disabled, the same lookup must fail with InvalidName.
    off.put("vbroker.security.disable", "true");
    ORB plain = ORB.init(new String[0], off);
    assertThrows(InvalidName.class, () -> plain.resolve_initial_references("VBSecurityContext"));
    plain.destroy();

    Properties login = new Properties();
    login.putAll(props);
    // With login at start turned on for Open, init logs in and the Open subject exists without a
    // login call.
    login.put("vbroker.security.login", "true");
    login.put("vbroker.security.login.realms", "Open");
    ORB started = ORB.init(new String[0], login);
    assertNotNull(((Context) started.resolve_initial_references("VBSecurityContext")).getSubject("Open"));
    started.destroy();
  }

  @Test
  void logsInAndOutPerRealm() throws Exception {
    Context ctx = ref("VBSecurityContext");
    ctx.login("Bank", answers("alice", "secret"));
    ctx.login("Open", answers("x", "y"));
    assertEquals("alice@Bank", ctx.getPrincipal("Bank").getName());
    assertNotNull(ctx.getSubject("Open"));
    // A failed login throws NO_PERMISSION and keeps the earlier Bank principal, as the next check
    // shows.
    assertThrows(NO_PERMISSION.class, () -> ctx.login("Bank", answers("alice", "wrong")));
    assertEquals("alice@Bank", ctx.getPrincipal("Bank").getName());
    assertThrows(NO_PERMISSION.class, () -> ctx.login("Nowhere", answers("alice", "secret")));

    // authenticate and import_wallet return a principal without replacing the logged-in Bank
    // subject, which is still alice afterwards.
    Principal bob = ctx.authenticate(new IdentityWallet("bob", "b0b".toCharArray(), "Bank"));
    assertEquals("bob@Bank", bob.getName());
    assertEquals("carol@Bank", ctx.import_wallet(new IdentityWallet("carol", "any".toCharArray(), "Bank")).getName());
    assertThrows(NO_PERMISSION.class, () -> ctx.authenticate(new IdentityWallet("bob", "x".toCharArray(), "Bank")));
    assertEquals("alice@Bank", ctx.getPrincipal("Bank").getName());

    // logout with a realm drops only that realm, while logout with no argument drops both.
    ctx.logout("Bank");
    assertNull(ctx.getSubject("Bank"));
    assertNotNull(ctx.getSubject("Open"));
    // A wallet login logs in to the wallet's own realm, Bank here.
    ctx.login(new IdentityWallet("bob", "b0b".toCharArray(), "Bank"));
    assertEquals("bob@Bank", ctx.getPrincipal("Bank").getName());
    ctx.logout();
    assertNull(ctx.getSubject("Open"));
    assertNull(ctx.getSubject("Bank"));
  }

  @Test
  void keepsRunAsIdentities() throws Exception {
    Context ctx = ref("VBSecurityContext");
    // The identity is authenticated when added, so a wrong password is refused with NO_PERMISSION
    // and is never listed.
    ctx.addRunAsIdentity("bob_Bank", new IdentityWallet("bob", "b0b".toCharArray(), "Bank"));
    assertThrows(NO_PERMISSION.class,
        () -> ctx.addRunAsIdentity("eve", new IdentityWallet("bob", "bad".toCharArray(), "Bank")));
    assertEquals(List.of("bob_Bank"), ctx.listRunAsIdentities());
    assertEquals("bob@Bank", principal(orb, ctx.getRunAsIdentity("bob_Bank")));
    ctx.removeRunAsIdentity("bob_Bank");
    assertNull(ctx.getRunAsIdentity("bob_Bank"));
    assertTrue(ctx.listRunAsIdentities().isEmpty());
  }

  @Test
  void currentSeesCallerAndAssertions() throws Exception {
    Context ctx = ref("VBSecurityContext");
    Current current = ref("VBSecurityCurrent");
    com.borland.security.shared.Current shared = ref("VBSharedSecurityCurrent");
    ctx.login("Bank", answers("alice", "secret"));
    ctx.login("Open", answers("x", "y"));
    Subject alice = ctx.getSubject("Bank");
    Subject open = ctx.getSubject("Open");

    // With no incoming call, the caller is anonymous and there is neither a peer subject nor an
    // invocation subject.
    assertEquals("anonymous", current.getCallerPrincipal().getName());
    assertNull(current.getPeerSubject());
    assertNull(shared.getInvocationSubject());

    // Stack: open, then a mark, then alice. Asserting alice's principal adds an entry that
    // clearAssertion removes, leaving alice; clearing to the mark brings back open.
    current.doAssert(open);
    Object mark = shared.markAssertionStack();
    current.doAssert(alice);
    current.asserting(ctx.getPrincipal("Bank"));
    assertSame(alice, shared.getInvocationSubject());
    current.clearAssertion();
    assertSame(alice, shared.getInvocationSubject());
    shared.clearAssertionsToMark(mark);
    assertSame(open, shared.getInvocationSubject());
    // A principal the service did not issue cannot be asserted, and the call fails with
    // BAD_OPERATION.
    assertThrows(org.omg.CORBA.BAD_OPERATION.class, () -> current.doAssert(new com.sun.security.auth.UserPrincipal("x")));
    // Removes the last assertion so open is not left asserted.
    current.clearAssertion();
  }

  @Test
  void domainsDecideRoles() throws Exception {
    Context ctx = ref("VBSecurityContext");
    com.borland.security.shared.Context sharedCtx = ref("VBSharedSecurityContext");
    // Roles are checked through the bank domain, whose config root is the directory holding
    // bank.rolemap.
    AuthorizationDomain bank = sharedCtx.getProvider().getAuthorizationDomain("bank");
    ctx.login("Bank", answers("alice", "secret"));
    assertTrue(bank.isCallerInRole(ctx.getSubject("Bank"), "Teller"));
    assertFalse(bank.isCallerInRole(ctx.getSubject("Bank"), "Auditor"));
    // bob authenticates yet does not hold Teller, and an empty Subject holds no role.
    Subject bob = ctx.authenticateUser(new IdentityWallet("bob", "b0b".toCharArray(), "Bank"));
    assertFalse(bank.isCallerInRole(bob, "Teller"));
    assertTrue(bank.isCallerInRole(ctx.authenticate(new IdentityWallet("alice", "secret".toCharArray(), "Bank")), "Teller"));
    assertFalse(bank.isCallerInRole(new Subject(), "Teller"));
  }

  @Test
  void vaultKeepsIdentitiesForANewOrb() throws Exception {
    // The vault keeps the Bank login and the run-as identity, but the second ORB finds no Open
    // subject.
    Context ctx = ref("VBSecurityContext");
    ctx.login("Bank", answers("alice", "secret"));
    ctx.login("Open", answers("x", "y"));
    ctx.addRunAsIdentity("bob_Bank", new IdentityWallet("bob", "b0b".toCharArray(), "Bank"));
    Path vault = dir.resolve("app.vault");
    try (java.io.OutputStream out = Files.newOutputStream(vault)) {
      ctx.generateVault(out, "vault-pw".getBytes());
    }

    Properties withVault = new Properties();
    withVault.putAll(props);
    // The second ORB loads the vault during init, so its context starts with those entries.
    withVault.put("vbroker.security.vault", vault.toString());
    withVault.put("vbroker.security.vault.password", "vault-pw");
    ORB second = ORB.init(new String[0], withVault);
    try {
      Context restored = (Context) second.resolve_initial_references("VBSecurityContext");
      assertEquals("alice@Bank", restored.getPrincipal("Bank").getName());
      assertNull(restored.getSubject("Open"));
      assertEquals(List.of("bob_Bank"), restored.listRunAsIdentities());
      assertEquals("bob@Bank", principal(second, restored.getRunAsIdentity("bob_Bank")));
      // Loading with another password throws NO_PERMISSION.
      assertThrows(NO_PERMISSION.class, () -> restored.loadVault(Files.newInputStream(vault), "wrong".getBytes()));
      // a stream that hands the vault over in two parts
      byte[] bytes = Files.readAllBytes(vault);
      // Bank is logged out first, so the alice principal checked afterwards can only come from
      // this reload.
      restored.logout("Bank");
      // A SequenceInputStream read returns bytes from one part only, at most 9 at first. This
      // checks that loadVault keeps reading to the end.
      restored.loadVault(new java.io.SequenceInputStream(new java.io.ByteArrayInputStream(bytes, 0, 9),
          new java.io.ByteArrayInputStream(bytes, 9, bytes.length - 9)), "vault-pw".getBytes());
      assertEquals("alice@Bank", restored.getPrincipal("Bank").getName());
    } finally {
      second.destroy();
    }
  }

  @Test
  void startFailsWhenTheVaultCannotBeLoaded() {
    Properties noVault = new Properties();
    noVault.putAll(props);
    noVault.put("vbroker.security.vault", dir.resolve("nosuch.vault").toString());
    // A vault file that does not exist makes ORB.init itself fail with INITIALIZE.
    assertThrows(org.omg.CORBA.INITIALIZE.class, () -> ORB.init(new String[0], noVault));
  }

  /** Answers the certificate prompts as VaultMigrator's handler does: by alias name. */
  static CallbackHandler keystore(String file, String password, String alias) {
    // Answers each prompt: the store file as the name, the password, and for a choice the index of
    // alias. An unknown alias throws IllegalArgumentException, and the tests expect that to
    // surface as NO_PERMISSION.
    return callbacks -> {
      for (Callback cb : callbacks) {
        if (cb instanceof NameCallback)
          ((NameCallback) cb).setName(file);
        else if (cb instanceof PasswordCallback)
          ((PasswordCallback) cb).setPassword(password.toCharArray());
        else if (cb instanceof javax.security.auth.callback.ChoiceCallback) {
          javax.security.auth.callback.ChoiceCallback choice = (javax.security.auth.callback.ChoiceCallback) cb;
          int i = List.of(choice.getChoices()).indexOf(alias);
          if (i < 0)
            throw new IllegalArgumentException("no alias " + alias);
          choice.setSelectedIndex(i);
        }
      }
    };
  }

  @Test
  void certificateLoginFromKeystore() throws Exception {
    Context ctx = ref("VBSecurityContext");
    String ks = props.getProperty("javax.net.ssl.keyStore");
    java.io.InputStream old = System.in;
    // Scripted console answers for CmdLineCallbackHandler, one per line: store path, store
    // password, the choices 2 and 1, then the password again. System.in is restored in finally.
    System.setIn(new java.io.ByteArrayInputStream((ks + "\nchangeit\n2\n1\nchangeit\n").getBytes()));
    try {
      ctx.login("Certificate#ALL", new com.borland.security.provider.authn.CmdLineCallbackHandler());
    } finally {
      System.setIn(old);
    }
    com.borland.security.provider.X509Principal p =
        (com.borland.security.provider.X509Principal) ctx.getPrincipal("Certificate#ALL");
    // The chain's first certificate is the one keytool made, and the private key is kept in the
    // subject's private credentials.
    assertEquals("CN=localhost", p.chain()[0].getSubjectX500Principal().getName());
    assertFalse(ctx.getSubject("Certificate#ALL").getPrivateCredentials(java.security.PrivateKey.class).isEmpty());

    // A missing alias or a wrong store password each make the login fail with NO_PERMISSION.
    assertThrows(NO_PERMISSION.class, () -> ctx.login("Certificate#ALL", keystore(ks, "changeit", "missing")));
    assertThrows(NO_PERMISSION.class, () -> ctx.login("Certificate#ALL", keystore(ks, "wrong", "server")));
  }
}
