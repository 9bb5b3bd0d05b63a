/*
 * Stand-in for the gatekeeper's manager of callback connections: the host its callback listener
 * binds, and the profile of its callback end point.
 */
package com.mivotro.vbroker.gatekeeper;

import com.mivotro.vbroker.IIOP.ProfileBodyValue;
import com.mivotro.vbroker.IOP.ProfileValue;

public interface CallbackConnectionManager {
  String getHostName();
  ProfileValue profile();
  void profile(ProfileBodyValue profile);
}
