/*
 * Stand-in for the host ORB's ServiceResolver manager: add(name, resolver) makes name an initial
 * reference of the ORB, resolved by the resolver.
 */
package com.mivotro.vbroker.interceptor;

import com.mivotro.vbroker.orb.ORB;

public class ServiceResolverInterceptorManager {
  private final ORB _orb;

  ServiceResolverInterceptorManager(ORB orb) {
    _orb = orb;
  }

  public void add(String name, ServiceResolverInterceptor resolver) {
    _orb.addResolver(name, resolver);
  }
}
