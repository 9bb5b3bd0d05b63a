/*
 * Stand-in for the host ORB's name of the string sequence helper: JacORB's StringSeqHelper.
 */
package org.omg.CORBA;

public final class StringSequenceHelper {
  public static String[] read(org.omg.CORBA.portable.InputStream in) {
    return StringSeqHelper.read(in);
  }
}
