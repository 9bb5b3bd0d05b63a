/*
 * Starts CORBA ORBs in one JVM from property sets: a gatekeeper, servers that listen through the
 * gatekeeper's callback or directly over SSL, plain clients, and a client whose interceptor
 * attaches a PeerInfo service context of its own. Every ORB made is added to orbs and destroyed
 * after each test. The servants record the peer principal and PeerInfo they see in static lists,
 * which are cleared at the same time. Keystores for three names are made once for the class and
 * shared by all tests.
 */
package com.borland.security.support.gatekeeper;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.borland.security.Context;
import com.borland.security.Current;
import com.borland.security.Keys;
import com.borland.security.csiv2.SSLComponentValue;
import com.mivotro.vbroker.IIOP.ProfileBodyValue;
import com.mivotro.vbroker.IOP.ComponentValue;
import com.mivotro.vbroker.gatekeeper.Gatekeeper;

import java.io.FileInputStream;
import java.net.ServerSocket;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.ChoiceCallback;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.omg.CORBA.Any;
import org.omg.CORBA.LocalObject;
import org.omg.CORBA.ORB;
import org.omg.CORBA.Policy;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.ResponseHandler;
import org.omg.IOP.ServiceContext;
import org.omg.PortableInterceptor.ClientRequestInfo;
import org.omg.PortableInterceptor.ClientRequestInterceptor;
import org.omg.PortableInterceptor.ORBInitInfo;
import org.omg.PortableInterceptor.ORBInitializer;
import org.omg.PortableServer.ImplicitActivationPolicyValue;
import org.omg.PortableServer.POA;
import org.omg.PortableServer.POAHelper;

/** A gatekeeper, a server behind it calling back, and clients, as the examples start them. */
class GatekeeperTest {
  @TempDir
  static Path dir;
  /**
   * Destroyed in the order they were made.
   */
  final List<ORB> orbs = new ArrayList<>();
  /**
   * Filled from the server's request threads by the servants' _invoke, and read after the call
   * returns.
   */
  static final List<String> peers = new ArrayList<>();
  static final List<PeerInfo> infos = new ArrayList<>();

  @BeforeAll
  static void keys() throws Exception {
    // One PKCS12 keystore per name. Everything here opens them with the password changeit.
    for (String cn : new String[] {"localhost", "client", "other"}) {
      Keys.generate(dir.resolve(cn + ".p12"), cn, cn);
    }
  }

  @AfterEach
  void stop() {
    // Destroying every ORB releases its listeners before the next test starts its own.
    for (ORB o : orbs)
      o.destroy();
    // Cleared so the next test sees only its own calls.
    peers.clear();
    infos.clear();
  }

  /**
   * Defaults for every ORB: vendor ORB class, security on, TLS 1.2, and the localhost keystore as
   * both key and trust store. The pairs are name and value in turn and override the defaults; an
   * odd count throws an index error.
   */
  static Properties props(String... pairs) {
    Properties p = new Properties();
    p.put("org.omg.CORBA.ORBClass", "com.mivotro.vbroker.orb.ORB");
    p.put("vbroker.security.disable", "false");
    p.put("vbroker.security.transport.protocol", "TLSv1.2");
    for (String store : new String[] {"keyStore", "trustStore"}) {
      p.put("javax.net.ssl." + store, dir.resolve("localhost.p12").toString());
      p.put("javax.net.ssl." + store + "Password", "changeit");
    }
    for (int i = 0; i < pairs.length; i += 2)
      p.put(pairs[i], pairs[i + 1]);
    return p;
  }

  /** A free port at or above 32768. */
  static int highPort() throws Exception {
    // Tries ports upward from 40000 and returns the first one a ServerSocket can bind. That socket
    // is closed again before return.
    for (int port = 40000; ; port++) {
      try (ServerSocket s = new ServerSocket(port)) {
        return port;
      } catch (java.io.IOException e) {
        // taken
      }
    }
  }

  /** A gatekeeper whose callback listener has that port; its alias manager's reference. */
  String gatekeeper(int callbackPort) throws Exception {
    // Server engine gk with an SSL listener, and the gatekeeper's callback listener on the given
    // port.
    com.mivotro.vbroker.orb.ORB orb = Gatekeeper.orb(props("vbroker.se.default", "gk", "vbroker.se.gk.scm.gk.listener.type", "SSL",
        "vbroker.gatekeeper.callback.listener.port", String.valueOf(callbackPort)));
    orbs.add(orb);
    // The stringified alias manager reference is what a server behind it needs to register.
    return orb.object_to_string(Gatekeeper.start(orb));
  }

  /** A server behind the gatekeeper, and its greeter's reference, in a POA with those policies. */
  String server(String aliasManager, boolean support) throws Exception {
    // The server engine behind uses an SSL-CALLBACK listener bound to the gatekeeper through the
    // alias manager reference.
    ORB server = ORB.init(new String[0], props("vbroker.se.default", "behind",
        "vbroker.se.behind.scm.cb.listener.type", "SSL-CALLBACK", "vbroker.se.behind.scms", "cb",
        "vbroker.se.behind.scm.cb.listener.gatekeeper", aliasManager));
    orbs.add(server);
    POA root = POAHelper.narrow(server.resolve_initial_references("RootPOA"));
    root.the_POAManager().activate();
    // The value true installs the gatekeeper support policy when support is set.
    Any install = server.create_any();
    install.insert_boolean(true);
    // Implicit activation is in both cases, because servant_to_reference must activate the new
    // servant.
    Policy[] policies = support
        ? new Policy[] {server.create_policy(GATEKEEPER_SUPPORT_POLICY.value, install),
                        root.create_implicit_activation_policy(ImplicitActivationPolicyValue.IMPLICIT_ACTIVATION)}
        : new Policy[] {root.create_implicit_activation_policy(ImplicitActivationPolicyValue.IMPLICIT_ACTIVATION)};
    POA poa = root.create_POA("behind", root.the_POAManager(), policies);
    // Resolved once, before the servant exists, so each call reads them through these locals.
    Current current = (Current) server.resolve_initial_references("VBSecurityCurrent");
    Manager manager = (Manager) server.resolve_initial_references("VBGatekeeperCSI");
    return server.object_to_string(poa.servant_to_reference(new example.SecureServer.Greeter(server) {
      // Records the peer principal and gatekeeper peer info for each call, then lets the greeter
      // answer. String.valueOf turns a missing principal into "null".
      public OutputStream _invoke(String operation, InputStream in, ResponseHandler handler) {
        peers.add(String.valueOf(current.getPeerPrincipal()));
        infos.add(manager.getCurrentPeerInfo());
        return super._invoke(operation, in, handler);
      }
    }));
  }

  /**
   * A client ORB on the default properties plus the given pairs.
   */
  ORB client(String... pairs) {
    ORB orb = ORB.init(new String[0], props(pairs));
    orbs.add(orb);
    return orb;
  }

  /**
   * Collects the components with the given tag from the reference's first profile, parsed through
   * the vendor ORB's IOR view.
   */
  static List<ComponentValue> components(ORB orb, org.omg.CORBA.Object ref, int tag) {
    List<ComponentValue> found = new ArrayList<>();
    for (ComponentValue c : ((ProfileBodyValue) ((com.mivotro.vbroker.orb.ORB) orb).objectToIor(ref).profiles[0]).components)
      if (c.tag() == tag)
        found.add(c);
    return found;
  }

  static int sslPort(ORB orb, org.omg.CORBA.Object ref) {
    // Port of the first SSL component; it throws if the reference has none.
    return ((SSLComponentValue) components(orb, ref, org.omg.SSLIOP.TAG_SSL_SEC_TRANS.value).get(0)).port();
  }

  @Test
  void serverBehindTheGatekeeperIsReachedThroughItsCallback() throws Exception {
    // A free high port for the gatekeeper's callback listener.
    String aliasManager = gatekeeper(highPort());
    String ref = server(aliasManager, false);
    ORB client = client();
    org.omg.CORBA.Object target = client.string_to_object(ref);
    // The server's reference carries the gatekeeper's SSL port, so clients reach the server only
    // through the gatekeeper.
    assertEquals(sslPort(client, client.string_to_object(aliasManager)), sslPort(client, target));
    // Exactly one CSIv2 mechanism list in the forwarded reference.
    assertEquals(1, components(client, target, org.omg.IOP.TAG_CSI_SEC_MECH_LIST.value).size());
    assertEquals("Hello you", example.SecureServer.greet(target, "you"));
    // Without the support policy, the server sees CN=localhost, the identity every ORB here
    // presents by default.
    assertEquals(List.of("CN=localhost"), peers);
  }

  @Test
  void gatekeeperSendsItsClientsChainToTheServer() throws Exception {
    // orbs.get(0) is this gatekeeper's ORB. It logs in next with the client keystore, so it
    // carries the CN=client identity.
    String aliasManager = gatekeeper(0);
    ((Context) orbs.get(0).resolve_initial_references("VBSecurityContext")).login("Certificate#CLIENT", callbacks -> {
      // The name gets the keystore path, the password gets changeit, and a choice picks the first
      // entry.
      for (Callback cb : callbacks) {
        if (cb instanceof NameCallback)
          ((NameCallback) cb).setName(dir.resolve("client.p12").toString());
        else if (cb instanceof PasswordCallback)
          ((PasswordCallback) cb).setPassword("changeit".toCharArray());
        else if (cb instanceof ChoiceCallback)
          ((ChoiceCallback) cb).setSelectedIndex(0);
      }
    });
    // With the support policy the server receives the gatekeeper's PeerInfo.
    String ref = server(aliasManager, true);
    ORB client = client();
    assertEquals("Hello you", example.SecureServer.greet(client.string_to_object(ref), "you"));
    // The server's peer is CN=client, not the CN=localhost of the calling client ORB.
    assertEquals(List.of("CN=client"), peers);
    PeerInfo info = infos.get(0);
    // transport_identity holds DER certificate bytes, and the first certificate is read from them.
    X509Certificate sent = (X509Certificate) java.security.cert.CertificateFactory.getInstance("X.509")
        .generateCertificate(new java.io.ByteArrayInputStream(info.transport_identity));
    assertEquals("CN=client", sent.getSubjectX500Principal().getName());
    // The host and port are those of the gatekeeper's SSL endpoint.
    assertEquals("127.0.0.1", info.host);
    assertEquals(sslPort(client, client.string_to_object(aliasManager)), info.port);
  }

  /** Sends a PeerInfo with the chain of the certificates of these names. */
  static String[] chain;

  /**
   * Installed through the ORBInitializerClass property. The ORB builds this class itself, and
   * pre_init registers a second, fresh instance that holds the ORB and a codec as the client
   * interceptor.
   */
  public static class Forger extends LocalObject implements ORBInitializer, ClientRequestInterceptor {
    private ORB _orb;
    private org.omg.IOP.Codec _codec;

    public void pre_init(ORBInitInfo info) {
      try {
        Forger forger = new Forger();
        forger._orb = ((com.mivotro.vbroker.PortableInterceptor.ORBInitInfoExt) info).orb();
        // The codec encodes the Any into the bytes of the service context.
        forger._codec = info.codec_factory().create_codec(new org.omg.IOP.Encoding((short) 0, (byte) 1, (byte) 2));
        // From then on every request this ORB sends passes through send_request.
        info.add_client_request_interceptor(forger);
      } catch (Exception e) {
        // Setup failures surface as AssertionError in the ORB's initialisation.
        throw new AssertionError(e);
      }
    }

    public void post_init(ORBInitInfo info) { }

    public void send_request(ClientRequestInfo ri) {
      try {
        java.io.ByteArrayOutputStream certs = new java.io.ByteArrayOutputStream();
        // Reads the static chain, so it must be set before the first call.
        for (String cn : chain) {
          KeyStore ks = KeyStore.getInstance("PKCS12");
          try (FileInputStream in = new FileInputStream(dir.resolve(cn + ".p12").toFile())) {
            ks.load(in, "changeit".toCharArray());
          }
          // The keystores store each certificate under the alias of its own name.
          certs.write(((X509Certificate) ks.getCertificate(cn)).getEncoded());
        }
        Any any = _orb.create_any();
        PeerInfoHelper.insert(any, new PeerInfo(certs.toByteArray(), 0, 0, 0, (short) 0, "127.0.0.1", 1));
        ri.add_request_service_context(new ServiceContext(VISGatekeeperCSI.value, _codec.encode_value(any)), true);
      } catch (Exception e) {
        throw new AssertionError(e);
      }
    }

    /**
     * The other interception points do nothing.
     */
    public void send_poll(ClientRequestInfo ri) { }
    public void receive_reply(ClientRequestInfo ri) { }
    public void receive_exception(ClientRequestInfo ri) { }
    public void receive_other(ClientRequestInfo ri) { }
    public String name() { return "Forger"; }
    public void destroy() { }
  }

  @Test
  void onlyAWholeChainIsTakenAsThePeer() throws Exception {
    // A plain SSL server with no gatekeeper in front.
    ORB server = ORB.init(new String[0], props("vbroker.se.default", "secure", "vbroker.se.secure.scm.secure.listener.type", "SSL"));
    orbs.add(server);
    POA root = POAHelper.narrow(server.resolve_initial_references("RootPOA"));
    root.the_POAManager().activate();
    Current current = (Current) server.resolve_initial_references("VBSecurityCurrent");
    // The root POA activates implicitly, so this servant gets a reference without a custom POA.
    String ref = server.object_to_string(root.servant_to_reference(new example.SecureServer.Greeter(server) {
      public OutputStream _invoke(String operation, InputStream in, ResponseHandler handler) {
        peers.add(String.valueOf(current.getPeerPrincipal()));
        return super._invoke(operation, in, handler);
      }
    }));
    // The property name carries the initializer class, and its value is empty.
    ORB forger = client("org.omg.PortableInterceptor.ORBInitializerClass." + Forger.class.getName(), "");
    // Two certificates made independently, client first.
    chain = new String[] {"client", "other"};
    // The reply does not matter; only what the servant recorded is checked.
    example.SecureServer.greet(forger.string_to_object(ref), "you");
    // The servant saw no peer principal: the forged PeerInfo was not taken, and neither was the
    // connection's own TLS identity.
    assertEquals(List.of("null"), peers);
  }
}
