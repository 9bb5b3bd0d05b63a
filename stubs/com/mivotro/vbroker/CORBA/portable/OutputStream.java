/*
 * Stand-in for the host ORB's CDR output stream: JacORB's, with the bytes written and a release.
 */
package com.mivotro.vbroker.CORBA.portable;

public class OutputStream extends org.jacorb.orb.CDROutputStream {
  public OutputStream(org.omg.CORBA.ORB orb) {
    super(orb);
  }

  public byte[] toByteArray() {
    return getBufferCopy();
  }

  public void destroy() {
    close();
  }
}
