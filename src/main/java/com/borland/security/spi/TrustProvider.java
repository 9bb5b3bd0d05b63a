package com.borland.security.spi;

import java.util.Map;

import javax.security.auth.Subject;

/**
 * This interface describes the API for determining if a trusted assertion (IdentityAssertion passed in CORBASec token
 * or authenticated peer if EstablishContext) should be trusted.
 *
 */
public interface TrustProvider {
/**
 * Initializes the TrustProvider with the configuration.
 * This method is called before any other method is called.  It will be called once for a
 * TrustProvider.
 *
 */
    public void initialize(Map sysProps) throws InitializationException;

/**
 * This method should look at the underlying socket for the call and return a boolean to say whether
 * the peer on the socket can be trusted.
 *
 * @param subject The subject from the incoming assertion on the wire.
 * @param peer THe privileges of the peer on the socket
 * @return  A boolean indicating whether the call is allowed to complete.
 */
    public boolean isAssertionTrusted(Subject subject, Privileges peer);

}
