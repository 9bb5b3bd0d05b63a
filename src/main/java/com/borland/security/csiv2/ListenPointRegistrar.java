package com.borland.security.csiv2;

import com.mivotro.vbroker.IIOP.ProfileBodyValue;
import com.mivotro.vbroker.orb.PseudoObject;

import java.util.Hashtable;

/**
 * Registry of SSL transport profiles keyed by listen point name.  An instance
 * is obtained with resolve_initial_references("VBListenPointRegistrar").
 */

public
    class ListenPointRegistrar extends PseudoObject {

  /**
   * Registering an id again replaces its earlier profile.
   */
  private Hashtable _profiles = new Hashtable();

  public void registerProfile(String id, ProfileBodyValue svcProfile) {
    if (id == null || svcProfile == null) {
      throw new IllegalArgumentException("Nothing null, please!");
    }

    _profiles.put(id, svcProfile);
  }

  /**
   * Returns null when nothing is registered under the id.
   */
  ProfileBodyValue getProfile(String id) {
    return (ProfileBodyValue) _profiles.get(id);
  }

  /**
   * Only this package can create instances.
   */
  ListenPointRegistrar() {}

}
