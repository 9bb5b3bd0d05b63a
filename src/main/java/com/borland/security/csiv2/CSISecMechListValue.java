package com.borland.security.csiv2;

import com.mivotro.vbroker.IOP.ComponentValue;

/**
 * The CSIv2 mechanism list of an IOR profile (tag TAG_CSI_SEC_MECH_LIST).
 * @see org.omg.CSIIOP.CompoundSecMechList
 */
public interface CSISecMechListValue extends ComponentValue
{
  /**
   * Bidder ranks its bids in the order of this array.
   */
  CompoundSecMechValue[] getMechs();
}
