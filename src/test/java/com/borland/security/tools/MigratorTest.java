/*
 * Runs Migrator as a child process on an old properties file, JAAS file and vault written into a
 * temp dir, then checks the rewritten files and loads them into an ORB to confirm that the
 * migrated identities resolve. A second test checks the run that reports nothing to migrate, and a
 * third checks that Configuration reads back what it writes.
 */
package com.borland.security.tools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.borland.security.Context;
import com.borland.security.JavaProcess;
import com.borland.security.core.VaultGenerator;
import com.borland.security.provider.authn.Configuration;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import javax.security.auth.login.AppConfigurationEntry;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.omg.CORBA.ORB;

/** configMigrator on an old properties file, JAAS file and vault. */
class MigratorTest {
  @TempDir
  Path dir;

  /** An old vault: a serialized list of user@realm identities encrypted by VaultGenerator. */
  static byte[] oldVault(String user, String password, String realm, byte[] key) throws Exception {
    // The migrator later has to decode these fields back into alice@Bank, which the first test
    // asserts, so their order and encoding here must stay in step with what it reads.
    ByteArrayOutputStream plain = new ByteArrayOutputStream();
    try (ObjectOutputStream out = new ObjectOutputStream(plain)) {
      out.write(1);
      out.writeInt(VaultMigrator.auth_UP);
      out.writeObject(user);
      out.writeInt(password.length());
      // The password goes in as a length and then UTF-16 chars from writeChars, not as a
      // serialized String like the user and realm.
      out.writeChars(password);
      out.writeObject(realm);
    }
    ByteArrayOutputStream vault = new ByteArrayOutputStream();
    // The vault is encrypted with the key passed in; the test passes the same bytes, vpass, as
    // -vpwd so that the migrator can decrypt it.
    new VaultGenerator(new byte[] {1, 3, 5, 7, 2, 4, 6, 8}, 20).vaultEncrypt(key, plain.toByteArray(), vault);
    return vault.toByteArray();
  }

  @Test
  void migratesPropertiesConfigAndVault() throws Exception {
    String url = "jdbc:h2:" + dir.resolve("users");
    // The BasicLoginModule entry below names the same url, so the database it points at is set up
    // before migration.
    com.borland.security.provider.authn.Jaas.users(url);
    Files.write(dir.resolve("old.vault"), oldVault("alice", "secret", "Bank", "vpass".getBytes()));
    // Client holds only a configurator entry, and System holds a BasicLoginModule for realm Bank
    // and a ClientSideDataCollection for realm Remote. The asserts expect login realms
    // "Bank,GSSUP#Remote" and a new config whose only app is Bank.
    Files.writeString(dir.resolve("old.config"), "Client {\n  com.borland.security.spi.MechanismConfigurator required;\n};\n"
        + "System {\n  com.borland.security.provider.authn.BasicLoginModule required realm=\"Bank\"\n"
        + "    url=\"" + url + "\" driver=\"org.h2.Driver\" loginuserid=\"sa\" loginpassword=\"pw\" digesttype=\"SHA\";\n"
        + "  com.borland.security.provider.authn.ClientSideDataCollection optional realm=\"Remote\";\n};\n");
    // The login and config values are relative names; the migrated file must point at
    // old.vault.new and a new config. The run-as bob@Bank and the trust entry are the values that
    // need answers from the callback handler.
    Files.writeString(dir.resolve("old.properties"), "# old settings\n"
        + "vbroker.security.authDomains=bank\n"
        + "vbroker.security.login=old.vault\n"
        + "vbroker.security.authentication.config=old.config\n"
        + "vbroker.security.domain.bank.runas.auditor=bob@Bank\n"
        + "vbroker.security.assertions.trust.1=CN=peer,O=Bank\n");

    // -cbh names MigratorAnswers, so the prompts for the trust role and for the passwords of
    // bob@Bank and the vault are answered without a console.
    JavaProcess r = JavaProcess.run(dir, "", List.of("-Dorg.omg.CORBA.ORBClass=com.mivotro.vbroker.orb.ORB"),
        Migrator.class, "-prop", "old.properties", "-wdir", dir.toString(), "-vpwd", "vpass",
        "-cbh", MigratorAnswers.class.getName());
    assertTrue(r.out.contains("Done Migration"), r.out);

    Properties migrated = new Properties();
    // The migrated properties are written next to the input, with .new appended to its name.
    migrated.load(Files.newBufferedReader(dir.resolve("old.properties.new")));
    assertEquals("old.vault.new", migrated.getProperty("vbroker.security.vault"));
    assertEquals("Bank,GSSUP#Remote", migrated.getProperty("vbroker.security.login.realms"));
    // The trust entry's subject name is replaced by the role@domain that the handler gave,
    // Teller@bank.
    assertEquals("Teller@bank", migrated.getProperty("vbroker.security.assertions.trust.1"));
    // The run-as identity bob@Bank becomes the alias bob_Bank, with @ turned into _, and the ORB
    // check below resolves that alias back to bob@Bank.
    assertEquals("bob_Bank", migrated.getProperty("vbroker.security.domain.bank.runas.auditor"));
    String newConfig = dir.resolve(migrated.getProperty("vbroker.security.authentication.config")).toString();
    Configuration config = new Configuration(newConfig);
    assertEquals(Set.of("Bank"), config.getAllAppNames());

    Properties props = new Properties();
    props.put("org.omg.CORBA.ORBClass", "com.mivotro.vbroker.orb.ORB");
    props.put("vbroker.security.disable", "false");
    props.put("vbroker.security.authentication.config", newConfig);
    props.put("vbroker.security.vault", dir.resolve("old.vault.new").toString());
    props.put("vbroker.security.vault.password", "vpass");
    props.put("vbroker.security.secureTransport", "false");
    // The ORB is given the migrated config and new vault directly, with the vault password, so
    // login comes from the vault and not from a prompt.
    ORB orb = ORB.init(new String[0], props);
    try {
      Context ctx = (Context) orb.resolve_initial_references("VBSecurityContext");
      // alice@Bank was written only into the old vault, so finding it here shows that the identity
      // survived re-encryption into old.vault.new.
      assertEquals("alice@Bank", ctx.getPrincipal("Bank").getName());
      assertEquals("bob@Bank", ((com.borland.security.shared.Context) orb.resolve_initial_references("VBSharedSecurityContext"))
          .getProvider().getIdentityServicesProvider().getPrincipal(ctx.getRunAsIdentity("bob_Bank")).getName());
    } finally {
      // destroy runs in finally so that a failed assert does not leave the ORB running.
      orb.destroy();
    }
  }

  /**
   * No -cbh is given and the properties name no vault or config, so the run is expected to report
   * Nothing to migrate rather than prompt for a trust role.
   */
  @Test
  void keepsTrustWhenNoRoleIsGiven() throws Exception {
    Files.writeString(dir.resolve("old.properties"), "vbroker.security.authDomains=bank\n"
        + "vbroker.security.assertions.trust.1=CN=peer,O=Bank\n");
    JavaProcess r = JavaProcess.run(dir, "", List.of("-Dorg.omg.CORBA.ORBClass=com.mivotro.vbroker.orb.ORB"),
        Migrator.class, "-prop", "old.properties", "-wdir", dir.toString());
    assertTrue(r.out.contains("Nothing to migrate"), r.out);
  }

  @Test
  void configurationWritesWhatItReads() throws Exception {
    Files.writeString(dir.resolve("a.config"), "// realms\nA {\n  x.Y required k=\"a \\\"b\\\" c\" n=1;\n"
        + "  /* second */ x.Z sufficient;\n};\nB { x.W optional; };\n");
    Configuration config = new Configuration(dir.resolve("a.config").toString());
    AppConfigurationEntry[] a = config.getAppConfigurationEntry("A");
    assertEquals("a \"b\" c", a[0].getOptions().get("k"));
    assertEquals(AppConfigurationEntry.LoginModuleControlFlag.SUFFICIENT, a[1].getControlFlag());
    config.removeAppConfiguration("B");
    assertNull(config.getAppConfigurationEntry("B"));
    StringWriter written = new StringWriter();
    // The output of write is read back as a new Configuration, and the options of each entry must
    // compare equal map for map, so a quoting error in write would show here.
    config.write(new PrintWriter(written));
    Files.writeString(dir.resolve("b.config"), written.toString());
    Configuration again = new Configuration(dir.resolve("b.config").toString());
    assertEquals(Set.of("A"), again.getAllAppNames());
    AppConfigurationEntry[] b = again.getAppConfigurationEntry("A");
    assertEquals(a.length, b.length);
    for (int i = 0; i < a.length; i++) {
      assertEquals(a[i].getLoginModuleName(), b[i].getLoginModuleName());
      assertEquals(a[i].getControlFlag(), b[i].getControlFlag());
      assertEquals(a[i].getOptions(), b[i].getOptions());
    }
  }
}
