/*
 * Stand-in for the host ORB's CORBA.ORB: the base class of the host ORB, the type the code casts
 * an ORB to.
 */
package com.mivotro.vbroker.CORBA;

public abstract class ORB extends org.omg.CORBA_2_3.ORB {
}
