package com.borland.security.spi;

import java.util.Map;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

/**
 * This interface describes the API for implementing an SSLContext, TrustManager, and SecureRandom support
 * mechanism to be used by the security services framework.
 *
 */
public interface SecureSocketsProvider {
/**
 * Initializes the SSLProvider with the configuration.
 * This method is called before any other method is called. It will be called once for a SecureSocketsProvider
 *
 * @param sysProps The initialization properties for the provider.
 */
    public void initialize(Map sysProps) throws InitializationException;

    /**
     * Follows SSLContext.getInstance and throws NoSuchAlgorithmException for an unsupported
     * protocol such as "TLS".
     */
    public SSLContext getInstance(String proto) throws java.security.NoSuchAlgorithmException;

    public SSLContext getInstance(String protocol,  String provider) throws java.security.NoSuchAlgorithmException;

    /**
     * The provider is given as an object here instead of by name.
     */
    public SSLContext getInstance(String protocol, java.security.Provider provider) throws java.security.NoSuchAlgorithmException;

    /**
     * Checks the certificates presented by the peer.
     */
    public TrustManager getTrustManager();

    public java.security.SecureRandom getSecureRandom();

  /**
   * Supplies the local key and certificate for the handshake.
   */
  public javax.net.ssl.KeyManager getKeyManager();
}
