package com.borland.security.csiv2;

import com.mivotro.vbroker.IOP.ComponentValue;

/**
 * The SSL component of an IOR profile (tag TAG_SSL_SEC_TRANS): the target's SSL port and
 * association options.
 * @see org.omg.SSLIOP.SSL
 */
public interface SSLComponentValue extends ComponentValue, Mechanism
{
  /**
   * The port, 0 to 65535.
   */
  int port();
}
