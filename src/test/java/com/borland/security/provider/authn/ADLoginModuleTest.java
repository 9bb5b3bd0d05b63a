/*
 * Before each test, starts an in-memory LDAP directory on a free loopback port and writes a JAAS
 * login file with two ADLoginModule entries that point at it. The directory holds a domain root,
 * one user with extra attributes, and two groups. A bind interceptor rewrites a bind name
 * containing "@" to the DN of the entry with that userPrincipalName. Each test logs in through
 * Jaas and checks the resulting subject or the refusal. The directory is shut down after each
 * test.
 */
package com.borland.security.provider.authn;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.borland.security.provider.DNPrincipal;
import com.borland.security.spi.Privileges;
import com.borland.security.spi.RolePermission;
import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;
import com.unboundid.ldap.listener.interceptor.InMemoryInterceptedSimpleBindRequest;
import com.unboundid.ldap.listener.interceptor.InMemoryOperationInterceptor;
import com.unboundid.ldap.sdk.Entry;
import com.unboundid.ldap.sdk.Filter;
import com.unboundid.ldap.sdk.LDAPException;
import com.unboundid.ldap.sdk.SearchResultEntry;
import com.unboundid.ldap.sdk.SearchScope;
import com.unboundid.ldap.sdk.SimpleBindRequest;
import com.unboundid.ldap.sdk.schema.Schema;

import java.net.InetAddress;
import java.nio.file.Path;
import java.util.Set;

import javax.security.auth.Subject;
import javax.security.auth.login.LoginException;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** ADLoginModule against an in-process directory on 127.0.0.1 that takes user@domain binds. */
class ADLoginModuleTest {
  /**
   * Assigned before listening starts; the bind interceptor reads it on every bind.
   */
  InMemoryDirectoryServer server;
  /**
   * Login configuration written into the test's temporary directory. Each login builds its own
   * LoginContext from it.
   */
  Jaas jaas;

  @BeforeEach
  void setUp(@TempDir Path dir) throws Exception {
    InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig("DC=example,DC=com");
    // Port 0 lets the system pick a free port; getListenPort reads back the real one for the
    // module URL.
    config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap", InetAddress.getByName("127.0.0.1"), 0, null));
    // The default schema has no userPrincipalName or role attributes. This auxiliary class lets
    // the user entry carry both next to inetOrgPerson.
    config.setSchema(Schema.mergeSchemas(Schema.getDefaultStandardSchema(), new Schema(new Entry(
        "dn: cn=schema",
        "objectClass: top",
        "objectClass: subschema",
        "cn: schema",
        "attributeTypes: ( 1.3.6.1.4.1.32473.1 NAME 'userPrincipalName' EQUALITY caseIgnoreMatch SYNTAX 1.3.6.1.4.1.1466.115.121.1.15 )",
        "attributeTypes: ( 1.3.6.1.4.1.32473.2 NAME 'role' EQUALITY caseIgnoreMatch SYNTAX 1.3.6.1.4.1.1466.115.121.1.15 )",
        "objectClasses: ( 1.3.6.1.4.1.32473.3 NAME 'adUser' SUP top AUXILIARY MAY ( userPrincipalName $ role ) )"))));
    // The in-memory server only binds by DN, so this maps a principal-name bind onto the real
    // entry before the password is checked.
    config.addInMemoryOperationInterceptor(new InMemoryOperationInterceptor() {
      @Override
      public void processSimpleBindRequest(InMemoryInterceptedSimpleBindRequest request) throws LDAPException {
        SimpleBindRequest bind = request.getRequest();
        // Bind names without "@" pass through unchanged, so ordinary DN binds still work.
        if (bind.getBindDN().contains("@")) {
          SearchResultEntry user = server.searchForEntry("DC=example,DC=com", SearchScope.SUB,
              Filter.createEqualityFilter("userPrincipalName", bind.getBindDN()));
          // If no entry has that name, the request goes on as sent.
          if (user != null)
            request.setRequest(new SimpleBindRequest(user.getDN(), bind.getPassword().getValue()));
        }
      }
    });
    server = new InMemoryDirectoryServer(config);
    server.add("dn: DC=example,DC=com", "objectClass: domain", "dc: example");
    // The escaped comma and the parentheses in the CN make the module handle a DN needing escapes.
    // The unescaped value comes back at the cn assertion.
    server.add("dn: CN=Smith\\, Alice (Sales),DC=example,DC=com", "objectClass: inetOrgPerson", "objectClass: adUser",
        "cn: Smith, Alice (Sales)", "sn: Smith", "mail: alice@example.com", "userPrincipalName: alice@example.com",
        "userPassword: s3cret", "role: teller", "role: auditor");
    // staff lists alice and ops lists another DN, so the group query must filter on the user's DN.
    // Only "staff" is expected.
    server.add("dn: CN=staff,DC=example,DC=com", "objectClass: groupOfNames", "cn: staff",
        "member: CN=Smith\\, Alice (Sales),DC=example,DC=com");
    server.add("dn: CN=ops,DC=example,DC=com", "objectClass: groupOfNames", "cn: ops",
        "member: CN=Someone,DC=example,DC=com");
    server.startListening();
    // Shared by both entries. Only the extra options differ.
    String module = "  com.borland.security.provider.authn.ADLoginModule required\n"
        + "    url=\"ldap://127.0.0.1:" + server.getListenPort() + "\" domainname=\"example.com\"\n";
    // Corp asks for three attributes and a group filter with the user's DN as {0}. BadQuery's
    // filter lacks its closing parenthesis.
    jaas = new Jaas(dir, "Corp {\n" + module
        + "    userattributes=\"mail, sn, role\" query.group=\"(&(objectClass=groupOfNames)(member={0}))\";\n};\n"
        + "BadQuery {\n" + module + "    query.group=\"(member={0}\";\n};\n");
  }

  @AfterEach
  void tearDown() {
    // true also closes connections still open, so the next test's server starts clean.
    server.shutDown(true);
  }

  @Test
  void bindsAndLoadsAttributesGroupsAndRoles() throws Exception {
    // The entry name picks the login module, and the realm becomes the subject's GSSUPTarget.
    Subject s = jaas.login("Corp", "Corp", Jaas.answers("alice", "s3cret"));
    DNPrincipal p = s.getPrincipals(DNPrincipal.class).iterator().next();
    assertEquals("Smith, Alice (Sales)", p.getAsMap().get("cn"));
    Privileges priv = s.getPublicCredentials(Privileges.class).iterator().next();
    assertEquals("alice@example.com", priv.getAttributes().get("mail"));
    assertEquals("Smith", priv.getAttributes().get("sn"));
    // Group values are group cn values, and ops is absent because alice is not its member.
    assertEquals(Set.of("staff"), priv.getAttributes().get("group"));
    // Each role value of the entry shows up as a RolePermission public credential.
    assertTrue(s.getPublicCredentials().contains(new RolePermission("teller")));
    assertTrue(s.getPublicCredentials().contains(new RolePermission("auditor")));
    // getDNAttributes is untyped, hence the raw cast. Its "dn" set must hold the principal's DN.
    assertTrue(((Set) priv.getDNAttributes().get("dn")).contains(p.getName()));
  }

  @Test
  void refusesWrongAndEmptyPasswords() {
    assertThrows(LoginException.class, () -> jaas.login("Corp", "Corp", Jaas.answers("alice", "wrong")));
    // In LDAP a simple bind with a name but an empty password is an unauthenticated bind, not a
    // password check. The refusal must therefore come from the module.
    assertThrows(LoginException.class, () -> jaas.login("Corp", "Corp", Jaas.answers("alice", "")));
    // a group search the directory refuses fails the login
    assertThrows(LoginException.class, () -> jaas.login("BadQuery", "Corp", Jaas.answers("alice", "s3cret")));
  }
}
