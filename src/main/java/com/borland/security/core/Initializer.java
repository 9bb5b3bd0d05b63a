/*
 * Wires the security service into the vendor ORB in two phases. pre_init makes the provider, the
 * Context and a Current over them, and registers one Bidder with both the "csiv2" client engine
 * and the gatekeeper initializer, along with the policy factory, the component factories and the
 * listener factories. post_init completes the provider and context, adds the IOR and client
 * request interceptors, and then acts on VBPropertyManager properties. Those properties can
 * register an access policy manager, load a vault and log in, in that order. The two phases share
 * state through three fields, so pre_init must run before post_init on the same instance.
 */
package com.borland.security.core;

import com.borland.security.csiv2.AccessPolicyManagerImpl;
import com.borland.security.csiv2.Bidder;
import com.borland.security.csiv2.CSIV2ClientRequestInterceptor;
import com.borland.security.csiv2.CSIV2ComponentValue;
import com.borland.security.csiv2.CSIV2IORInterceptor;
import com.borland.security.csiv2.ClientSSLCallbackListener;
import com.borland.security.csiv2.NullCompImpl;
import com.borland.security.csiv2.SERVER_QOP_CONFIG_TYPE;
import com.borland.security.csiv2.SSLCallbackListener;
import com.borland.security.csiv2.SSLComponentImpl;
import com.borland.security.csiv2.SSLListener;
import com.borland.security.csiv2.ServerQoPPolicy;
import com.borland.security.csiv2.TLSCompImpl;
import com.mivotro.vbroker.IOP.ComponentValue;
import com.mivotro.vbroker.IOP.ComponentValueFactory;
import com.mivotro.vbroker.IOP.EntityRegistry;
import com.mivotro.vbroker.IOP.TaggedComponent;
import com.mivotro.vbroker.PortableInterceptor.ORBInitInfoExt;
import com.mivotro.vbroker.ProtocolEngine.Listener;
import com.mivotro.vbroker.ProtocolEngine.ListenerFactory;
import com.mivotro.vbroker.ProtocolEngine.ServerConnectionManager;
import com.mivotro.vbroker.gatekeeper.CallbackConnectionManager;
import com.mivotro.vbroker.gatekeeper.CallbackListener;
import com.mivotro.vbroker.gatekeeper.CallbackListenerFactory;
import com.mivotro.vbroker.orb.ORB;
import com.mivotro.vbroker.properties.PropertyManager;

import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import javax.security.auth.callback.CallbackHandler;

import org.omg.CORBA.INITIALIZE;
import org.omg.IOP.TAG_NULL_TAG;
import org.omg.CSIIOP.TAG_TLS_SEC_TRANS;
import org.omg.IOP.TAG_CSI_SEC_MECH_LIST;
import org.omg.PortableInterceptor.ORBInitInfo;
import org.omg.PortableInterceptor.ORBInitInfoPackage.DuplicateName;
import org.omg.SSLIOP.TAG_SSL_SEC_TRANS;

/**
 * ORB initializer that starts the security service: its provider, the security Context and
 * Current, the CSIv2 parts (the IOR interceptor, the client engine and client interceptor, the
 * gatekeeper support, the policy factory of server QoP, the component
 * factories, the listener types SSL and SSL-CALLBACK and the gatekeeper's callback listener type
 * SSL), the server's AccessPolicyManager (domain
 * <code>vbroker.security.server.accessPolicy.domain</code>, the property files of the operations'
 * roles <code>...requiredRoles</code> and <code>...runAsRoles</code>), the identities of the vault <code>vbroker.security.vault</code> (its password is
 * <code>vbroker.security.vault.password</code>), and, with <code>vbroker.security.login=true</code>,
 * the logins to
 * <code>vbroker.security.login.realms</code> with the callback handler class named by
 * <code>vbroker.security.callbackhandler</code> (the console's by default).
 */
public class Initializer extends org.omg.CORBA.LocalObject implements org.omg.PortableInterceptor.ORBInitializer
{
  /**
   * Set in pre_init and used again in post_init.
   */
  private SecurityServiceProviderImpl _provider;
  private ContextImpl _context;
  private com.borland.security.support.gatekeeper.Initializer _gatekeeper;

  public void pre_init(ORBInitInfo info)
  {
    _provider = new SecurityServiceProviderImpl();
    _provider.pre_init(info);
    // The Context is built over the provider, and the Current over both, before the Context's own
    // pre_init runs.
    _context = new ContextImpl(info, _provider);
    new CurrentImpl(_context, info, _provider);
    _context.pre_init(info);

    // The cast needs the vendor's ORBInitInfoExt, which exposes the ORB itself.
    final ORB orb = (ORB) ((ORBInitInfoExt) info).orb();
    // One Bidder serves both the "csiv2" client engine and the gatekeeper initializer.
    Bidder bidder = new Bidder(orb);
    orb.protocolManager().addCE("csiv2", bidder);
    _gatekeeper = new com.borland.security.support.gatekeeper.Initializer(bidder);
    _gatekeeper.pre_init(info);
    info.register_policy_factory(SERVER_QOP_CONFIG_TYPE.value, new ServerQoPPolicy.Factory());
    EntityRegistry registry = orb.getEntityRegistry();
    // Each factory captures the final orb and turns a TaggedComponent with its tag into the
    // matching ComponentValue.
    registry.registerComponentFactory(TAG_CSI_SEC_MECH_LIST.value, new ComponentValueFactory() {
      public ComponentValue create(TaggedComponent tc) {
        return new CSIV2ComponentValue(orb, tc);
      }
    });
    registry.registerComponentFactory(TAG_SSL_SEC_TRANS.value, new ComponentValueFactory() {
      public ComponentValue create(TaggedComponent tc) {
        return new SSLComponentImpl(orb, tc);
      }
    });
    registry.registerComponentFactory(TAG_TLS_SEC_TRANS.value, new ComponentValueFactory() {
      public ComponentValue create(TaggedComponent tc) {
        return new TLSCompImpl(orb, tc);
      }
    });
    // For the null tag, the component's contents are ignored and an empty NullCompImpl is
    // returned.
    registry.registerComponentFactory(TAG_NULL_TAG.value, new ComponentValueFactory() {
      public ComponentValue create(TaggedComponent tc) {
        return new NullCompImpl();
      }
    });
    // Each listener factory receives the server connection manager and the property prefix of the
    // listener being created.
    orb.protocolManager().addListener("SSL", new ListenerFactory() {
      public Listener create(ServerConnectionManager scm, String prefix, String name) {
        return new SSLListener(orb, scm, prefix);
      }
    });
    orb.protocolManager().addListener("SSL-CALLBACK", new ListenerFactory() {
      public Listener create(ServerConnectionManager scm, String prefix, String name) {
        return new ClientSSLCallbackListener(orb, scm, prefix);
      }
    });
    orb.protocolManager().addCallbackListener("SSL", new CallbackListenerFactory() {
      public CallbackListener create(CallbackConnectionManager manager, String prefix) {
        return new SSLCallbackListener(orb, manager, prefix);
      }
    });
  }

  public void post_init(ORBInitInfo info)
  {
    // Both complete_init calls run before either post_init, and the provider goes before the
    // context at each stage; the provider's complete_init is where identities and sockets are
    // initialized.
    _provider.complete_init(info);
    _context.complete_init(info);
    _provider.post_init(info);
    _context.post_init(info);

    CSIV2IORInterceptor csiv2 = new CSIV2IORInterceptor(info, info.codec_factory(), _provider);
    try {
      info.add_ior_interceptor(csiv2);
    } catch (DuplicateName e) {
      throw new INITIALIZE(e.toString());
    }
    // The interceptor's own post_init runs only after it has been registered.
    csiv2.post_init(_provider);
    _gatekeeper.post_init(info);

    try {
      info.add_client_request_interceptor(new CSIV2ClientRequestInterceptor(info, info.codec_factory(), _provider));
      PropertyManager pm = (PropertyManager) info.resolve_initial_references("VBPropertyManager");
      // Without a domain, no access policy manager is registered; the two role-file properties may
      // be null.
      String domain = pm.getString("vbroker.security.server.accessPolicy.domain", null);
      if (domain != null)
        info.register_initial_reference("VBAccessPolicyManager", new AccessPolicyManagerImpl(domain,
            pm.getString("vbroker.security.server.accessPolicy.requiredRoles", null),
            pm.getString("vbroker.security.server.accessPolicy.runAsRoles", null)));
      String vault = pm.getString("vbroker.security.vault", null);
      if (vault != null) {
        // With no password property set, null is passed on as the password.
        String password = pm.getString("vbroker.security.vault.password", null);
        // The vault file is closed after loading; a missing file raises an exception that ends as
        // INITIALIZE.
        try (InputStream in = new FileInputStream(vault)) {
          _context.loadVault(in, password == null ? null : password.getBytes(StandardCharsets.UTF_8));
        }
      }
      // Login is off by default, and it runs after the vault, so vault identities are already in
      // place.
      if (pm.getBoolean("vbroker.security.login", false)) {
        String handler = pm.getString("vbroker.security.callbackhandler",
                                      "com.borland.security.provider.authn.CmdLineCallbackHandler");
        // The handler class is loaded by name and needs a no-argument constructor.
        _context.setCallbackHandler((CallbackHandler) Class.forName(handler).getDeclaredConstructor().newInstance());
        _context.login();
      }
    } catch (org.omg.CORBA.SystemException e) {
      // CORBA system exceptions, such as NO_PERMISSION from the vault or login, pass unchanged;
      // any other failure is wrapped in INITIALIZE.
      throw e;
    } catch (Exception e) {
      throw new INITIALIZE("Could not start the security service: " + e);
    }
  }
}
