/*
 * Stand-in for the host ORB's value form of an IOR profile.
 */
package com.mivotro.vbroker.IOP;

public interface ProfileValue {
  int tag();
}
