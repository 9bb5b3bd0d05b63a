package com.mivotro.security.trust;

import com.mivotro.security.CORBAsec.PeerAuthenticationPolicy;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

/**
 * Checks peer certificate chains against the trusted certificates, as the calling thread's
 * PeerAuthenticationPolicy asks; a thread without a policy has its peers checked.
 */
public class TrustRepository implements X509TrustManager
{
  private final X509TrustManager _trusted;
  /**
   * An empty thread-local until replaced, so at first every chain is checked.
   */
  private ThreadLocal _policy = new ThreadLocal();

  public TrustRepository(X509TrustManager trusted)
  {
    _trusted = trusted;
  }

  /**
   * The thread-local PeerAuthenticationPolicy this repository follows.
   */
  public void setPeerAuthModeTLS(ThreadLocal policy)
  {
    // Each thread sets its own policy on this object. A null passed here makes every later check
    // throw.
    _policy = policy;
  }

  private boolean check()
  {
    PeerAuthenticationPolicy policy = (PeerAuthenticationPolicy) _policy.get();
    // No policy means check; a policy without "require" accepts any chain unchecked.
    return policy == null || policy.requiresTrustedPeer();
  }

  public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException
  {
    if (check())
      _trusted.checkClientTrusted(chain, authType);
  }

  public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException
  {
    if (check())
      _trusted.checkServerTrusted(chain, authType);
  }

  public X509Certificate[] getAcceptedIssuers()
  {
    // The issuers always come from the trust store, even when checks are skipped.
    return _trusted.getAcceptedIssuers();
  }
}
