/*
 * Stand-in for the host ORB's base of local policies: its repository ids and policy type.
 */
package com.mivotro.vbroker.poa;

public abstract class PolicyImpl extends org.omg.CORBA.LocalObject implements org.omg.CORBA.Policy {
  private final String[] _ids;
  private final int _type;

  protected PolicyImpl(String[] repIds, int type) {
    _ids = repIds;
    _type = type;
  }

  public String[] _ids() { return _ids; }
  public int policy_type() { return _type; }
  public org.omg.CORBA.Policy copy() { return this; }
  public void destroy() { }
}
