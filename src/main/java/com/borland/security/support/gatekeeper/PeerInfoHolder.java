/*
 * Wraps one PeerInfo value so CORBA stream code can read it into the holder or write it out, and
 * each Streamable method hands the actual encoding and type code to PeerInfoHelper.
 */
package com.borland.security.support.gatekeeper;

import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.Streamable;

public final class PeerInfoHolder implements Streamable {

  /**
   * Holds the value that _read replaces and _write sends; it may be null until set.
   */
  public com.borland.security.support.gatekeeper.PeerInfo value;

  public PeerInfoHolder() {
  }

  public PeerInfoHolder(final com.borland.security.support.gatekeeper.PeerInfo myValue) {
    value = myValue;
  }

  public void _read(final InputStream buffer) {
    value = PeerInfoHelper.read(buffer);
  }

  public void _write(final OutputStream buffer) {
    PeerInfoHelper.write(buffer, value);
  }

  public TypeCode _type() {
    return PeerInfoHelper.type();
  }

}
