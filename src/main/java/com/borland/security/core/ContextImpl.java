/*
 * Acts as the process-wide security context for an ORB. It is created during ORB initialization,
 * registers itself with the interceptor service resolver and registers an inner shared view as an
 * initial reference. complete_init then reads the transport and login-realm properties, and
 * post_init builds the SSL context. Identity operations such as login, logout, vaults, run-as
 * identities and authentication are forwarded to the provider's identity services. The SSL
 * context, managers, random and cipher-suite list are fields that both views share. complete_init
 * must run before post_init, because post_init initializes the context obtained there.
 */
package com.borland.security.core;

import com.borland.security.Context;
import com.borland.security.LOG;
import com.borland.security.Wallet;
import com.borland.security.csiv2.SSLConnection;
import com.borland.security.shared.CallerIdentityCallback;
import com.borland.security.shared.SecurityServiceProvider;
import com.borland.security.spi.NoCredentialsException;
import com.borland.security.spi.SecureSocketsProvider;
import com.mivotro.security.CORBAsec.PeerAuthenticationPolicy;
import com.mivotro.security.trust.TrustRepository;
import com.mivotro.vbroker.GIOP.ProtocolConnector;
import com.mivotro.vbroker.Logging.LoggerObserverImpl;
import com.mivotro.vbroker.PortableInterceptor.ORBInitInfoExt;
import com.mivotro.vbroker.ProtocolEngine.Connection;
import com.mivotro.vbroker.interceptor.InterceptorManagerControlHelper;
import com.mivotro.vbroker.interceptor.ServiceResolverInterceptor;
import com.mivotro.vbroker.interceptor.ServiceResolverInterceptorManager;
import com.mivotro.vbroker.orb.DelegateImpl;
import com.mivotro.vbroker.orb.ORB;
import com.mivotro.vbroker.properties.PropertyManager;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.KeyManagementException;
import java.security.Principal;
import java.security.SecureRandom;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509KeyManager;
import javax.net.ssl.X509TrustManager;
import javax.security.auth.Subject;
import javax.security.auth.callback.CallbackHandler;

import org.omg.CORBA.BAD_OPERATION;
import org.omg.CORBA.BAD_PARAM;
import org.omg.CORBA.INITIALIZE;
import org.omg.CORBA.INTERNAL;
import org.omg.CORBA.LocalObject;
import org.omg.CORBA.NO_PERMISSION;
import org.omg.PortableInterceptor.ORBInitInfo;
import org.omg.PortableInterceptor.ORBInitInfoPackage.InvalidName;

public class ContextImpl extends LocalObject implements Context {
  /**
   * Package-visible so CurrentImpl's shared view can read it. The login overloads that take no
   * handler use it, and it stays null until setCallbackHandler is called.
   */
  CallbackHandler _handler;

  /**
   * Set only through the shared view's setCallerIdentityCallback.
   */
  CallerIdentityCallback _callerIdentityCallback = null;

  private LoggerObserverImpl _observer = null;

  private ORB _orb;

  private SecurityServiceProvider _secProvider;

  private SSLContext _ctx;

  private TrustManager _tm;

  private KeyManager _km;

  private SecureRandom _rnd;

  /**
   * Defaults to true and complete_init overwrites it from the secureTransport property. When it is
   * false, no SSL objects are created and the SSL getters return null.
   */
  private boolean _secTransport = true;

  /**
   * Stored as given by enableCipherSuites and only handed back by getEnabledCipherSuites; it is
   * null until set.
   */
  private String[] _enabledCipherSuites;

  /**
   * Holds the peer authentication policy per thread. The same ThreadLocal is handed to the trust
   * manager when that manager is a TrustRepository, so a policy set through setPeerAuthPolicy is
   * seen only on the thread that set it.
   */
  private ThreadLocal _pamtls = new ThreadLocal();

  /**
   * Protocol name passed to the secure sockets provider. The property read in complete_init
   * defaults to this same value.
   */
  private String _protocol = "TLSv1";

  /**
   * Realm names from the login.realms property. Because this is a set, repeated names are kept
   * once and the iteration order is not defined.
   */
  private Set _loginRealms = new HashSet();

  public ContextImpl(ORBInitInfo orbInitInfo,
      SecurityServiceProvider provider) {
    try {
      _orb = (ORB) ((ORBInitInfoExt) orbInitInfo).orb();
      PropertyManager pm = (PropertyManager) orbInitInfo.resolve_initial_references("VBPropertyManager");
      _observer = LOG.getLoggerObserver(orbInitInfo, pm);

      _secProvider = provider;

      // register interceptor service resolver.
      ServiceResolverInterceptorManager im =
          (ServiceResolverInterceptorManager)
              InterceptorManagerControlHelper.narrow(
                  orbInitInfo.resolve_initial_references("VisiBrokerInterceptorControl")).
              get_manager("ServiceResolver");
      im.add("VBSecurityContext", new ServiceResolverInterceptor() {
        // Whatever property name is asked for, the resolver answers with this outer context
        // instance.
        public org.omg.CORBA.Object resolve(String prop_name) {
          return ContextImpl.this;
        }
      });

      //Register shared context
      new SharedContextImpl(orbInitInfo);
    }
    catch (InvalidName iname) {
      throw new INITIALIZE("Could not initialize");
    }
  }

  //ORBInitializer interface

  public void pre_init(ORBInitInfo info) {
  }

  public void complete_init(ORBInitInfo info) {
    try {
      PropertyManager pm = (PropertyManager) info.resolve_initial_references("VBPropertyManager");
      _protocol = pm.getString("vbroker.security.transport.protocol", "TLSv1");
      _secTransport = pm.getBoolean("vbroker.security.secureTransport", true);

      // Worked example: "a, b,,a" gives the tokens "a", " b" and "a", because StringTokenizer
      // skips the empty field. These trim and dedupe to {a, b}, and counting the tokens first
      // bounds the loop.
      String lrs = pm.getString("vbroker.security.login.realms", null);
      if (lrs != null) {
        StringTokenizer st = new StringTokenizer(lrs, ",");
        int tokens = st.countTokens();
        while (tokens-- > 0) {
          String r = st.nextToken();
          _loginRealms.add(r.trim());
        }
      }

      // The SSL context, managers and random are taken from the provider only when secure
      // transport is on. Otherwise they stay null and post_init returns early.
      if (_secTransport) {
        SecureSocketsProvider cs = _secProvider.getSecureSocketsProvider();
        _ctx = cs.getInstance(_protocol);
        _tm = cs.getTrustManager();
        _km = cs.getKeyManager();
        // Giving the trust repository the per-thread holder lets values set through
        // setPeerAuthPolicy reach it.
        if (_tm instanceof TrustRepository)
          ((TrustRepository) _tm).setPeerAuthModeTLS(_pamtls);
        _rnd = cs.getSecureRandom();
      }
    }
    catch (Exception e) {
      // Any failure, including a failed property-manager lookup or a provider error, becomes
      // INITIALIZE carrying only the original message.
      throw new INITIALIZE("Error initializing SecurityContext " + e.getMessage());
    }
  }

  public void post_init(ORBInitInfo info) {
    if (!_secTransport)
      return;

    // _ctx was only obtained in complete_init; here it is initialized with the managers and
    // random. Its socket factory then becomes the JVM-wide default for HTTPS URL connections.
    _ctx = initSSLContext(_ctx);
    HttpsURLConnection.setDefaultSSLSocketFactory(_ctx.getSocketFactory());
  }

  //Context implementation.

  public void login() {
    login(_handler);
  }

  public void login(CallbackHandler handler) {
    // Logs into each configured realm with the same handler. With no configured realms it does
    // nothing, and the first realm whose login throws stops the loop.
    Iterator it = _loginRealms.iterator();
    while (it.hasNext())
      login((String) it.next(), handler);
  }

  public void login(String realm) {
    login(realm, _handler);
  }

  public void login(String realm, CallbackHandler handler) {
    // A null handler ends in NO_PERMISSION before the provider is asked, for example when login()
    // is called before setCallbackHandler.
    if (handler == null)
      throw new NO_PERMISSION("No callback handler set");
    _secProvider.getIdentityServicesProvider().login(realm, handler);
  }

  public void login(Wallet[] wallets, boolean sso) {
    // Delegates to login(wallets), which logs each wallet in array order.
    login(wallets);
  }

  public void login(Wallet wallet) {
    _secProvider.getIdentityServicesProvider().login(wallet);
  }

  public void login(Wallet[] wallets) {
    // A null array throws NullPointerException, and the loop stops at the first wallet whose login
    // throws.
    for (int i = 0; i < wallets.length; i++) {
      login(wallets[i]);
    }
  }

  public void login(InputStream vault, byte[] pwd) {
    // Identical to loadVault.
    loadVault(vault, pwd);
  }

  public void loadVault(InputStream vault, byte[] pwd) {
    try {
      // Any exception from the provider is reported as NO_PERMISSION without its cause.
      _secProvider.getIdentityServicesProvider().loadVault(vault, pwd, false);
    }
    catch (Exception e) {
      throw new NO_PERMISSION("Could not read Subject from the Vault");
    }
  }

  public Principal getPrincipal(String realm) {
    Subject subj = getSubject(realm);
    // Returns null when getSubject found no credentials for the realm, and the provider is then
    // not asked for a principal.
    return (subj != null) ? _secProvider.getIdentityServicesProvider().getPrincipal(subj) : null;
  }

  public Subject getSubject(String realm) {
    try {
      // NoCredentialsException means there is no subject for the realm and is mapped to null;
      // other exceptions pass through.
      return _secProvider.getIdentityServicesProvider().getSubject(realm);
    }
    catch (NoCredentialsException nce) {
      return null;
    }
  }

  public void logout() {
    _secProvider.getIdentityServicesProvider().logout();
  }

  public void logout(String realm) {
    _secProvider.getIdentityServicesProvider().logout(realm);
  }

  public void setCallbackHandler(CallbackHandler handler) {
    _handler = handler;
  }

  public void generateVault(OutputStream o, byte[] pwd) {
    try {
      // The argument order differs from loadVault, with the password first and then the stream.
      // Any exception becomes BAD_PARAM with the cause's text appended.
      _secProvider.getIdentityServicesProvider().genVault(pwd, o);
    }
    catch (Exception e) {
      throw new BAD_PARAM("Could not create Vault from the subject" + e);
    }
  }

  public Principal authenticate(Wallet wallet) {
    // Authenticates through authenticateUser, then has the provider wrap the resulting subject as
    // a principal.
    Subject subject = authenticateUser(wallet);
    return _secProvider.getIdentityServicesProvider().getWrappedPrincipal(subject);
  }

  public Subject authenticateUser(Wallet wallet) {
    return _secProvider.getIdentityServicesProvider().authenticate(wallet);
  }

  public Subject importIdentity(Wallet wallet) {
    return _secProvider.getIdentityServicesProvider().importIdentity(wallet);
  }

  public Principal import_wallet(Wallet wallet) {
    // Works like authenticate, but the subject comes from importIdentity instead of
    // authentication.
    return _secProvider.getIdentityServicesProvider().getWrappedPrincipal(importIdentity(wallet));
  }

  public void addRunAsIdentity(String name, Wallet wallet) {
    _secProvider.getIdentityServicesProvider().addRunAsIdentity(name, wallet);
  }

  public Subject getRunAsIdentity(String name) {
    return _secProvider.getIdentityServicesProvider().getRunAsIdentity(name);
  }

  public void removeRunAsIdentity(String name) {
    _secProvider.getIdentityServicesProvider().removeRunAsIdentity(name);
  }

  public List listRunAsIdentities() {
    return _secProvider.getIdentityServicesProvider().listRunAsIdentities();
  }

  //csiv2 support

  public SSLSession getPeerSession(org.omg.CORBA.Object target) {
    // getConnection throws instead of returning null, so the session is always read from an SSL
    // connection.
    return getConnection(target).getPeerSession();
  }

  private SSLConnection getConnection(org.omg.CORBA.Object target) {
    if (target == null)
      throw new BAD_PARAM("Null objref");

    // The delegate cast sits outside the try, so a delegate of another type surfaces as
    // ClassCastException. Inside the try, any Throwable, including a failed connector cast,
    // becomes INTERNAL.
    DelegateImpl delegate = (DelegateImpl) _orb.getDelegate(target);
    Connection con = null;
    try {
      con = ((ProtocolConnector) delegate.realConnector(target)).connection(target);
    }
    catch (Throwable t) {
      throw new INTERNAL("Could not get client connection.");
    }

    // A null connection and a non-SSL connection each get their own exception, because neither can
    // supply a peer session.
    if (con == null)
      throw new INITIALIZE("The connection has not been established yet.");
    if (!(con instanceof SSLConnection))
      throw new BAD_OPERATION("Current only valid in an SSL Connection");

    return (SSLConnection) con;
  }

  // csiv2 socket layer properties
  public SecureRandom getSecureRandom() {
    // Lazily creates a random when none came from the provider, for example when secure transport
    // is off. It is seeded with 20 bytes from generateSeed.
    if (_rnd == null) {
      _rnd = new SecureRandom();
      _rnd.setSeed(_rnd.generateSeed(20));
    }

    return _rnd;
  }

  public void setSecureRandom(SecureRandom sr) {
    // Replacing the random does not change an already initialized context. Later calls to
    // getSSLContext or getServerSSLContext use the new one, because initSSLContext reads _rnd each
    // time.
    _rnd = sr;
  }

  public TrustManager getTrustManager() {
    return _tm;
  }

  public void setTrustManager(TrustManager tm) {
    // Like setSecureRandom, the new manager only reaches SSL contexts that are initialized after
    // this call.
    _tm = tm;
  }

  public String[] listAvailableCipherSuites() {
    // Returns null when secure transport is off, since _ctx is never created then.
    if (_secTransport)
      return _ctx.getSocketFactory().getSupportedCipherSuites();
    return null;
  }

  public void enableCipherSuites(String[] suites) {
    _enabledCipherSuites = suites;
  }

  public String[] getEnabledCipherSuites() {
    return _enabledCipherSuites;
  }

  private SSLContext initSSLContext(SSLContext ctx) {
    // The arrays are typed X509, so _tm and _km must be X509 implementations or null; storing any
    // other type throws ArrayStoreException.
    TrustManager[] tm = new X509TrustManager[1];
    tm[0] = _tm;
    KeyManager[] km = new X509KeyManager[1];
    km[0] = _km;
    try {
      // When _rnd is null, SSLContext.init falls back to its default source of randomness.
      ctx.init(km, tm, _rnd);
    }
    catch (KeyManagementException ke) {
      throw new INITIALIZE("Fail to initialize SSL context using: \n" +
          "KeyManager = " + km[0].toString() + "\n" +
          "TrustManager = " + tm[0].toString() + "\n" +
          "The problem is..\n" + ke.toString());
    }
    // Returns the same object it was given, now initialized.
    return ctx;
  }

  /**
   * Second view of the outer context, registered under VBSharedSecurityContext. Most methods
   * forward to ContextImpl.this, and the rest read the outer fields directly.
   */
  private class SharedContextImpl extends LocalObject implements com.borland.security.shared.Context {
    public SharedContextImpl(ORBInitInfo info) {
      try {
        // An InvalidName, as for a name that is already registered, is ignored and leaves this
        // view unregistered.
        info.register_initial_reference("VBSharedSecurityContext", this);
      }
      catch (InvalidName iname) {
      }
    }

    //shared ctx login
    public void login() {
      ContextImpl.this.login();
    }

    public void login(CallbackHandler cb) {
      ContextImpl.this.login(cb);
    }

    public void login(Wallet[] wallets, boolean sso) {
      ContextImpl.this.login(wallets, sso);
    }

    public void login(Wallet[] wallets) {
      ContextImpl.this.login(wallets);
    }

    public void login(Wallet wallet) {
      ContextImpl.this.login(wallet);
    }

    public void login(String realm) {
      ContextImpl.this.login(realm);
    }

    public void login(String realm, CallbackHandler handler) {
      ContextImpl.this.login(realm, handler);
    }

    /**
     * Both vault overloads go through loadVault.
     */
    public void login(InputStream vault, byte[] pwd) {
      ContextImpl.this.loadVault(vault, pwd);
    }

    public void loadVault(InputStream vault, byte[] pwd) {
      ContextImpl.this.loadVault(vault, pwd);
    }

    public Principal getPrincipal(String realm) {
      return ContextImpl.this.getPrincipal(realm);
    }

    public Subject authenticateUser(Wallet wallet) {
      return ContextImpl.this.authenticateUser(wallet);
    }

    public Subject getSubject(String realm) {
      return ContextImpl.this.getSubject(realm);
    }

    public void logout() {
      ContextImpl.this.logout();
    }

    public void logout(String realm) {
      ContextImpl.this.logout(realm);
    }

    public void setCallbackHandler(CallbackHandler handler) {
      ContextImpl.this.setCallbackHandler(handler);
    }

    public void generateVault(OutputStream vault, byte[] pwd) {
      ContextImpl.this.generateVault(vault, pwd);
    }

    public Principal authenticate(Wallet wallet) {
      return ContextImpl.this.authenticate(wallet);
    }

    public Principal import_wallet(Wallet wallet) {
      return ContextImpl.this.import_wallet(wallet);
    }

    public Subject importIdentity(Wallet wallet) {
      return ContextImpl.this.importIdentity(wallet);
    }

    public CallbackHandler getCallbackHandler() {
      // Reads the outer field directly, so it returns null until a handler is set.
      return _handler;
    }

    public SecurityServiceProvider getProvider() {
      return _secProvider;
    }

    public Principal getAnonymous() {
      return _secProvider.getIdentityServicesProvider().getWrappedPrincipal(getAnonymousSubject());
    }

    public Subject getAnonymousSubject() {
      return _secProvider.getIdentityServicesProvider().getAnonymous();
    }

    // csiv2 support
    public SSLSession getPeerSession(org.omg.CORBA.Object target) {
      return ContextImpl.this.getPeerSession(target);
    }

    public String[] listAvailableCipherSuites() {
      return ContextImpl.this.listAvailableCipherSuites();
    }

    public void enableCipherSuites(String[] suites) {
      ContextImpl.this.enableCipherSuites(suites);
    }

    public String[] getEnabledCipherSuites() {
      return ContextImpl.this.getEnabledCipherSuites();
    }

    public void setTrustManager(TrustManager tm) {
      ContextImpl.this.setTrustManager(tm);
    }

    public TrustManager getTrustManager() {
      return ContextImpl.this.getTrustManager();
    }

    public SecureRandom getSecureRandom() {
      return ContextImpl.this.getSecureRandom();
    }

    public void setSecureRandom(SecureRandom rnd) {
      ContextImpl.this.setSecureRandom(rnd);
    }

    public void setPeerAuthPolicy(PeerAuthenticationPolicy peerAuthPolicy) {
      // Stores the policy for the calling thread only; the trust repository sees it through the
      // ThreadLocal it received in complete_init.
      _pamtls.set(peerAuthPolicy);
    }

    public SSLContext getServerSSLContext() {
      if (!_secTransport)
        return null;

      // Builds a fresh SSL context on every call instead of reusing _ctx, initialized with the
      // current managers and random. It returns null when secure transport is off, and also on any
      // exception after printing the stack trace.
      SecureSocketsProvider cs = _secProvider.getSecureSocketsProvider();
      try {
        SSLContext ctx = cs.getInstance(_protocol);
        return initSSLContext(ctx);
      }
      catch (Exception e) {
        e.printStackTrace();
        return null;
      }
    }

    public SSLContext getSSLContext() {
      if (!_secTransport)
        return null;
      // Re-initializes the shared _ctx with the current manager and random fields on each call, so
      // setTrustManager or setSecureRandom take effect here.
      return initSSLContext(_ctx);
    }

    public void addRunAsIdentity(String name, Wallet wallet) {
      ContextImpl.this.addRunAsIdentity(name, wallet);
    }

    public Subject getRunAsIdentity(String name) {
      return ContextImpl.this.getRunAsIdentity(name);
    }

    public void removeRunAsIdentity(String name) {
      ContextImpl.this.removeRunAsIdentity(name);
    }

    public List listRunAsIdentities() {
      return ContextImpl.this.listRunAsIdentities();
    }

    public void setCallerIdentityCallback(CallerIdentityCallback cic) {
      // Writes straight into the outer field; no outer method forwards this.
      ContextImpl.this._callerIdentityCallback = cic;
    }
  }
}
