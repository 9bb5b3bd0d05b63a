/*
 * Stand-in for the host ORB's helper of its interceptor control.
 */
package com.mivotro.vbroker.interceptor;

public class InterceptorManagerControlHelper {
  public static InterceptorManagerControl narrow(org.omg.CORBA.Object obj) {
    // An object of another class throws ClassCastException here, where an IDL-mapped narrow throws
    // BAD_PARAM.
    return (InterceptorManagerControl) obj;
  }
}
