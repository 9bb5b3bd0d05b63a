/*
 * Stand-in for the host ORB's base of client stubs: the standard ObjectImpl, whose delegate (a
 * JacORB one) does the requests.
 */
package com.mivotro.vbroker.CORBA.portable;

public abstract class ObjectImpl extends org.omg.CORBA.portable.ObjectImpl {
}
