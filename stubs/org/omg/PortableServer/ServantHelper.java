/*
 * Stand-in for the host ORB's servant helper: a servant has no wire form, so it cannot be written.
 */
package org.omg.PortableServer;

public final class ServantHelper {
  public static void write(org.omg.CORBA.portable.OutputStream out, Servant servant) {
    throw new org.omg.CORBA.MARSHAL("A servant cannot be marshaled");
  }
}
