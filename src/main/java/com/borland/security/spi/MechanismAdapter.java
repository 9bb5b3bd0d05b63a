package com.borland.security.spi;

/**
 * This class is responsible for producing initiator and acceptor contexts
 * in a single step when used for traditional authentication mechanism like
 * GSS-API. However, it should be possible to use it for lightweight authentication
 * mechanism, like token-passing, where two or more steps are required for establishing
 * a security context.
 *
 */
public interface MechanismAdapter extends IdentityAdapter {
    /**
     * The string form of the mechanism OID; Target.getOid gives the byte form used in ASN
     * encodings.
     */
    public String getOid();

   /**
    * Retrieves a Target using its human-readable name
    *
    * @param targetName   The target name
    * @return  The corresponding target or null if none matches the name
    */
    public Target getTarget(String targetName, javax.security.auth.login.AppConfigurationEntry acfg[]);

   /**
    * Retrieves a Target using its binary encoded name
    *
    * @param encodedName   The target encoded name
    * @return  The corresponding target or null if none matches the name
    */
    public Target getTarget(byte[] encodedName);
}
