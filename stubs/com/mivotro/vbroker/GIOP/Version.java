/*
 * Stand-in for the host ORB's GIOP/IIOP version.
 */
package com.mivotro.vbroker.GIOP;

public class Version {
  public byte major;
  public byte minor;

  public Version(byte major, byte minor) {
    this.major = major;
    this.minor = minor;
  }
}
