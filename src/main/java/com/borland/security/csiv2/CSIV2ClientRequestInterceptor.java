/*
 * Attaches a CSIv2 security context to outgoing requests and reads the target's answer to it.
 * send_request takes the mechanism that Bidder stored for the effective target and finds this
 * process's subject for that mechanism's realm through own. It then builds an EstablishContext
 * that carries an authentication token, an asserted identity, or both, and adds nothing when
 * neither applies. receive_reply and receive_exception decode the SAS reply context with the same
 * codec and pass a CompleteEstablishContext or a ContextError to the identity services provider
 * for the subject that own finds again. The security Current is resolved on first use and cached.
 */
package com.borland.security.csiv2;

import com.borland.security.provider.PasswordCredential;
import com.borland.security.shared.Current;
import com.borland.security.shared.IdentityServicesProvider;
import com.borland.security.shared.SecurityServiceProvider;
import com.borland.security.spi.NoCredentialsException;
import com.mivotro.vbroker.PortableInterceptor.ORBInitInfoExt;
import com.mivotro.vbroker.orb.ORB;

import javax.security.auth.Subject;

import org.omg.CORBA.BAD_PARAM;
import org.omg.CORBA.INTERNAL;
import org.omg.CORBA.LocalObject;
import org.omg.CORBA.ORBPackage.InvalidName;
import org.omg.CSI.AuthorizationElement;
import org.omg.CSI.EstablishContext;
import org.omg.CSI.ITTAbsent;
import org.omg.CSI.IdentityToken;
import org.omg.CSI.MTCompleteEstablishContext;
import org.omg.CSI.MTContextError;
import org.omg.CSI.SASContextBody;
import org.omg.CSI.SASContextBodyHelper;
import org.omg.IOP.Codec;
import org.omg.IOP.CodecFactory;
import org.omg.IOP.ENCODING_CDR_ENCAPS;
import org.omg.IOP.Encoding;
import org.omg.IOP.SecurityAttributeService;
import org.omg.IOP.ServiceContext;
import org.omg.PortableInterceptor.ClientRequestInfo;
import org.omg.PortableInterceptor.ClientRequestInterceptor;
import org.omg.PortableInterceptor.ORBInitInfo;

/**
 * The client security service: for a target whose chosen mechanism (Bidder.getAuthenticationInfo)
 * takes a client's authentication, it sends an EstablishContext with the GSSUP token of this
 * process's identity in the target's realm and, when the call runs as an asserted identity (a
 * run-as identity) and the target supports assertion, that identity's token. A ContextError in
 * reply drops the refused credentials.
 */
public class CSIV2ClientRequestInterceptor extends LocalObject implements ClientRequestInterceptor
{
  /** Client authentication (EstablishTrustInClient) and identity assertion. */
  private static final short ETC = 0x40, IA = 0x400;

  private final ORB _orb;
  private final SecurityServiceProvider _ssp;
  private final Codec _codec;
  /**
   * Stays null until current() first resolves it.
   */
  private Current _current;

  public CSIV2ClientRequestInterceptor(ORBInitInfo info, CodecFactory codecFactory, SecurityServiceProvider ssp)
  {
    _orb = (ORB) ((ORBInitInfoExt) info).orb();
    _ssp = ssp;
    try {
      // The codec uses CDR encapsulation with GIOP 1.2 (major 1, minor 2); every context this
      // interceptor writes or reads goes through it.
      _codec = codecFactory.create_codec(new Encoding(ENCODING_CDR_ENCAPS.value, (byte) 1, (byte) 2));
    } catch (Exception e) {
      // Any codec failure becomes INTERNAL, so the interceptor cannot be built without a working
      // codec.
      throw new INTERNAL("Could not create codec " + e);
    }
  }

  /**
   * Resolves VBSharedSecurityCurrent once and keeps it; an unknown name is rethrown as INTERNAL.
   */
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
   * This process's identity in the target's realm: a login to it, or credentials gathered for
   * GSSUP#realm; null when there is none.
   */
  private Subject own(TargetMechInfo info)
  {
    IdentityServicesProvider isp = _ssp.getIdentityServicesProvider();
    // Tries the plain realm first, then the GSSUP-prefixed one: for realm "corp" the lookups are
    // "corp", then "GSSUP#corp". The first subject found is returned, and a NoCredentialsException
    // moves on to the next name.
    for (String realm : new String[] {info.realm, "GSSUP#" + info.realm}) {
      try {
        return isp.getSubject(realm);
      } catch (NoCredentialsException e) {
        // try the next
      }
    }
    return null;
  }

  public void send_request(ClientRequestInfo ri)
  {
    // With no mechanism recorded through Bidder.setAuthenticationInfo for this target, the request
    // goes out without a security context.
    TargetMechInfo info = Bidder.getAuthenticationInfo(ri.effective_target());
    if (info == null)
      return;
    IdentityServicesProvider isp = _ssp.getIdentityServicesProvider();
    Subject self = own(info);
    // The empty token means no client authentication. A real token is made only when a subject
    // exists and the authentication layer supports EstablishTrustInClient (bit 0x40).
    byte[] token = new byte[0];
    if (self != null && (info.mech.as_mech().target_supports() & ETC) != 0)
      token = isp.gss_init_context(self);
    IdentityToken identity = new IdentityToken();
    identity.absent(true);
    Current current = current();
    Subject invocation = current.getInvocationSubject();
    // The caller test compares object identity. An identity is asserted only when the invocation
    // subject is a different object from the caller subject and the SAS layer supports identity
    // assertion (bit 0x400).
    if (invocation != null && invocation != current.getCallerSubject() && (info.mech.sas_mech().target_supports() & IA) != 0)
      identity = isp.gss_export_identity(invocation, info);
    // With neither a token nor an asserted identity there is nothing to establish, so no service
    // context is added.
    if (token.length == 0 && identity.discriminator() == ITTAbsent.value)
      return;
    EstablishContext ec = new EstablishContext(0, new AuthorizationElement[0], identity, token);
    // Because replace is false, adding fails if a SAS context is already on the request; it does
    // not overwrite that context.
    ri.add_request_service_context(new CSIV2MessageToken(ec).getServiceContext(_orb, _codec), false);
  }

  /**
   * Decodes the reply's SAS context. BAD_PARAM, raised when the reply carries no such context,
   * yields null, and any other decoding failure becomes INTERNAL.
   */
  private SASContextBody reply(ClientRequestInfo ri)
  {
    try {
      ServiceContext sc = ri.get_reply_service_context(SecurityAttributeService.value);
      return SASContextBodyHelper.extract(_codec.decode_value(sc.context_data, SASContextBodyHelper.type()));
    } catch (BAD_PARAM e) {
      return null;
    } catch (Exception e) {
      throw new INTERNAL("Malformed security context in reply: " + e);
    }
  }

  public void receive_reply(ClientRequestInfo ri)
  {
    SASContextBody body = reply(ri);
    TargetMechInfo info = Bidder.getAuthenticationInfo(ri.effective_target());
    // The subject is looked up again by realm rather than carried over from send_request.
    Subject self = info == null ? null : own(info);
    // Only a CompleteEstablishContext for an existing subject is passed on; any other body is
    // ignored.
    if (body != null && body.discriminator() == MTCompleteEstablishContext.value && self != null)
      _ssp.getIdentityServicesProvider().gss_complete_context(self, body.complete_msg().final_context_token);
  }

  public void receive_exception(ClientRequestInfo ri)
  {
    SASContextBody body = reply(ri);
    TargetMechInfo info = Bidder.getAuthenticationInfo(ri.effective_target());
    Subject self = info == null ? null : own(info);
    // A ContextError reaches process_context_error only when the subject holds a
    // PasswordCredential; subjects without one are left alone.
    if (body != null && body.discriminator() == MTContextError.value && self != null
        && !self.getPrivateCredentials(PasswordCredential.class).isEmpty())
      _ssp.getIdentityServicesProvider().process_context_error(self, body.error_msg(), null);
  }

  /**
   * Poll and other outcomes need no SAS handling.
   */
  public void send_poll(ClientRequestInfo ri) { }
  public void receive_other(ClientRequestInfo ri) { }

  public String name()
  {
    return "CSIV2ClientRequestInterceptor";
  }

  public void destroy()
  {
  }
}
