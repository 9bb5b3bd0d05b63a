/*
 * Exercises one static server ORB started in startServer(): its default engine secure has only an
 * SSL listener, its mixed engine has clear and SSL listeners, and its login config names realms
 * Bank and Open. Tests build greeters in POAs with chosen server QoP configs, read the CSIv2 and
 * SSL components out of the first IOR profile with profile() and component(), and call them from
 * client ORBs whose trust stores decide whether the handshake succeeds. The greeter servant writes
 * the served SSL session into servedSession, which tests read after each call; client ORBs are
 * destroyed after each test.
 */
package com.borland.security.csiv2;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.borland.security.Context;
import com.borland.security.Current;
import com.borland.security.Keys;
import com.mivotro.vbroker.IIOP.ProfileBodyValue;
import com.mivotro.vbroker.IOP.ComponentValue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.net.ssl.SSLSession;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.omg.CORBA.Any;
import org.omg.CORBA.BAD_OPERATION;
import org.omg.CORBA.MARSHAL;
import org.omg.CORBA.NO_PERMISSION;
import org.omg.CORBA.ORB;
import org.omg.CORBA.Policy;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.ObjectImpl;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.ResponseHandler;
import org.omg.CSIIOP.AS_ContextSec;
import org.omg.PortableServer.POA;
import org.omg.PortableServer.POAHelper;

/** A server ORB and client ORBs started as the examples start them, on 127.0.0.1. */
class CSIv2TransportTest {
  @TempDir
  static Path dir;
  static ORB server;
  static POA root;
  /**
   * SSL session of the last request served, or null when it came over a clear connection.
   */
  static SSLSession servedSession;
  final List<ORB> clients = new ArrayList<>();

  static Properties security(String... pairs) {
    Properties p = new Properties();
    p.put("org.omg.CORBA.ORBClass", "com.mivotro.vbroker.orb.ORB");
    p.put("vbroker.security.disable", "false");
    p.put("vbroker.security.transport.protocol", "TLSv1.2");
    // Caller pairs follow the defaults and override them; a key without a value throws
    // ArrayIndexOutOfBoundsException.
    for (int i = 0; i < pairs.length; i += 2)
      p.put(pairs[i], pairs[i + 1]);
    return p;
  }

  static String[] store(String kind, String name) {
    // store("trustStore", "other") yields the path, password and PKCS12 type keys for other.p12 as
    // a flat array ready for concat() and security().
    String file = dir.resolve(name + ".p12").toString();
    return new String[] {"javax.net.ssl." + kind, file, "javax.net.ssl." + kind + "Password", "changeit",
                         "javax.net.ssl." + kind + "Type", "PKCS12"};
  }

  static String[] concat(String[]... parts) {
    List<String> all = new ArrayList<>();
    for (String[] p : parts)
      all.addAll(List.of(p));
    return all.toArray(new String[0]);
  }

  @BeforeAll
  static void startServer() throws Exception {
    // Two separate key stores: localhost for the server, other for a client that does not trust
    // it.
    for (String cn : new String[] {"localhost", "other"}) {
      Keys.generate(dir.resolve(cn + ".p12"), cn, cn);
    }
    // Realms Bank and Open become the target names of the mechanism list, in this order.
    Files.writeString(dir.resolve("login.config"), "Bank {\n  com.borland.security.spi.MechanismConfigurator required;\n};\n"
        + "Open {\n  com.borland.security.spi.MechanismConfigurator required;\n};\n");
    server = ORB.init(new String[0], security(concat(store("keyStore", "localhost"), new String[] {
        "vbroker.security.authentication.config", dir.resolve("login.config").toString(),
        "vbroker.se.default", "secure", "vbroker.se.secure.scm.secure.listener.type", "SSL",
        "vbroker.se.mixed.scms", "clear,ssl", "vbroker.se.mixed.scm.ssl.listener.type", "SSL"})));
    root = POAHelper.narrow(server.resolve_initial_references("RootPOA"));
    root.the_POAManager().activate();
  }

  @AfterAll
  static void stopServer() {
    server.destroy();
  }

  @AfterEach
  void stopClients() {
    for (ORB c : clients)
      c.destroy();
  }

  ORB client(String... pairs) {
    ORB orb = ORB.init(new String[0], security(pairs));
    clients.add(orb);
    return orb;
  }

  /** A reference of a greeter that keeps the SSL session of the request it serves. */
  static org.omg.CORBA.Object greeter(POA poa) throws Exception {
    Current current = (Current) server.resolve_initial_references("VBSecurityCurrent");
    return poa.servant_to_reference(new example.SecureServer.Greeter(server) {
      public OutputStream _invoke(String operation, InputStream in, ResponseHandler handler) {
        try {
          // getPeerSession throws BAD_OPERATION when there is no SSL session; it becomes null so
          // tests can tell which transport served them.
          servedSession = current.getPeerSession();
        } catch (BAD_OPERATION e) {
          servedSession = null;
        }
        return super._invoke(operation, in, handler);
      }
    });
  }

  static String greet(ORB orb, org.omg.CORBA.Object ref, String name) throws Exception {
    // Round-trips the reference through the server's string form so the client ORB resolves it
    // itself, then writes the request by hand with a reply expected.
    ObjectImpl target = (ObjectImpl) orb.string_to_object(server.object_to_string(ref));
    OutputStream out = target._request("greet", true);
    out.write_string(name);
    return target._invoke(out).read_string();
  }

  static ProfileBodyValue profile(org.omg.CORBA.Object ref) {
    return (ProfileBodyValue) ((com.mivotro.vbroker.orb.ORB) server).objectToIor(ref).profiles[0];
  }

  static <T> T component(ProfileBodyValue p, int tag) {
    // Returns the first component with that tag, or null; the unchecked cast means a wrong T fails
    // with ClassCastException where the caller assigns the result.
    for (ComponentValue c : p.components)
      if (c.tag() == tag)
        return (T) c;
    return null;
  }

  /** A POA on the engine with a clear and an SSL listener, with that server QoP. */
  static POA poa(String name, ServerQoPConfig qop) throws Exception {
    Any engines = server.create_any();
    // The first policy carries this engine list, placing the POA's references on the mixed engine.
    org.omg.CORBA.StringSeqHelper.insert(engines, new String[] {"mixed"});
    Any config = server.create_any();
    config.insert_Value(qop);
    POA poa = root.create_POA(name, root.the_POAManager(), new Policy[] {
        server.create_policy(1447645954, engines), server.create_policy(SERVER_QOP_CONFIG_TYPE.value, config),
        root.create_implicit_activation_policy(org.omg.PortableServer.ImplicitActivationPolicyValue.IMPLICIT_ACTIVATION)});
    return poa;
  }

  @Test
  void referenceCarriesCsiv2AndCallGoesOverSsl() throws Exception {
    org.omg.CORBA.Object ref = greeter(root);
    ProfileBodyValue p = profile(ref);
    // Root POA references sit on the secure engine, so no clear port is published.
    assertEquals(0, p.port);
    SSLComponentValue ssl = component(p, org.omg.SSLIOP.TAG_SSL_SEC_TRANS.value);
    CompoundSecMechValue[] mechs = ((CSISecMechListValue) component(p, org.omg.IOP.TAG_CSI_SEC_MECH_LIST.value)).getMechs();
    List<String> realms = new ArrayList<>();
    for (CompoundSecMechValue m : mechs) {
      TLSComponentValue tls = (TLSComponentValue) m.transport_mech();
      assertEquals("127.0.0.1", tls.addresses()[0].host_name);
      // The TLS address port is a short; masking with 0xffff reads it unsigned, so a port 40000
      // sent as -25536 compares as 40000 with the SSL component's port.
      assertEquals(ssl.port(), tls.addresses()[0].port & 0xffff);
      assertEquals(0x400, m.sas_mech().target_supports() & 0x400);
      realms.add(new String(m.as_mech().target_name().getName()));
    }
    // One mechanism per realm of the login config, in file order.
    assertEquals(List.of("Bank", "Open"), realms);

    ORB client = client(store("trustStore", "localhost"));
    org.omg.CORBA.Object target = client.string_to_object(server.object_to_string(ref));
    OutputStream out = ((ObjectImpl) target)._request("greet", true);
    out.write_string("you");
    assertEquals("Hello you", ((ObjectImpl) target)._invoke(out).read_string());
    SSLSession session = ((Context) client.resolve_initial_references("VBSecurityContext")).getPeerSession(target);
    assertEquals("CN=localhost", session.getPeerPrincipal().getName());
    assertEquals(session.getCipherSuite(), servedSession.getCipherSuite());
  }

  @Test
  void serverQoPChoosesTransportsRealmsOrNothing() throws Exception {
    ServerQoPConfigDefaultFactory f = new ServerQoPConfigDefaultFactory();
    // With the first argument false and the rest zero, the POA publishes a clear port and no SSL
    // component.
    ProfileBodyValue clear = profile(greeter(poa("clear", f.createConfig(false, (short) 0, (short) 0, false, null, null))));
    assertNotEquals(0, clear.port);
    assertNull(component(clear, org.omg.SSLIOP.TAG_SSL_SEC_TRANS.value));
    // Component 33 is cast to the mechanism list here just as at the first test; every mechanism's
    // transport tag is 34 and no SAS support bits are set.
    for (CompoundSecMechValue m : ((CSISecMechListValue) component(clear, 33)).getMechs()) {
      assertEquals(34, m.transport_mech().tag());
      assertEquals(0, m.sas_mech().target_supports());
    }

    // This config yields two mechanisms: the first with transport tag 34, the second with tag 36
    // and Bank as target name, both requiring bit 0x40.
    ProfileBodyValue both = profile(greeter(poa("both", f.createConfig(false, (short) 3, (short) 1, true, new String[] {"Bank"}, true))));
    assertNotEquals(0, both.port);
    CompoundSecMechValue[] mechs = ((CSISecMechListValue) component(both, 33)).getMechs();
    assertEquals(2, mechs.length);
    assertEquals(34, mechs[0].transport_mech().tag());
    assertEquals(36, mechs[1].transport_mech().tag());
    assertEquals("Bank", new String(mechs[1].as_mech().target_name().getName()));
    assertEquals(0x40, mechs[1].as_mech().target_requires() & 0x40);
    assertEquals(0x40, mechs[0].target_requires() & 0x40);

    // An empty realm array leaves one mechanism with a null target name and no clear port.
    ProfileBodyValue noRealm = profile(greeter(poa("norealm", f.createConfig(false, (short) 1, (short) 0, false, new String[0], null))));
    assertEquals(0, noRealm.port);
    mechs = ((CSISecMechListValue) component(noRealm, 33)).getMechs();
    assertEquals(1, mechs.length);
    assertNull(mechs[0].as_mech().target_name());

    // A true first argument drops the CSI and SSL components and leaves only the clear port.
    ProfileBodyValue off = profile(greeter(poa("off", f.createConfig(true, (short) 1, (short) 0, false, null, null))));
    assertNotEquals(0, off.port);
    assertNull(component(off, 33));
    assertNull(component(off, org.omg.SSLIOP.TAG_SSL_SEC_TRANS.value));
  }

  @Test
  void bidderFollowsClientQoP() throws Exception {
    ServerQoPConfigDefaultFactory f = new ServerQoPConfigDefaultFactory();
    org.omg.CORBA.Object clear = greeter(poa("plain", f.createConfig(false, (short) 0, (short) 0, false, null, null)));
    ORB strict = client(concat(store("trustStore", "localhost"), new String[] {"vbroker.security.client.requireSecureTransport", "true"}));
    // A client requiring secure transport is refused with NO_PERMISSION by a clear-only greeter.
    assertThrows(NO_PERMISSION.class, () -> greet(strict, clear, "x"));

    ORB lenient = client(store("trustStore", "localhost"));
    assertEquals("Hello y", greet(lenient, clear, "y"));
    // The lenient client goes over clear, so the servant saw no SSL session.
    assertNull(servedSession);

    org.omg.CORBA.Object both = greeter(poa("either", f.createConfig(false, (short) 3, (short) 0, false, null, null)));
    // With both listeners offered, the same client goes over SSL and the server's local
    // certificate is the localhost one.
    assertEquals("Hello z", greet(lenient, both, "z"));
    assertEquals("CN=localhost", servedSession.getLocalPrincipal().getName());
  }

  @Test
  void untrustedServerCertificateRefusesTheHandshake() throws Exception {
    ORB client = client(store("trustStore", "other"));
    // Trusting only other.p12, the client rejects the server's localhost certificate and the call
    // fails with NO_PERMISSION.
    assertThrows(NO_PERMISSION.class, () -> greet(client, greeter(root), "x"));
  }

  @Test
  void malformedAuthenticationLayerIsMarshalError() {
    // An authentication layer whose mechanism field is the single byte 1 and whose target name is
    // empty fails at construction with MARSHAL.
    assertThrows(MARSHAL.class, () -> new ASMechImpl(new AS_ContextSec((short) 64, (short) 0, new byte[] {1}, new byte[0])));
  }
}
