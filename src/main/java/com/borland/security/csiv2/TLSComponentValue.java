package com.borland.security.csiv2;

import com.mivotro.vbroker.IOP.ComponentValue;

import org.omg.CSIIOP.TransportAddress;

/**
 * The TLS transport mechanism of a compound mechanism (tag TAG_TLS_SEC_TRANS): the target's
 * association options and addresses.
 * @see org.omg.CSIIOP.TLS_SEC_TRANS
 */
public interface TLSComponentValue extends ComponentValue, Mechanism
{
  /**
   * These are the addresses where the target accepts TLS. Each port is an unsigned short held in a
   * Java short.
   */
  TransportAddress[] addresses();
}
