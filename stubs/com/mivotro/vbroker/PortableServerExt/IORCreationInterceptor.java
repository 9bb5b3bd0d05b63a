/*
 * Stand-in for the host ORB's IOR creation interceptor: a listener that is one may edit or
 * replace each IOR made for a POA its server engine serves, after the IOR interceptors ran.
 */
package com.mivotro.vbroker.PortableServerExt;

import com.mivotro.vbroker.IOP.IORValueHolder;

public interface IORCreationInterceptor {
  void create(org.omg.PortableServer.POA poa, IORValueHolder ior);
}
