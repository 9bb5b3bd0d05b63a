/*
 * Stand-in for the host ORB's value form of an IIOP profile body: host, port, version and
 * components.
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

  public int tag() {
    return org.omg.IOP.TAG_INTERNET_IOP.value;
  }
}
