/*
 * Stand-in for the host ORB's base of its local (pseudo) objects.
 */
package com.mivotro.vbroker.orb;

public abstract class PseudoObject extends org.omg.CORBA.LocalObject {
}
