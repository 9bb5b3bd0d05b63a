package com.borland.security;

/**
 * Non SSL-Specific extensions to the Current pseudo-object for
 * server-side information.
 *
 * <p>Note:
 * Subject and Principal attributes should only be used when
 * specifically using the JAAS login package.
 */
    public interface Current
        extends org.omg.CORBA.LocalInterface
    {

    /**
        This method is used to assert an identity. Any previous assertion will be lost by this call.
     */
    void doAssert( java.security.Principal pr);
    /**
        Temporarily assert another identity. The originally asserted one
        can be restored with current.clearAssertion();
     */
    void asserting( java.security.Principal pr);
    /**
        This method is used to assert an identity. Any previous assertion will be lost by this call.
     */
    void doAssert( javax.security.auth.Subject sj);
    /**
      This method is used to remove assertion.
     */
    void clearAssertion();
    /**
        Returns the principal of the ssl peer in the current ssl session.
     */
    java.security.Principal getPeerPrincipal();

    /**
        Returns the principal of the caller.
     */
    java.security.Principal getCallerPrincipal();

    /**
        Returns the subject of the caller.
     */
    javax.security.auth.Subject getCallerSubject();

    /**
        Returns a subject describing the ssl peer in the current ssl session.
     */
    javax.security.auth.Subject getPeerSubject();

    /**
     * This function is used to access client's ssl session information.
     */
    javax.net.ssl.SSLSession getPeerSession();

    }
