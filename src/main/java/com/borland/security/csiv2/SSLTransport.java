package com.borland.security.csiv2;

/**
 * A transport of the CSIv2 service that runs over SSL.
 */
public interface SSLTransport
{
  /**
   * The transport's name, "ssl".
   */
  String transport();
}
