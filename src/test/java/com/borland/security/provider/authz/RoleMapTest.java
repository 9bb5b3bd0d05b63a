/*
 * Tests the role map in three ways. RoleMapAuthorizationProvider decides role membership from a
 * rolemap file and picks up a rewritten file while refreshing. RoleMap parses to and writes back
 * the same text, including edits made through the object model. Rules match callers by exact or
 * subset attribute sets, and parse errors are reported with file and line. BANK is the shared
 * sample text.
 */
package com.borland.security.provider.authz;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.borland.security.spi.Privileges;
import com.borland.security.spi.RolePermission;

import java.io.File;
import java.io.StringReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.security.auth.Subject;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.omg.CORBA.NO_PERMISSION;

/**
 * Tests go through the provider's permission collection or through Role.matches on parsed maps.
 */
class RoleMapTest {
  /**
   * Teller has two star rules and refers to Supervisor. Supervisor has one exact rule, a quoted dn
   * rule and a != rule. The comments and the trailing blank line must survive a write.
   */
  static final String BANK =
      "# Bank roles\n"
      + "Teller {\n"
      + "  *(cn=alice, realm=BankRealm)\n"
      + "  *group=tellers\n"
      + "  ROLE = Supervisor\n"
      + "  RUNAS = use-caller-identity\n"
      + "}\n"
      + "\n"
      + "Supervisor {\n"
      + "  # the branch's certificate holders, exactly these attributes\n"
      + "  cn=*, ou=Branch\n"
      + "  *dn=\"CN=boss, O=Bank, C=US\"\n"
      + "  *(cn!=guest, realm=HQ)\n"
      + "  RUNAS = boss_BankRealm\n"
      + "}\n"
      + "\n";

  /**
   * Builds a caller's Privileges from plain attributes plus an optional distinguished name under
   * the DN key.
   */
  static Privileges caller(Map attributes, String dn) {
    Privileges p = new Privileges("caller", new Subject());
    p.getAttributes().putAll(attributes);
    if (dn != null)
      p.setDNAttributes(Map.of("DN", Set.of(dn)));
    return p;
  }

  /**
   * A caller is in the role when its permission collection implies a RolePermission of that name.
   */
  static boolean inRole(RoleMapAuthorizationProvider provider, Privileges caller, String role) {
    return provider.getPermissions(null, caller).implies(new RolePermission(role));
  }

  /**
   * The name is what parse errors use as their file prefix.
   */
  static RoleMap read(String text) throws ParseException {
    return RoleMap.read(new StringReader(text), "test.rolemap");
  }

  @Test
  void providerDecidesFromRolemapFile(@TempDir Path dir) throws Exception {
    File file = dir.resolve("bank.rolemap").toFile();
    Files.writeString(file.toPath(), BANK);
    RoleMapAuthorizationProvider provider = new RoleMapAuthorizationProvider();
    // A mutable HashMap holds the options. runas.supervisor sets night_shift against the file's
    // boss_BankRealm. The file is rechecked every second, and a Logger object is supplied.
    Map config = new HashMap(Map.of("rolemap_path", file.getPath(), "runas.supervisor", "night_shift",
        "rolemap_enableRefresh", "true", "rolemap_refreshTimeInSeconds", "1",
        "Logger", new com.mivotro.vbroker.Logging.LoggerObserverImpl("secureLogger")));
    provider.initialize("AuthzService_bank", config);

    Privileges teller = caller(Map.of("group", Set.of("tellers", "staff"), "cn", "tom"), null);
    // The lowercase name still matches Teller, so role names compare without regard to case.
    assertTrue(inRole(provider, teller, "teller"));
    // a subclass's permission of the same name is the same permission
    assertTrue(new java.util.HashSet<>(Set.of(new RolePermission("Teller"))).contains(new RolePermission("Teller") { }));
    // Teller refers to Supervisor, which grants Supervisor's members the Teller role, not the
    // other way round.
    assertFalse(inRole(provider, teller, "Supervisor"));
    assertFalse(inRole(provider, teller, "Auditor"));
    // The run-as option from the configuration wins over the RUNAS line in the file.
    assertEquals("night_shift", provider.getRunAsAlias("Supervisor"));
    assertEquals("use-caller-identity", provider.getRunAsAlias("Teller"));
    // A role the map does not know has no run-as alias and raises NO_PERMISSION.
    assertThrows(NO_PERMISSION.class, () -> provider.getRunAsAlias("Auditor"));

    Files.writeString(file.toPath(), "Auditor {\n  *group=staff\n}\n");
    // The modification time moves 5 seconds ahead so the refresh sees a change even with coarse
    // file timestamps.
    file.setLastModified(file.lastModified() + 5000);
    // Waits up to 10 seconds for the refresh to load the new file.
    long end = System.currentTimeMillis() + 10000;
    while (!inRole(provider, teller, "Auditor") && System.currentTimeMillis() < end)
      Thread.sleep(200);
    assertTrue(inRole(provider, teller, "Auditor"));
    // The reload replaces the old roles; it does not add to them.
    assertFalse(inRole(provider, teller, "Teller"));
  }

  @Test
  void missingRolemapGivesNoRoles() throws Exception {
    RoleMapAuthorizationProvider provider = new RoleMapAuthorizationProvider();
    // A rolemap path that does not exist gives a provider with no roles, not an exception.
    provider.initialize("AuthzService_none", new HashMap(Map.of("rolemap_path", "/nonexistent/x.rolemap")));
    assertFalse(inRole(provider, caller(Map.of("group", Set.of("tellers")), null), "Teller"));

    // refreshing with no rolemap at all leaves the refresh of the other providers running
    Map refresh = Map.of("rolemap_enableRefresh", "true", "rolemap_refreshTimeInSeconds", "1");
    new RoleMapAuthorizationProvider().initialize("AuthzService_nopath", new HashMap(refresh));
    // Longer than one refresh period, so the refresh has run at least once before the next
    // provider starts.
    Thread.sleep(1500);
    new RoleMapAuthorizationProvider().initialize("AuthzService_next", new HashMap(refresh));
  }

  @Test
  void writeReadsBackAndEditsShow() throws Exception {
    RoleMap map = read(BANK);
    // Parsing and writing back reproduce the text character for character.
    assertEquals(BANK, map.toString());

    Role auditor = new Role("Auditor");
    // A star rule with a value full of comma, parenthesis and quotes, so writing must quote it for
    // it to parse back unchanged.
    Rule rule = new Rule();
    rule.star(true);
    rule.add(new Assertion("note", "a, b) \"c\""));
    rule.add(new NotAssertion("dn", "CN=x, O=y"));
    rule.finish();
    auditor.add(rule);
    auditor.add(new RoleRef(map.get("teller")));
    // The new role is placed right after Teller, which is checked through the written order below.
    map.insertAfter(auditor, map.get("Teller"));
    // AUDITOR clashes with Auditor because names compare without case.
    assertThrows(IllegalRuleException.class, () -> map.add(new Role("AUDITOR")));
    assertEquals(3, map.listRoles().length);

    String written = map.toString();
    assertTrue(written.indexOf("Auditor {") < written.indexOf("Supervisor {"), written);
    assertEquals(written, read(written).toString());

    // Removing Teller also drops the reference to it held by Auditor.
    map.remove(map.get("Teller"));
    assertNull(map.get("teller"));
    assertFalse(map.toString().contains("ROLE = Teller"), map.toString());
    assertEquals(map.toString(), read(map.toString()).toString());
  }

  @Test
  void rulesMatchExactOrSubsetAttributes() throws Exception {
    // Each role comes from its own parse, so neither check depends on the other's map.
    Role supervisor = read(BANK).get("supervisor");
    Role teller = read(BANK).get("teller");
    // exact rule: cn=*, ou=Branch needs exactly these two attributes
    assertTrue(supervisor.matches(Map.of("cn", "ann", "ou", "Branch")));
    // The extra o attribute breaks the exact rule, and no other Supervisor rule applies.
    assertFalse(supervisor.matches(Map.of("cn", "ann", "ou", "Branch", "o", "Bank")));
    assertFalse(supervisor.matches(Map.of("ou", "Branch", "o", "Bank")));
    // subset rule with != : other attributes are ignored
    assertTrue(supervisor.matches(Map.of("cn", "ann", "realm", "HQ", "o", "Bank")));
    assertFalse(supervisor.matches(Map.of("cn", "guest", "realm", "HQ")));
    // attribute values as sets
    assertTrue(teller.matches(Map.of("group", Set.of("staff", "tellers"))));
    assertFalse(teller.matches(Map.of("group", Set.of("staff"))));
    // dn rule compares distinguished names
    assertTrue(supervisor.matches(Map.of("dn", Set.of("cn=boss,o=Bank,c=US"), "x", "y")));
    assertFalse(supervisor.matches(Map.of("dn", Set.of("CN=boss2, O=Bank, C=US"), "x", "y")));
    // an exact dn rule: the caller has no attributes besides its dn
    assertTrue(read("Boss {\n  dn=\"CN=boss, O=Bank\"\n}\n").get("boss").matches(Map.of("dn", Set.of("CN=boss,O=Bank"))));
    // a referenced role's members belong to the referring role
    assertTrue(teller.matches(Map.of("cn", "ann", "realm", "HQ")));
  }

  @Test
  void errorsNameFileAndLine() {
    // Errors start with file:line:. For a cycle, the line is where the first role of the cycle
    // begins.
    assertError("test.rolemap:1: Role A refers to itself",
        "A {\n  ROLE = B\n}\nB {\n  ROLE = A\n}\n", "refers to itself");
    assertError("test.rolemap:2:", "A {\n  ROLE = Nobody\n}\n", "unknown role Nobody");
    // cn=a together with cn!=a can never hold, and the rule is rejected.
    assertError("test.rolemap:3:", "A {\n  *group=x\n  cn=a, cn!=a\n}\n", "invalid rule");
    // a clashes with A without regard to case, reported at its own line, 4.
    assertError("test.rolemap:4:", "A {\n  *group=x\n}\na {\n}\n", "already exists");
    assertError("test.rolemap:2:", "A {\n  *group=\"x\n}\n", "missing closing");
    assertError("test.rolemap:2:", "A {\n  *\n}\n", "expected attr=value");
    assertError("test.rolemap:2:", "A {\n  *group=x\n", "missing }");
  }

  /**
   * Checks both the location prefix and the message text.
   */
  static void assertError(String where, String text, String what) {
    ParseException e = assertThrows(ParseException.class, () -> read(text));
    assertTrue(e.getMessage().startsWith(where) && e.getMessage().contains(what), e.getMessage());
  }
}
