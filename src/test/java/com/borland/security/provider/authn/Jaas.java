package com.borland.security.provider.authn;

import com.borland.security.provider.GSSUPTarget;

import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.security.auth.Subject;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.login.Configuration;
import javax.security.auth.login.LoginContext;

/** Logins as their users start them: a JAAS login file read by the JDK's LoginContext. */
public class Jaas {
  /**
   * Read from its own file rather than the JVM-wide login configuration, so each test sees only
   * its own entries.
   */
  final Configuration config;

  Jaas(Path dir, String text) throws Exception {
    Path file = dir.resolve("login.config");
    Files.writeString(file, text);
    // "JavaLoginConfig" is the JDK's login file format; the URI points it at the file just
    // written.
    config = Configuration.getInstance("JavaLoginConfig", new URIParameterFor(file.toUri()));
  }

  /** A subject for the realm, logged in with the handler; returns the logged-in subject. */
  Subject login(String entry, String realm, CallbackHandler handler) throws Exception {
    Subject subject = new Subject();
    // The modules take the realm from this GSSUPTarget; without one, login fails with "No Realm
    // given".
    subject.getPublicCredentials().add(new GSSUPTarget(realm));
    new LoginContext(entry, subject, handler, config).login();
    return subject;
  }

  /**
   * Only name and password callbacks are answered; any other callback is left as it is.
   */
  public static CallbackHandler answers(String name, String password) {
    return callbacks -> {
      for (Callback cb : callbacks) {
        if (cb instanceof NameCallback)
          ((NameCallback) cb).setName(name);
        else if (cb instanceof PasswordCallback)
          ((PasswordCallback) cb).setPassword(password.toCharArray());
      }
    };
  }

  /** The user tables of a JAAS realm, as userdbadmin fills them: alice (secret, tellers) and bob (b0b, staff). */
  public static void users(String url) throws Exception {
    try (java.sql.Connection con = java.sql.DriverManager.getConnection(url, "sa", "pw")) {
      com.borland.security.tools.UserdbAdmin admin = new com.borland.security.tools.UserdbAdmin(con);
      admin.createTable("VARBINARY(20)");
      admin.adduser("alice", "secret", java.util.Set.of("tellers"));
      admin.adduser("bob", "b0b", java.util.Set.of("staff"));
    }
  }

  static class URIParameterFor extends java.security.URIParameter {
    URIParameterFor(URI uri) {
      super(uri);
    }
  }
}
