/*
 * Starts server and client ORBs that load the HTTPS tunnelling transport through Init as a service
 * loader, and calls greeters across it. orb() gives each ORB one p12 file as both key and trust
 * store and keeps the ORB for destroying after the test. greeter() starts a server whose default
 * engine web has a single listener of the given type, and https() pulls the published HTTPS
 * component out of a reference's first profile so tests can compare it with the configuration and
 * with the live SSL session.
 */
package com.borland.security.hiops;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.borland.security.Context;
import com.borland.security.Keys;
import com.mivotro.vbroker.IIOP.ProfileBodyValue;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.omg.CORBA.NO_PERMISSION;
import org.omg.CORBA.ORB;

/** The HTTPS tunnelling transport loaded into server and client ORBs by its service loader. */
class HIOPSTest {
  @TempDir
  static Path dir;
  final List<ORB> orbs = new ArrayList<>();

  @BeforeAll
  static void keys() throws Exception {
    for (String cn : new String[] {"localhost", "other"}) {
      Keys.generate(dir.resolve(cn + ".p12"), cn, cn);
    }
  }

  @AfterEach
  void stop() {
    for (ORB o : orbs)
      o.destroy();
  }

  ORB orb(String keys, String... pairs) {
    Properties p = new Properties();
    p.put("org.omg.CORBA.ORBClass", "com.mivotro.vbroker.orb.ORB");
    p.put("vbroker.security.disable", "false");
    p.put("vbroker.security.transport.protocol", "TLSv1.2");
    p.put("vbroker.orb.serviceLoaders", Init.class.getName());
    // Key and trust store are one file, so an ORB built with other trusts only other's key.
    for (String store : new String[] {"keyStore", "trustStore"}) {
      p.put("javax.net.ssl." + store, dir.resolve(keys + ".p12").toString());
      p.put("javax.net.ssl." + store + "Password", "changeit");
    }
    for (int i = 0; i < pairs.length; i += 2)
      p.put(pairs[i], pairs[i + 1]);
    ORB orb = ORB.init(new String[0], p);
    orbs.add(orb);
    return orb;
  }

  /** A server ORB whose default engine has one listener of that type, and its greeter's reference. */
  String greeter(String type, String... pairs) throws Exception {
    // The web engine gets exactly one listener, of the given type; caller pairs are appended after
    // it.
    List<String> all = new ArrayList<>(List.of("vbroker.se.default", "web", "vbroker.se.web.scm.web.listener.type", type));
    all.addAll(List.of(pairs));
    return example.SecureServer.serve(orb("localhost", all.toArray(new String[0])));
  }

  static ComponentValue https(ORB orb, org.omg.CORBA.Object ref) {
    // The unqualified ComponentValue is this package's type, exposing port, path and reserved; the
    // match among the ORB's components is cast to it, and null means no HTTPS component.
    for (com.mivotro.vbroker.IOP.ComponentValue c : ((ProfileBodyValue) ((com.mivotro.vbroker.orb.ORB) orb).objectToIor(ref).profiles[0]).components)
      if (c.tag() == TAG_HTTPS_SEC_TRANS.value)
        return (ComponentValue) c;
    return null;
  }

  @Test
  void clientReachesTheServerOverItsPublishedHttpsEndPoint() throws Exception {
    String ref = greeter("HIOPS", "vbroker.se.web.scm.web.listener.path", "/greeter",
                         "vbroker.se.web.scm.web.listener.expiry", "60");
    ORB client = orb("localhost");
    org.omg.CORBA.Object target = client.string_to_object(ref);
    ComponentValue https = https(client, target);
    assertEquals("/greeter", https.path());
    // The expiry of 60 is published in the component's reserved field.
    assertEquals(60, https.reserved());
    assertEquals("Hello you", example.SecureServer.greet(target, "you"));
    javax.net.ssl.SSLSession session = ((Context) client.resolve_initial_references("VBSecurityContext")).getPeerSession(target);
    assertEquals("CN=localhost", session.getPeerPrincipal().getName());
    // The session's peer port equals the published port, showing the call used the HTTPS end
    // point.
    assertEquals(https.port(), session.getPeerPort());
    ORB strict = orb("localhost", "vbroker.security.client.requireSecureTransport", "true");
    // HTTPS counts as secure transport, so a client requiring it still gets through.
    assertEquals("Hello you", example.SecureServer.greet(strict.string_to_object(ref), "you"));

    ORB untrusting = orb("other");
    assertThrows(NO_PERMISSION.class, () -> example.SecureServer.greet(untrusting.string_to_object(ref), "you"));

    org.omg.CORBA.Object web = client.string_to_object(greeter("WS-HIOPS"));
    // With no path configured, the WS-HIOPS listener publishes /.
    assertEquals("/", https(client, web).path());
    assertEquals("Hello you", example.SecureServer.greet(web, "you"));
  }

  @Test
  void servletEndPointIsPublishedAsConfigured() throws Exception {
    String ref = greeter("HIOPS-SERVLET", "vbroker.se.web.scm.web.listener.port", "8443",
                         "vbroker.se.web.scm.web.listener.path", "/corba");
    ORB client = orb("localhost");
    ComponentValue https = https(client, client.string_to_object(ref));
    // The servlet listener publishes the configured port and path as given.
    assertEquals(8443, https.port());
    assertEquals("/corba", https.path());
  }

  /** A free port at or above 32768, so that its listen point's port is sent wrapped. */
  static int highPort() throws Exception {
    // Counts up from 40000, above 32768; each candidate is bound and released at once, and a port
    // whose bind throws is skipped.
    for (int port = 40000; ; port++) {
      try (java.net.ServerSocket s = new java.net.ServerSocket(port)) {
        return port;
      } catch (java.io.IOException e) {
        // taken
      }
    }
  }

  @Test
  void serverCallsBackOverTheClientsBidirectionalConnection() throws Exception {
    String ref = greeter("HIOPS");
    for (String exportBiDir : new String[] {"false", "true"}) {
      // The client ORB runs its own HIOPS listener on the high proxy port and serves a greeter, so
      // relay asks the server to call back to it; only with exportBiDir true does the callback get
      // through, otherwise it ends in COMM_FAILURE.
      ORB client = orb("localhost", "vbroker.se.default", "cb", "vbroker.se.cb.scm.cb.listener.type", "HIOPS",
                       "vbroker.se.cb.scm.cb.listener.proxyPort", String.valueOf(highPort()),
                       "vbroker.se.cb.scm.cb.exportBiDir", exportBiDir);
      org.omg.CORBA.Object server = client.string_to_object(ref);
      String self = example.SecureServer.serve(client);
      if (exportBiDir.equals("true"))
        assertEquals("Hello you", example.SecureClient.relay(server, self, "you"));
      else
        assertThrows(org.omg.CORBA.COMM_FAILURE.class, () -> example.SecureClient.relay(server, self, "you"));
    }
  }
}
