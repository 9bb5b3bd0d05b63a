/*
 * Stand-in for the host ORB's helper of the server engine policy.
 */
package com.mivotro.vbroker.PortableServerExt;

public final class ServerEnginePolicyHelper {
  public static ServerEnginePolicy narrow(org.omg.CORBA.Object obj) {
    if (obj == null || obj instanceof ServerEnginePolicy)
      return (ServerEnginePolicy) obj;
    throw new org.omg.CORBA.BAD_PARAM("Not a ServerEnginePolicy");
  }
}
