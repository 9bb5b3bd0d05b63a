package com.borland.security.shared;

import javax.net.ssl.SSLContext;
import javax.security.auth.Subject;
import javax.security.auth.callback.CallbackHandler;

/**
 * This interface represents the top level security object held by the security service.
 * It provides access to the SecurityServiceProvider, the SSL contexts, the anonymous identity
 * and the CallbackHandler used to obtain login information.
 *
 */
public interface Context extends com.borland.security.Context {
  /**
   * Returns a CallbackHandler to be used to obtain login information.
   *
   */
    public CallbackHandler getCallbackHandler();

/**
 * Returns the SSLContext used internally by the JSSE socket factory
 * to do the handshake.
 *
 * @return  The SSLContext representing the internal state for the socket factory.
 */
    public SSLContext getSSLContext();

  /**
   * Returns the server-side SSLContext used internally by the JSSE ServerSocketFactory
   * to do the handshake. Will be null if no server keystore is stated.
   *
   * @return  The SSLContext representing the internal state for the socket factory.
   */
    public SSLContext getServerSSLContext();

    /**
     * Sets the peer's model of authentication.
     *
     * @param peerPolicy The peer authentication policy to use.
     */
    public void setPeerAuthPolicy(com.mivotro.security.CORBAsec.PeerAuthenticationPolicy peerPolicy);

    /**
     * Returns the anonymous principal.
     */

    public java.security.Principal getAnonymous();

    /**
     * Registers the callback used when the container needs to resolve the caller's identity.
     */
    public void setCallerIdentityCallback(com.borland.security.shared.CallerIdentityCallback cb);

    /**
     * TrustImpl reaches this Context through the ORB initial reference "VBSharedSecurityContext"
     * and uses the returned provider to look up authorization domains by name.
     */
    public SecurityServiceProvider getProvider();

    /**
     * A convenience method to get the anonymous subject.
     *
     * @return subject
     */
    public Subject getAnonymousSubject();
}
