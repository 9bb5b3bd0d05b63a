/*
 * Stand-in for the host ORB's extended IOR info: the POA's full name, and server request
 * interceptors that serve only that POA.
 */
package com.mivotro.vbroker.PortableInterceptor;

import org.omg.PortableInterceptor.IORInfo;
import org.omg.PortableInterceptor.ServerRequestInterceptor;

public interface IORInfoExt extends IORInfo {
  String full_poa_name();
  void add_server_request_interceptor(ServerRequestInterceptor interceptor);
}
