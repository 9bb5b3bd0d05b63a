package com.borland.security.provider;

import java.security.cert.X509Certificate;

/**
 * The holder of a certificate chain, known by the leaf certificate's subject DN.
 */
public class X509Principal extends DNPrincipal
{
  private final X509Certificate[] _chain;

  /**
   * @param chain the certificates, leaf first
   */
  public X509Principal(X509Certificate[] chain)
  {
    // The chain needs at least one certificate; an empty array throws
    // ArrayIndexOutOfBoundsException.
    super(chain[0].getSubjectX500Principal().getName(), null);
    // Copied in and out so callers cannot replace certificates in the held array.
    _chain = chain.clone();
  }

  public X509Certificate[] chain()
  {
    return _chain.clone();
  }
}
