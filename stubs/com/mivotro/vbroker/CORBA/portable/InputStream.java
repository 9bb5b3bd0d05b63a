/*
 * Stand-in for the host ORB's CDR input stream: JacORB's, with the byte order set by the reader
 * (true: little endian) and a release.
 */
package com.mivotro.vbroker.CORBA.portable;

public class InputStream extends org.jacorb.orb.CDRInputStream {
  public InputStream(org.omg.CORBA.ORB orb, byte[] data) {
    super(orb, data);
  }

  public void byteOrder(boolean littleEndian) {
    setLittleEndian(littleEndian);
  }

  public void destroy() {
    close();
  }
}
