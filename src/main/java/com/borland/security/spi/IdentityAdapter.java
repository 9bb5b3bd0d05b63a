package com.borland.security.spi;

import java.security.Principal;
import java.util.Map;

import javax.security.auth.Subject;

// this is actually Identity Provider

/**
 * IdentityAdapter - An Identity Provider with operations on it. An identity
 * provider is associated one to one with a Security Domain. In order to have
 * a collection of target/realms, this should be used as the delegate in
 * a MechanismAdapter. Alternatively, users of this interface should
 * add an IdentityManager to keep track of domain of identities.
 *
 */
public interface IdentityAdapter {
    /**
     * Initializes the Identity Provider with the configuration.
     * This method is called before any other method is called.
     */
    public void initialize(String name, Map sysProps) throws com.borland.security.spi.InitializationException;

    /**
     * Returns the name under which this identity provider was initialized; there is one provider
     * per security domain.
     */
    public String getName();


// Exported form of identity
/**
 * Exports the Identity into an IdentityToken that may be shipped across.
 */
    public org.omg.CSI.IdentityToken exportIdentity(Subject targetIdentity) throws NoCredentialsException;
/**
 * Imports an Identity from an IdentityToken into an identity.
 */
    public void importIdentity(Subject targetIdentity, org.omg.CSI.IdentityToken exportedTokenWithIT) throws NoCredentialsException;

    /**
     * Return a wrapper around the subject to present with more effective CallbackHandler present.
     */
    public Principal getPrincipal(javax.security.auth.Subject secureExchangeIdentity);

   /**
    * For a given Subject, get the privileges bound to it.
    * These are the actual Identity/AuthN tokens from which we
    * derive roles/principal/assertions..
    *
    * @return  The privileges object or null if none exists
    */
    public Privileges getPrivileges(Subject subject);

   /**
    * Bind the Priviledges to the subject (by the Subject Name)
    * Convenience callBack for subject setup..
    */
    public void setPrivileges(Privileges privs);


    /**
     * Removes the identity held in the subject. Other subjects, and the privileges bound to them,
     * are not passed here.
     */
    public void deleteIdentity(Subject secureExchangeIdentity);

}
