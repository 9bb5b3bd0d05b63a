/*
 * Logs in to a Host entry whose only module is UNIXLoginModule, using the password of a local
 * account. It checks the principal name, the group names reported, and that a wrong password is
 * refused. The test is skipped when the account does not exist.
 */
package com.borland.security.provider.authn;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.borland.security.provider.UserPrincipal;
import com.borland.security.spi.Privileges;

import java.nio.file.Path;
import java.util.Set;

import javax.security.auth.Subject;
import javax.security.auth.login.LoginException;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.jvnet.libpam.UnixUser;

/** UNIXLoginModule through PAM, on the throw-away account that .ci/run makes. */
class UNIXLoginModuleTest {
  @Test
  void checksHostPasswordAndGroups(@TempDir Path dir) throws Exception {
    // assumeTrue marks the test skipped, not failed, on machines without the account.
    assumeTrue(UnixUser.exists("sectest"), "account sectest (made by .ci/run) is missing");
    Jaas jaas = new Jaas(dir, "Host {\n  com.borland.security.provider.authn.UNIXLoginModule required;\n};\n");
    Subject s = jaas.login("Host", "Host", Jaas.answers("sectest", "Sec-Test-1"));
    assertEquals("sectest@Host", s.getPrincipals(UserPrincipal.class).iterator().next().getName());
    Privileges priv = s.getPublicCredentials(Privileges.class).iterator().next();
    // Both names are expected as the whole set. If the account belongs to more groups, this
    // assertion fails.
    assertEquals(Set.of("sectest", "sectestgrp"), priv.getAttributes().get("group"));
    assertThrows(LoginException.class, () -> jaas.login("Host", "Host", Jaas.answers("sectest", "wrong")));
  }
}
