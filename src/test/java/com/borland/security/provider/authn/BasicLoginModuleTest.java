/*
 * Each test gets a fresh H2 database in its temporary directory, filled by UserdbAdmin with one
 * user and two groups. It also gets a JAAS file with two entries: Bank runs BasicLoginModule
 * against that database with SHA digests, and Open runs only MechanismConfigurator. The tests log
 * in through Jaas and check the principal, private and public credentials, refusals, logout
 * cleanup, and CmdLineCallbackHandler reading answers from standard input in order.
 */
package com.borland.security.provider.authn;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.borland.security.provider.GSSUPTarget;
import com.borland.security.provider.PasswordCredential;
import com.borland.security.provider.UserPrincipal;
import com.borland.security.spi.Privileges;
import com.borland.security.tools.UserdbAdmin;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Set;

import javax.security.auth.Subject;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.ConfirmationCallback;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.login.LoginContext;
import javax.security.auth.login.LoginException;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** BasicLoginModule on the tables userdbadmin fills, and the no-op MechanismConfigurator. */
class BasicLoginModuleTest {
  /**
   * New per test, so each test's database and login file start empty.
   */
  @TempDir
  Path dir;
  Jaas jaas;

  @BeforeEach
  void setUp() throws Exception {
    // The same URL goes into the Bank entry, so the module reads the rows written here.
    String url = "jdbc:h2:" + dir.resolve("users");
    try (Connection con = DriverManager.getConnection(url, "sa", "pw")) {
      UserdbAdmin admin = new UserdbAdmin(con);
      // A SHA-1 digest is 20 bytes, which fits this column and matches digesttype="SHA" below.
      admin.createTable("VARBINARY(20)");
      admin.adduser("alice", "s3cret", Set.of("staff", "admin"));
    }
    jaas = new Jaas(dir, "Bank {\n  com.borland.security.provider.authn.BasicLoginModule required\n"
        + "    url=\"" + url + "\" driver=\"org.h2.Driver\" loginuserid=\"sa\" loginpassword=\"pw\" digesttype=\"SHA\";\n};\n"
        + "Open {\n  com.borland.security.spi.MechanismConfigurator required;\n};\n");
  }

  @Test
  void logsInAgainstUserTables() throws Exception {
    Subject s = jaas.login("Bank", "Bank", Jaas.answers("alice", "s3cret"));
    UserPrincipal p = s.getPrincipals(UserPrincipal.class).iterator().next();
    // The principal name is the user followed by "@" and the realm taken from the subject's
    // GSSUPTarget.
    assertEquals("alice@Bank", p.getName());
    PasswordCredential cred = s.getPrivateCredentials(PasswordCredential.class).iterator().next();
    assertEquals("alice", cred.username());
    Privileges priv = s.getPublicCredentials(Privileges.class).iterator().next();
    assertEquals(Set.of("staff", "admin"), priv.getAttributes().get("group"));
    // The cn DN attribute is the user name.
    assertEquals("alice", priv.getDNAttributes().get("cn"));

    // A subject the test owns, so logout's effect can be checked: afterwards only the GSSUPTarget
    // that was there before login remains.
    Subject out = new Subject();
    out.getPublicCredentials().add(new GSSUPTarget("Bank"));
    LoginContext lc = new LoginContext("Bank", out, Jaas.answers("alice", "s3cret"), jaas.config);
    lc.login();
    lc.logout();
    assertEquals(Set.of(new GSSUPTarget("Bank")), out.getPublicCredentials());
  }

  @Test
  void refusesWrongPasswordAndMissingRealm() throws Exception {
    assertThrows(LoginException.class, () -> jaas.login("Bank", "Bank", Jaas.answers("alice", "wrong")));
    // This subject has no GSSUPTarget, so the module has no realm to use.
    LoginException e = assertThrows(LoginException.class, () -> new javax.security.auth.login.LoginContext(
        "Bank", new Subject(), Jaas.answers("alice", "s3cret"), jaas.config).login());
    assertTrue(e.getMessage().contains("No Realm given"), e.getMessage());
  }

  @Test
  void mechanismConfiguratorRealmLogsInWithoutChanges() throws Exception {
    // The answers are irrelevant. The entry's only module adds no principals or private
    // credentials.
    Subject s = jaas.login("Open", "Open", Jaas.answers("x", "y"));
    assertTrue(s.getPrincipals().isEmpty());
    assertTrue(s.getPrivateCredentials().isEmpty());
  }

  @Test
  void consoleHandlerAnswersFromPipedInput() throws Exception {
    // System.in is process-wide, so the real stream is put back in finally even if an assertion
    // fails.
    InputStream old = System.in;
    // The lines are consumed in order: alice and s3cret by the login, Later by confirm, carol by
    // next, OK by ok.
    System.setIn(new ByteArrayInputStream("alice\ns3cret\nLater\ncarol\nOK\n".getBytes(StandardCharsets.UTF_8)));
    try {
      ConfirmationCallback confirm = new ConfirmationCallback("Now or later?", ConfirmationCallback.INFORMATION,
          new String[] {"Now", "Later"}, 0);
      NameCallback next = new NameCallback("Next");
      // No prompt and OK/CANCEL options, with CANCEL as the default.
      ConfirmationCallback ok = new ConfirmationCallback(ConfirmationCallback.INFORMATION,
          ConfirmationCallback.OK_CANCEL_OPTION, ConfirmationCallback.CANCEL);
      Subject s = jaas.login("Bank", "Bank", new CmdLineCallbackHandler());
      // A second handler instance reads the remaining lines. This works only if the first handler
      // left them unread in System.in.
      new CmdLineCallbackHandler().handle(new Callback[] {confirm, next, ok});
      // "Later" is chosen by name and maps to its index in {"Now", "Later"}, which is 1.
      assertEquals(1, confirm.getSelectedIndex());
      // For an OK/CANCEL callback the typed "OK" becomes the OK constant.
      assertEquals(ConfirmationCallback.OK, ok.getSelectedIndex());
      assertEquals("alice", s.getPrincipals(UserPrincipal.class).iterator().next().getUserName());
      assertEquals("carol", next.getName());
    } finally {
      System.setIn(old);
    }
  }
}
