/*
 * Stand-in for the host ORB's CORBA.ORB: the base class of the host ORB, the type the code casts
 * an ORB to, with the host's bind of an object by repository id and instance name.
 */
package com.mivotro.vbroker.CORBA;

public abstract class ORB extends org.omg.CORBA_2_3.ORB {
  /** An object of this ORB with that repository id, and that instance name unless it is null. */
  public abstract org.omg.CORBA.Object bind(String repId, String name, String host, BindOptions options);

  /** The object of that object id in the POA of that name. */
  public abstract org.omg.CORBA.Object bind(String poaName, byte[] objectId, String host, BindOptions options);
}
