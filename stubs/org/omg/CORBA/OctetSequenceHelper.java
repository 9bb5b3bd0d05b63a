/*
 * Stand-in for the host ORB's name of the octet sequence helper: JacORB's OctetSeqHelper.
 */
package org.omg.CORBA;

public final class OctetSequenceHelper {
  public static void write(org.omg.CORBA.portable.OutputStream out, byte[] value) {
    OctetSeqHelper.write(out, value);
  }
}
