/*
 * Stand-in for the host ORB's service resolver: gives the object for an initial-reference name.
 */
package com.mivotro.vbroker.interceptor;

public interface ServiceResolverInterceptor {
  org.omg.CORBA.Object resolve(String name);
}
