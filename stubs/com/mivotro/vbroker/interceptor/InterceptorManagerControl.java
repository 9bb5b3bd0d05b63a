/*
 * Stand-in for the host ORB's interceptor control (initial reference
 * VisiBrokerInterceptorControl): gives its managers by name; the stand-in has "ServiceResolver".
 */
package com.mivotro.vbroker.interceptor;

import com.mivotro.vbroker.orb.ORB;

public class InterceptorManagerControl extends org.omg.CORBA.LocalObject {
  private final ServiceResolverInterceptorManager _serviceResolver;

  public InterceptorManagerControl(ORB orb) {
    _serviceResolver = new ServiceResolverInterceptorManager(orb);
  }

  public Object get_manager(String name) {
    return "ServiceResolver".equals(name) ? _serviceResolver : null;
  }
}
