package com.borland.security.shared;

/**
 * SecurityServiceProvider - Defines the API for collection of services that will
 * make up the provider.  The provider is responsible for providing the
 * services needed for authentication, authorization, credentials management,
 * and PI interception.
 *
 */
public interface SecurityServiceProvider {

   /**
    * Interception points for processing security policies
    * <b>Synchronization</b>: Not thread safe
    *
    */
    public void pre_init(org.omg.PortableInterceptor.ORBInitInfo info);

    /**
     * Called with the same ORBInitInfo as pre_init and post_init.
     */
    public void complete_init(org.omg.PortableInterceptor.ORBInitInfo info);

    public void post_init(org.omg.PortableInterceptor.ORBInitInfo info);

    public IdentityServicesProvider getIdentityServicesProvider();

    /**
     * Looks up a domain by name; TrustImpl treats a null result as an unknown domain and skips
     * that entry.
     */
    public AuthorizationDomain getAuthorizationDomain(String domainName);


    /**
     * Returns the source of SSL contexts, trust and key managers.
     */
    public com.borland.security.spi.SecureSocketsProvider getSecureSocketsProvider();



  /**
   * <b>Synchronization</b>: Not thread safe, must be synchronize if more than one thread have
   * access the the set
   *
   */
    public java.util.Set getAuthorizationDomains();
}
