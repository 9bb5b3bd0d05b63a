/*
 * Enforces transport, authentication and authorization rules on incoming requests and reverses
 * their effects afterwards. receive_request works out the effective QoP, the peer from SSL or the
 * gatekeeper, and the caller from the SAS EstablishContext. It then puts the peer and caller on
 * the security Current and records the caller, the domain and the access context in a per-thread
 * Request. send_reply, send_exception and send_other all call done, which reads that Request back
 * and undoes each step. A refusal raised before the Request is stored leaves nothing to undo. The
 * Current and the AccessPolicyManager are each looked up once and cached.
 */
package com.borland.security.csiv2;

import com.borland.security.LOG;
import com.borland.security.core.SecurityServiceProviderImpl;
import com.borland.security.provider.X509Principal;
import com.borland.security.shared.AuthorizationDomain;
import com.borland.security.shared.Current;
import com.borland.security.shared.IdentityServicesProvider;
import com.borland.security.shared.SecurityServiceProvider;
import com.borland.security.spi.Privileges;
import com.borland.security.spi.TrustProvider;
import com.borland.security.support.gatekeeper.Manager;
import com.mivotro.vbroker.Logging.LoggerObserverImpl;
import com.mivotro.vbroker.PortableInterceptor.ORBInitInfoExt;
import com.mivotro.vbroker.ProtocolEngine.Connection;
import com.mivotro.vbroker.orb.ORB;
import com.mivotro.vbroker.orb.ServerThreadInfo;
import com.mivotro.vbroker.properties.PropertyManager;
import com.mivotro.vbroker.util.VBLogLevel;

import java.security.cert.X509Certificate;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;

import javax.net.ssl.SSLPeerUnverifiedException;
import javax.security.auth.Subject;
import javax.security.auth.login.LoginException;

import org.omg.CORBA.Any;
import org.omg.CORBA.BAD_PARAM;
import org.omg.CORBA.INTERNAL;
import org.omg.CORBA.INV_POLICY;
import org.omg.CORBA.LocalObject;
import org.omg.CORBA.NO_PERMISSION;
import org.omg.CORBA.OBJECT_NOT_EXIST;
import org.omg.CORBA.ORBPackage.InvalidName;
import org.omg.CORBA.Policy;
import org.omg.CORBA.PolicyManagerHelper;
import org.omg.CSI.CompleteEstablishContext;
import org.omg.CSI.ContextError;
import org.omg.CSI.EstablishContext;
import org.omg.CSI.GSSTokenHolder;
import org.omg.CSI.ITTPrincipalName;
import org.omg.CSI.MTEstablishContext;
import org.omg.CSI.SASContextBody;
import org.omg.CSI.SASContextBodyHelper;
import org.omg.IOP.Codec;
import org.omg.IOP.CodecFactory;
import org.omg.IOP.ENCODING_CDR_ENCAPS;
import org.omg.IOP.Encoding;
import org.omg.IOP.SecurityAttributeService;
import org.omg.IOP.ServiceContext;
import org.omg.PortableInterceptor.ORBInitInfo;
import org.omg.PortableInterceptor.ServerRequestInfo;
import org.omg.PortableInterceptor.ServerRequestInterceptor;
import org.omg.PortableServer.Servant;

/**
 * The target security service of the POAs whose IORs carry CSIv2 components: CSIV2IORInterceptor
 * adds it to each of them. Before the servant runs it checks the transport against the POA's
 * server QoP, authenticates the client's GSSUP token in its realm, takes an asserted identity as
 * the caller when the asserting peer is trusted, puts the SSL peer and the caller on the security
 * Current, and has the authorization domain of the server's AccessPolicyManager establish the
 * caller's privileges for the operation; after the reply or exception it revokes them and takes
 * the caller and peer off again. A POA whose QoP asks for a user identity (required identity type
 * 1 or 4, vbroker.security.server.requireUPIdentity, or vbroker.security.requireUP.poas.*) refuses
 * calls without one. A call a gatekeeper forwards has the client's certificate chain the gatekeeper
 * sent as its peer, and gets a reply context only with
 * vbroker.security.support.gatekeeper.replyForSAS=true.
 */
public class CSIV2ServerRequestInterceptor extends LocalObject implements ServerRequestInterceptor
{
  /** The state of the request a thread serves. */
  private static class Request
  {
    /**
     * The subject pushed on the Current, or null when none was pushed; done pops a caller only
     * when this is set.
     */
    Subject caller;
    /**
     * Assigned just before the null check, so a missing domain leaves nothing to revoke.
     */
    AuthorizationDomain domain;
    CorbaAccessControlContext acc;
  }

  private final ORB _orb;
  private final SecurityServiceProvider _ssp;
  private final Codec _codec;
  private final boolean _requireUP;
  /**
   * Holds the values, not the names, of the vbroker.security.requireUP.poas.* properties, compared
   * against poaName's slash-joined form.
   */
  private final Set _requireUPPoas = new HashSet();
  /**
   * Carries the Request of the call this thread serves, from receive_request until done.
   */
  private final ThreadLocal _request = new ThreadLocal();
  private LoggerObserverImpl _observer;
  private Current _current;
  private AccessPolicyManager _policies;
  /**
   * Set on the first lookup so that a missing manager is not bound again.
   */
  private boolean _policiesLooked;

  public CSIV2ServerRequestInterceptor(ORBInitInfo info, CodecFactory codecFactory, SecurityServiceProvider ssp)
  {
    _orb = (ORB) ((ORBInitInfoExt) info).orb();
    _ssp = ssp;
    PropertyManager pm = _orb.getPropertyManager();
    _requireUP = pm.getBoolean("vbroker.security.server.requireUPIdentity", false);
    // Keeps each property's value: vbroker.security.requireUP.poas.x=Bank/Accounts adds
    // "Bank/Accounts".
    for (Enumeration names = pm.propertyNames("vbroker.security.requireUP.poas."); names.hasMoreElements();)
      _requireUPPoas.add(pm.getString((String) names.nextElement()));
    try {
      _codec = codecFactory.create_codec(new Encoding(ENCODING_CDR_ENCAPS.value, (byte) 1, (byte) 2));
      // The logger lookup shares this try, so a failure there also aborts construction with
      // INTERNAL.
      _observer = LOG.getLoggerObserver(_orb, pm);
    } catch (Exception e) {
      throw new INTERNAL("Could not create the target security service: " + e);
    }
  }

  private Current current()
  {
    try {
      if (_current == null)
        _current = (Current) _orb.resolve_initial_references("VBSharedSecurityCurrent");
      return _current;
    } catch (InvalidName e) {
      throw new INTERNAL("Could not resolve " + e.getMessage());
    }
  }

  /**
   * The server's AccessPolicyManager, bound once; null when there is none.
   */
  private synchronized AccessPolicyManager policies()
  {
    // Because the method is synchronized, concurrent first requests bind only once.
    // OBJECT_NOT_EXIST caches null, so later calls skip the bind.
    if (!_policiesLooked) {
      _policiesLooked = true;
      try {
        _policies = AccessPolicyManagerHelper.bind(_orb);
      } catch (OBJECT_NOT_EXIST e) {
        _policies = null;
      }
    }
    return _policies;
  }

  /**
   * The POA's server QoP, else the ORB's, else the default of CSIV2IORInterceptor.
   */
  private ServerQoPConfig qop(ServerRequestInfo ri)
  {
    try {
      Policy p = ri.get_server_policy(SERVER_QOP_CONFIG_TYPE.value);
      // A POA policy of some other class falls through to the ORB-level override.
      if (p instanceof ServerQoPPolicy)
        return ((ServerQoPPolicy) p).config();
    } catch (INV_POLICY e) {
      // none on the POA
    }
    try {
      Policy[] p = PolicyManagerHelper.narrow(_orb.resolve_initial_references("ORBPolicyManager"))
        .get_policy_overrides(new int[] {SERVER_QOP_CONFIG_TYPE.value});
      if (p.length > 0)
        return ((ServerQoPPolicy) p[0]).config();
    } catch (InvalidName e) {
      // no ORB-level policies
    }
    // With no policy on the POA or the ORB, a fresh default config is built on every call.
    return new ServerQoPConfigDefaultFactory().createConfig(false, (short) 1, (short) 3, true, null, null);
  }

  private static String poaName(ServerRequestInfo ri)
  {
    // Skips the first adapter name and joins the rest with slashes: {"RootPOA", "Bank",
    // "Accounts"} gives "Bank/Accounts", and a request on the root POA alone gives "".
    String[] names = ri.adapter_name();
    StringBuffer name = new StringBuffer();
    for (int i = 1; i < names.length; i++)
      name.append(i > 1 ? "/" : "").append(names[i]);
    return name.toString();
  }

  /**
   * The gatekeeper support of this ORB, or null.
   */
  private Manager gatekeeper()
  {
    try {
      // An unknown name means no gatekeeper support, and callers treat null as a direct call.
      return (Manager) _orb.resolve_initial_references("VBGatekeeperCSI");
    } catch (InvalidName e) {
      return null;
    }
  }

  private static Subject subject(X509Certificate[] chain)
  {
    Subject peer = new Subject();
    peer.getPrincipals().add(new X509Principal(chain));
    return peer;
  }

  /**
   * The client's certificate identity on an SSL connection, or null.
   */
  private static Subject sslPeer(Connection connection)
  {
    if (!(connection instanceof SSLConnection))
      return null;
    try {
      // Copying Certificate[] into X509Certificate[] requires every certificate to be X.509, or
      // arraycopy throws ArrayStoreException.
      java.security.cert.Certificate[] certs = ((SSLConnection) connection).getPeerSession().getPeerCertificates();
      X509Certificate[] chain = new X509Certificate[certs.length];
      System.arraycopy(certs, 0, chain, 0, certs.length);
      return subject(chain);
    } catch (SSLPeerUnverifiedException e) {
      // A client that presented no verified certificate has no SSL peer.
      return null;
    }
  }

  private SASContextBody sasContext(ServerRequestInfo ri)
  {
    ServiceContext sc;
    try {
      // BAD_PARAM means the request carries no SAS context, which yields null and leaves only the
      // QoP identity checks.
      sc = ri.get_request_service_context(SecurityAttributeService.value);
    } catch (BAD_PARAM e) {
      return null;
    }
    try {
      return SASContextBodyHelper.extract(_codec.decode_value(sc.context_data, SASContextBodyHelper.type()));
    } catch (Exception e) {
      // A context that is present but cannot be decoded is refused with NO_PERMISSION and no
      // ContextError reply.
      throw new NO_PERMISSION("Malformed security context: " + e);
    }
  }

  private void reply(ServerRequestInfo ri, SASContextBody body)
  {
    Any any = _orb.create_any();
    SASContextBodyHelper.insert(any, body);
    try {
      // Passing true replaces any SAS reply context added earlier for this request.
      ri.add_reply_service_context(new ServiceContext(SecurityAttributeService.value, _codec.encode_value(any)), true);
    } catch (org.omg.IOP.CodecPackage.InvalidTypeForEncoding e) {
      throw new INTERNAL(e.toString());
    }
  }

  /**
   * Answers the client with a ContextError and refuses the call.
   */
  private NO_PERMISSION refuse(ServerRequestInfo ri, long contextId, String why)
  {
    SASContextBody body = new SASContextBody();
    // Echoes the client's context id with major and minor codes 1 and an empty error token.
    body.error_msg(new ContextError(contextId, 1, 1, new byte[0]));
    reply(ri, body);
    if (_observer != null && _observer._logger != null && _observer._logger.isLoggingAllowed(VBLogLevel.WARN))
      _observer._logger.warning(null, why);
    // Returns the exception instead of throwing it, so callers write "throw refuse(...)".
    return new NO_PERMISSION(why);
  }

  public void receive_request_service_contexts(ServerRequestInfo ri)
  {
  }

  public void receive_request(ServerRequestInfo ri)
  {
    ServerQoPConfig qop = qop(ri);
    Connection connection = ServerThreadInfo.instance(_orb).getConnection();
    Subject peer = sslPeer(connection);
    Manager gatekeeper = gatekeeper();
    // A certificate chain forwarded by the gatekeeper replaces the SSL peer.
    X509Certificate[] client = gatekeeper == null ? null : gatekeeper.getServerHelper().extractTransportIdentity(ri);
    if (client != null)
      peer = subject(client);
    // Both transport checks run before any SAS processing, and their refusals send no
    // ContextError.
    if (qop.transport == 1 && !(connection instanceof SSLConnection))
      throw new NO_PERMISSION("Operation " + ri.operation() + " requires SSL");
    if (qop.trustInClient && peer == null)
      throw new NO_PERMISSION("Operation " + ri.operation() + " requires the client's certificate");

    IdentityServicesProvider isp = _ssp.getIdentityServicesProvider();
    Subject caller = null;
    SASContextBody body = sasContext(ri);
    if (body != null) {
      // Any message other than EstablishContext is refused, using context id 0.
      if (body.discriminator() != MTEstablishContext.value)
        throw refuse(ri, 0, "Only an established context is accepted");
      EstablishContext ec = body.establish_msg();
      Subject authenticated = null;
      // An empty token skips authentication and leaves authenticated null. Every failure from
      // gss_accept_context, checked or runtime, becomes a refusal that carries the client's
      // context id.
      if (ec.client_authentication_token.length > 0) {
        try {
          authenticated = isp.gss_accept_context(new GSSTokenHolder(ec.client_authentication_token));
        } catch (LoginException e) {
          throw refuse(ri, ec.client_context_id, "Authentication failed: " + e.getMessage());
        } catch (java.io.IOException e) {
          throw refuse(ri, ec.client_context_id, "Authentication failed: " + e.getMessage());
        } catch (RuntimeException e) {
          throw refuse(ri, ec.client_context_id, "Authentication failed: " + e.getMessage());
        }
      }
      caller = authenticated;
      // For a principal-name token the asserter is the authenticated subject, or the peer when
      // there is none. The assertion holds only if a TrustProvider exists and accepts the
      // asserter's privileges. Other identity token kinds leave the authenticated subject as
      // caller.
      if (ec.identity_token.discriminator() == ITTPrincipalName.value) {
        Subject asserting = authenticated != null ? authenticated : peer;
        Subject asserted = isp.gss_import_identity(ec.identity_token);
        TrustProvider trust = ((SecurityServiceProviderImpl) _ssp).getTrustProvider();
        if (asserting == null || trust == null || !trust.isAssertionTrusted(asserted, privileges(isp, asserting)))
          throw refuse(ri, ec.client_context_id, "Assertion of " + isp.getPrincipal(asserted) + " is not trusted");
        caller = asserted;
      }
      SASContextBody complete = new SASContextBody();
      complete.complete_msg(new CompleteEstablishContext(ec.client_context_id, false, new byte[0]));
      // A direct call always gets the CompleteEstablishContext; a forwarded call gets it only when
      // the gatekeeper's helper expects a reply.
      if (client == null || gatekeeper.getServerHelper().replyExpected())
        reply(ri, complete);
    }
    // Checked after SAS processing, so an authenticated or asserted caller satisfies it. Identity
    // type 1 or 4, the global property, or a listed POA name each demand a caller.
    if (caller == null && (qop.requiredIdentityType == 1 || qop.requiredIdentityType == 4 || _requireUP
                           || _requireUPPoas.contains(poaName(ri))))
      throw new NO_PERMISSION("Operation " + ri.operation() + " requires a user name and password");

    Current current = current();
    Request request = new Request();
    request.caller = caller;
    // The peer is set even when null, while the caller is pushed only when present; done mirrors
    // both through request.caller.
    current.setPeer(peer);
    if (caller != null)
      current.pushCaller(caller);
    // Stored before the policy steps so that done, whether called below or from a send_ method,
    // finds it.
    _request.set(request);

    AccessPolicyManager policies = policies();
    // With no AccessPolicyManager no authorization runs, but the Request still lets done take the
    // caller and peer off.
    if (policies == null)
      return;
    try {
      // The servant is the one POACurrent reports for this dispatch, and getAccessPolicy gets no
      // security tag.
      Servant servant = org.omg.PortableServer.CurrentHelper.narrow(_orb.resolve_initial_references("POACurrent")).get_servant();
      request.acc = new CorbaAccessControlContext(servant, ri, policies.getAccessPolicy(servant, ri.object_id(), null));
      request.domain = _ssp.getAuthorizationDomain(policies.domain());
      if (request.domain == null)
        throw new NO_PERMISSION("No authorization domain " + policies.domain());
      // After a denial, done still calls revokePrivileges with this access context, because domain
      // is already set.
      if (!request.domain.establishPrivileges(current, request.acc))
        throw new NO_PERMISSION("Access denied to " + request.acc.getResourceName());
    } catch (RuntimeException e) {
      // Each failure undoes the request's state at once and removes it from the thread, so a later
      // done on this thread finds nothing.
      done();
      throw e;
    } catch (InvalidName e) {
      done();
      throw new INTERNAL(e.toString());
    } catch (org.omg.PortableServer.CurrentPackage.NoContext e) {
      done();
      throw new INTERNAL(e.toString());
    }
  }

  private static Privileges privileges(IdentityServicesProvider isp, Subject subject)
  {
    Privileges p = isp.getPrivileges(subject);
    // When the provider has no privileges for the subject, builds them from the subject's
    // principal name.
    return p != null ? p : new Privileges(isp.getPrincipal(subject).getName(), subject);
  }

  /**
   * Revokes the privileges of the request this thread served, and takes its caller and peer off.
   */
  private void done()
  {
    Request request = (Request) _request.get();
    if (request == null)
      return;
    // Removed first, so a second call for the same request returns early at the null check.
    _request.remove();
    Current current = current();
    // Undoes receive_request in reverse order: revoke privileges, pop the caller, clear the peer.
    if (request.domain != null)
      request.domain.revokePrivileges(current, request.acc);
    if (request.caller != null)
      current.popCaller();
    current.setPeer(null);
  }

  /**
   * Every outcome of a request ends in done.
   */
  public void send_reply(ServerRequestInfo ri) { done(); }
  public void send_exception(ServerRequestInfo ri) { done(); }
  public void send_other(ServerRequestInfo ri) { done(); }

  public String name()
  {
    return "CSIV2ServerRequestInterceptor";
  }

  public void destroy()
  {
  }
}
