/*
 * Stand-in for the host ORB's holder of an IOR value.
 */
package com.mivotro.vbroker.IOP;

public class IORValueHolder {
  public IORValue value;

  public IORValueHolder(IORValue value) {
    this.value = value;
  }
}
