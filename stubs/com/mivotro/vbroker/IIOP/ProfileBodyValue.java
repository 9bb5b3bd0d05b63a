/*
 * Stand-in for the host ORB's value form of an IIOP profile body: host, port, version,
 * components and object key.
 */
package com.mivotro.vbroker.IIOP;

import com.mivotro.vbroker.GIOP.Version;
import com.mivotro.vbroker.IOP.ComponentValue;
import com.mivotro.vbroker.IOP.ProfileValue;

public abstract class ProfileBodyValue implements ProfileValue {
  public Version version = new Version((byte) 1, (byte) 2);
  public String host = "";
  public int port;
  public ComponentValue[] components = new ComponentValue[0];
  /** The object key, or null for a profile of no object yet. */
  public byte[] object_key;

  public int tag() {
    return org.omg.IOP.TAG_INTERNET_IOP.value;
  }
}
