package com.borland.security;

/**
 * This interface defines operations available from the current Context.
 * Support is provided to log in and authenticate specific principals, set and
 * manage the ORB thread's restored identity, as well as providing and
 * managing of the SSL-related attributes.
 *
 * <p>See Also: @see javax.security.auth.Subject
 */
public interface Context extends org.omg.CORBA.LocalInterface {

    /**
     * This method is used to login the user using the default login module
     * configured in the login.config.
     */
    public void login ();

    /**
     * This method is used to login the user using the given callback handler
     * for fetching the login information.
     *
     * @param ch a CallbackHandler.
     */
    public void login (javax.security.auth.callback.CallbackHandler ch);

    /**
     * This method is used to login the user using the name of the principal
     * specified in the parameter and the default login module configured in
     * the login config.
     *
     * @param pname A String specifying the principal name to login.  The realm name is optional.
     */
    public void login (String pname);

    /**
     * This method is used to login the user using the name of the principal
     * specified in the parameter and the given callback handler.
     *
     * @param pname A String specifying the principal name to login.  The realm name is optional.
     * @param ch    a CallbackHandler.
     */
    public void login (String pname, javax.security.auth.callback.CallbackHandler ch);

    /**
     * This method is used to login the user using the wallets.
     *
     * @param walletpaper an array of wallets containing the identities with which user wants to
     *                    login with.
     */
    public void login (Wallet[] walletpaper);

    /**
     * This method is used to login the user using the wallets.
     *
     * @param walletpaper an array of wallets containing the identities with which user wants to
     *                    login with.
     * @param multiplerelm if true allows multiple realms to be logged in concurrently, false
     *                     allows single realm.
     */
    public void login (Wallet[] walletpaper, boolean multiplerelm);

    /**
     * This method is used to login the user using the wallet.
     *
     * @param wallet a wallet containing the identity with which user wants to
     *               login with.
     */
    public void login (Wallet wallet);

    /**
     * Retrieve a java.security.Principal from the JVM current Subject.
     * The Principal is optionally restricted by name.
     *
     * @param pname A String with the principal name to retrieve.
     *              If null, will return the first Principal found otherwise
     *              returns a specific Principal.
     * @return A Principal from the JVM Subject.
     */
    public java.security.Principal getPrincipal (String pname);

    /**
     * Method to return the JAAS Subject containing the Client's credentials.
     *
     * @param pname optional realm name.
     * @return a JAAS Subject representing the active user.
     */
    public javax.security.auth.Subject getSubject (String pname);

    /**
     * This method is used to login with a vault read from the given stream.
     *
     * @param ins         if provided, this is the input stream containing the vault contents.
     * @param passphrase: if provided, this is the passphrase to be used to open the vault.
     */
    public void login (java.io.InputStream ins, byte[] passphrase);

    /**
     * This method is used to import a vault from the specified location.
     *
     * @param ins         if provided, this is the input stream containing the vault contents.
     * @param passphrase: if provided, this is the passphrase to be used to open the vault.
     */
    public void loadVault (java.io.InputStream ins, byte[] passphrase);

    /**
     * Logs out from the platform
     */
    public void logout ();

    /**
     * Logs out the identity associated with the given realm.
     *
     * @param realm the realm whose identity is logged out
     */
    public void logout (String realm);

    /*
     * This method sets a default Callback handler for use with this context.
     */
    public void setCallbackHandler (javax.security.auth.callback.CallbackHandler ch);

    /*
     * This method is used to generate a vault and export it at a specified location.
     *
     * @param os the stream where the vault is to be stored
     * @param pf the passphrase with which the vault is to be stored.
     */
    public void generateVault (java.io.OutputStream os, byte[] pf);

    /*
     * Authenticates the identity held by the given wallet.
     *
     * @param auth_info the wallet to authenticate
     * @return Principal of the authenticated entity
     */
    public java.security.Principal authenticate (Wallet auth_info);

    public javax.security.auth.Subject authenticateUser (Wallet auth_info);

    public java.security.Principal import_wallet(Wallet auth_info);

    public javax.security.auth.Subject importIdentity (Wallet auth_info);

    /**
     * This method is a utility used to extract the ssl session from a connected orb object.
     */
    public javax.net.ssl.SSLSession getPeerSession (org.omg.CORBA.Object obj);

    /**
     * Get the Platform SecureRandom
     *
     * @return a SecureRandom
     */
    public java.security.SecureRandom getSecureRandom ();

    /**
     * Set the Platform SecureRandom
     */
    public void setSecureRandom (java.security.SecureRandom sr);

    /**
     * Get the platform TrustManager
     *
     * @return a TrustManager
     */
    public javax.net.ssl.TrustManager getTrustManager ();

    /**
     * Set the platform TrustManager
     */
    public void setTrustManager (javax.net.ssl.TrustManager tm);

    public java.lang.String[] listAvailableCipherSuites ();

    public void enableCipherSuites (java.lang.String[] names);

    public java.lang.String[] getEnabledCipherSuites ();

    /**
     * This method is used to run a thread on behalf of the specified
     * identity.
     */
    public void addRunAsIdentity (String name, Wallet cred);

    public javax.security.auth.Subject getRunAsIdentity (String name);

    public void removeRunAsIdentity (String name);

    public java.util.List listRunAsIdentities ();

}
