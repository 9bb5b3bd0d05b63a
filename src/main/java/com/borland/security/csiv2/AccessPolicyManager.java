package com.borland.security.csiv2;

/**
 * Security manager for a given domain.
 * The AccessPolicyManager for a domain provides the access policy,
 * the rules that define who gets access to its objects.
 *
 */
public interface AccessPolicyManager
    extends org.omg.CORBA.portable.IDLEntity {

    /**
     * Return ObjectAccessPolicy for a specific ServantObject.
     * @param servant the ServantObject to use
     * @param objectKey the objectKey
     * @param  securityTag the security tag
     * @return the ObjectAccessPolicy for that servant
     */
    public ObjectAccessPolicy
        getAccessPolicy(org.omg.PortableServer.Servant servant, byte[] objectKey, byte[] securityTag);

    /**
     * Return the name of domain for this AccessPolicyManager.
     * @return the domain name
     */
    public String domain();
}// interface AccessPolicyManager
