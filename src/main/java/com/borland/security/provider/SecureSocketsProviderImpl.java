/*
 * initialize reads the key and trust stores named in the property map, keeps the first X509 key
 * manager and wraps the first X509 trust manager in a TrustRepository. The getters then return
 * these, along with one SecureRandom made with the object. getKeyManager and getTrustManager
 * return null until initialize has filled them. Only getInstance(String) yields an SSLContext,
 * taken straight from JSSE, and the other two overloads throw NO_IMPLEMENT.
 */
package com.borland.security.provider;

import com.borland.security.spi.InitializationException;
import com.borland.security.spi.SecureSocketsProvider;
import com.mivotro.security.trust.TrustRepository;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.SecureRandom;
import java.util.Map;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509KeyManager;
import javax.net.ssl.X509TrustManager;

import org.omg.CORBA.NO_IMPLEMENT;

/**
 * JSSE sockets with the key and trust material of the standard <code>javax.net.ssl.keyStore</code>,
 * <code>keyStorePassword</code>, <code>keyStoreType</code>, <code>trustStore</code>,
 * <code>trustStorePassword</code> and <code>trustStoreType</code> properties. Without a key store
 * there is no own certificate; without a trust store the JDK's trusted certificates are used.
 */
public class SecureSocketsProviderImpl implements SecureSocketsProvider
{
  private KeyManager _km;
  private TrustManager _tm;
  private SecureRandom _rnd = new SecureRandom();

  public void initialize(Map props) throws InitializationException
  {
    try {
      KeyStore ks = load(props, "javax.net.ssl.keyStore");
      if (ks != null) {
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        // The key store password is also used as the password of the keys inside it.
        kmf.init(ks, password(props, "javax.net.ssl.keyStore"));
        // Because of the null check, only the first X509 manager is kept, and calling initialize
        // again leaves one set earlier in place.
        for (KeyManager km : kmf.getKeyManagers())
          if (km instanceof X509KeyManager && _km == null)
            _km = km;
      }
      TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
      tmf.init(load(props, "javax.net.ssl.trustStore"));
      for (TrustManager tm : tmf.getTrustManagers())
        if (tm instanceof X509TrustManager && _tm == null)
          _tm = new TrustRepository((X509TrustManager) tm);
    } catch (Exception e) {
      // Any failure, such as an unknown store type, a wrong password or a missing file, becomes an
      // InitializationException that carries the cause's text but not the cause object.
      throw new InitializationException("Cannot read the key or trust store: " + e);
    }
  }

  private static char[] password(Map props, String store)
  {
    // The property name is the store name plus Password, so javax.net.ssl.keyStore gives
    // javax.net.ssl.keyStorePassword. When it is absent the result is null, and KeyStore.load
    // accepts null and skips its integrity check.
    String pwd = (String) props.get(store + "Password");
    return pwd == null ? null : pwd.toCharArray();
  }

  private static KeyStore load(Map props, String store) throws Exception
  {
    String file = (String) props.get(store);
    if (file == null)
      return null;
    String type = (String) props.get(store + "Type");
    KeyStore ks = KeyStore.getInstance(type == null ? KeyStore.getDefaultType() : type);
    // try-with-resources closes the file even when load throws.
    try (InputStream in = new FileInputStream(file)) {
      ks.load(in, password(props, store));
    }
    return ks;
  }

  public SSLContext getInstance(String protocol) throws NoSuchAlgorithmException
  {
    return SSLContext.getInstance(protocol);
  }

  public SSLContext getInstance(String protocol, String provider) throws NoSuchAlgorithmException
  {
    throw new NO_IMPLEMENT("getInstance(String, String)");
  }

  public SSLContext getInstance(String protocol, Provider provider) throws NoSuchAlgorithmException
  {
    throw new NO_IMPLEMENT("getInstance(String, Provider)");
  }

  public TrustManager getTrustManager()
  {
    return _tm;
  }

  public KeyManager getKeyManager()
  {
    return _km;
  }

  public SecureRandom getSecureRandom()
  {
    return _rnd;
  }
}
