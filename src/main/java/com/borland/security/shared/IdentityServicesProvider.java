package com.borland.security.shared;

import com.borland.security.Wallet;
import com.borland.security.csiv2.TargetMechInfo;
import com.borland.security.spi.Privileges;
import com.borland.security.spi.Target;

import javax.security.auth.Subject;
import javax.security.auth.callback.CallbackHandler;

import org.omg.CSI.IdentityToken;

/**
 *
 * Defines the operations an IdentityServicesProvider needs to support.. These are primarily Vault-related
 * operations.
 *
 */
public interface IdentityServicesProvider {
/**
 * Dumps the Subject (Identity structure) to stdout.
 *
 * @param subject  The Subject representing the identity structure.
 */
    public void dump(Subject subject);

    /**
     * Logs in with the identity held in the wallet.
     */
    public void login(Wallet wallet);

    /**
     * Logs in the named user, and the handler supplies the remaining credentials.
     */
    public void login(String username, CallbackHandler usernameProvider);

    /**
     * The no-argument form is not tied to a single alias.
     */
    public void logout();

    /**
     * Logs out the identity stored under the given alias.
     */
    public void logout(String alias);

    /**
     * Answers the question whether or not there are credentials for at least one authentication target.
     */
    public boolean hasIdentity();

    /**
     * The principal that is the name of this SSL identity.
     */
    public java.security.Principal getPrincipal(javax.security.auth.Subject subject);

    /**
     * Retrieves a Subject based on target alias
     */
    public Subject getSubject(String anAlias) throws com.borland.security.spi.NoCredentialsException;

    /**
     * This method returns a subject which is based on an authenticated Target
     */
    public Subject getSubject(com.borland.security.spi.Target target) throws com.borland.security.spi.NoCredentialsException;

    /**
     * Returns a subject based on the anonymous Target
     */
    public Subject getAnonymous();

    /**
     * This method returns a Subject based on a Realms authentication target
     * Checks current Vault to see if it should return/create a new Subject
     */
    public Subject authenticate(Wallet wallet);

    /**
     * Import an identity (from X.509 certificate) into the Vault
     */
    public Subject importIdentity(Wallet wallet);

    /**
     * Returns the default Realm for the security service
     */
    public Target getDefaultRealm();

    /**
     * Returns the authenticated subject that corresponds to the given object.
     */
    public Subject getAuthenticatedSubject(Object obj);


    // OMG-related APIs
    public com.borland.security.spi.Target gss_import_target(com.borland.security.csiv2.ASMechValue incomingTarget);
    /**
     * Returns the target associated with the given object.
     */
    public com.borland.security.spi.Target get_target(Object obj);

    /**
     * Counterpart of gss_export_identity: it takes a CSI IdentityToken received from a peer and
     * returns the subject it names.
     */
    public javax.security.auth.Subject gss_import_identity(IdentityToken identityData);
    /**
     * Builds the token that a receiving side passes to gss_import_identity.
     */
    public org.omg.CSI.IdentityToken gss_export_identity(Subject identity, TargetMechInfo targetInfo) ;

    /**
     * Returns an authenticator that can be used for the given target.
     */
    public Object get_usable_authenticator(com.borland.security.spi.Target targetInfo);
    /**
     * Obtains an authenticator from mechanism settings, using the handler for any credentials it
     * needs.
     */
    public Object acquire_authenticator(java.util.Map mechInfo, CallbackHandler callbackHandler);

    // for ContextProcess
    public byte[] gss_init_context(Object associatedGSSSession);
    /**
     * Ends a context, passing the error message and the handler used for recovery.
     */
    public void gss_delete_context(Object ssContext, org.omg.CSI.ContextError errorEstablishMsg, CallbackHandler handler);
    /**
     * Returns the object that results from handling a context error.
     */
    public Object process_context_error(Object asContextStateObject,org.omg.CSI.ContextError errorContext,CallbackHandler handler);
    /**
     * Completes an initiated context with the token returned by the peer.
     */
    public void gss_complete_context(Object secSession, byte[] token);
    /**
     * Accepts an incoming context token and throws LoginException when authentication fails.
     */
    public Subject gss_accept_context(org.omg.CSI.GSSTokenHolder initialMessage) throws javax.security.auth.login.LoginException, java.io.IOException;

    /**
     * Throws NoDelegatePermissionException when the authorization scheme refuses delegation.
     */
    public boolean import_authorization_elements(org.omg.CSI.AuthorizationElement[] authorizationTokens,
                                                 javax.security.auth.Subject inputIdentity,
                                                 javax.security.auth.Subject outputIdentity) throws com.borland.security.spi.NoDelegatePermissionException;

    /**
     * Throws NoDelegatePermissionException when outgoing privileges may not be delegated.
     */
    public org.omg.CSI.AuthorizationElement[] export_authorization_elements(Subject identity, TargetMechInfo targetInfo) throws com.borland.security.spi.NoDelegatePermissionException;


    /**
     * The password is passed as bytes; the dynamic flag is forwarded to the loader.
     */
    public void loadVault(java.io.InputStream anInput, byte[] aPassword, boolean dynamic);
    /**
     * Writes the vault to the stream under the given password.
     */
    public void genVault(byte[] aPassword, java.io.OutputStream anOutput) throws java.io.IOException;

    public java.util.Map get_ASContexts();
    public com.borland.security.csiv2.ASMechValue get_EmptyASContext();
    public java.util.ArrayList get_SASContexts();
    public com.borland.security.csiv2.SASMechValue get_EmptySASContext();

    /**
     * getSubjectFromWrappedPrincipal maps the principal returned here back to its subject.
     */
    public java.security.Principal getWrappedPrincipal(javax.security.auth.Subject subject);

    public Subject getSubjectFromWrappedPrincipal(java.security.Principal aPrincipal);
    public java.util.List mechanisms();
    public java.util.List realms();
    public java.util.List listAvailableTargets();

    // run_as aliases
    public void addRunAsIdentity(String alias, Wallet wallet);
    /**
     * Registers a run-as identity under an alias; getRunAsIdentity and removeRunAsIdentity look it
     * up by the same alias.
     */
    public void addRunAsIdentity(String alias, String username, CallbackHandler handler);
    public javax.security.auth.Subject getRunAsIdentity(String alias);
    public void removeRunAsIdentity(String alias);
    public java.util.List listRunAsIdentities();

   /**
    * For a given Subject, get the privileges bound to it.
    * These are the actual Identity/AuthN tokens from which we
    * derive roles/principal/assertions..
    *
    * @return  The privileges object or null if none exists
    */
    public Privileges getPrivileges(Subject subject);

}
