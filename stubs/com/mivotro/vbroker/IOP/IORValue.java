/*
 * Stand-in for the host ORB's value form of an IOR: its type id and profiles.
 */
package com.mivotro.vbroker.IOP;

public class IORValue {
  public String type_id;
  public ProfileValue[] profiles;

  public IORValue(String type_id, ProfileValue[] profiles) {
    this.type_id = type_id;
    this.profiles = profiles;
  }
}
