package com.borland.security.csiv2;

import com.mivotro.vbroker.IOP.ComponentValue;

import org.omg.CSIIOP.CompoundSecMech;

/**
 * @see org.omg.CSIIOP.CompoundSecMech
 */
public
    interface CompoundSecMechValue extends Mechanism {

  /**
   * Returns a readable listing of this mechanism and its layers.
   */
  public String prettyPrint();

  /**
   * The transport mechanism of this compound mechanism
   */
  public ComponentValue transport_mech();

  /**
   * The authentication layer mechanism
   */
  public ASMechValue as_mech();

  /**
   * The attribute layer mechanism
   */
  public SASMechValue sas_mech();

  /**
   * @see org.omg.CSIIOP.CompoundSecMech
   */
  public CompoundSecMech toContext();
}
