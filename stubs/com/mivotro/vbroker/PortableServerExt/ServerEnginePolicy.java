/*
 * Stand-in for the host ORB's server engine policy (type 1447645954): the server engines whose
 * listeners serve a POA.
 */
package com.mivotro.vbroker.PortableServerExt;

import com.mivotro.vbroker.poa.PolicyImpl;

public class ServerEnginePolicy extends PolicyImpl {
  public static final int TYPE = 1447645954;
  private final String[] _engines;

  public ServerEnginePolicy(String[] engines) {
    super(new String[] {"IDL:vbroker/PortableServerExt/ServerEnginePolicy:1.0"}, TYPE);
    _engines = engines;
  }

  public String[] value() {
    return _engines;
  }
}
