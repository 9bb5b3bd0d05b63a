package com.borland.security.hiops;

/**
 * The HTTPS component of an IOR profile (tag TAG_HTTPS_SEC_TRANS): the port, path and expiry of
 * a target's HTTPS end point, and its association options.
 */
public interface ComponentValue extends com.mivotro.vbroker.IOP.ComponentValue
{
  /**
   * The port, 0 to 65535.
   */
  int port();

  /**
   * The path of the HTTPS end point; HIOPSListener publishes "/" unless its path property is set.
   */
  String path();

  /**
   * The expiry.
   */
  int reserved();

  /**
   * These are bit sets of association options.
   */
  short target_supports();

  short target_requires();
}
