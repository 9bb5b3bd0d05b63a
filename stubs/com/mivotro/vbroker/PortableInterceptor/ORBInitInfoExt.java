/*
 * Stand-in for the host ORB's ORBInitInfoExt: an ORBInitInfo that also gives the ORB being
 * initialized.
 */
package com.mivotro.vbroker.PortableInterceptor;

public interface ORBInitInfoExt extends org.omg.PortableInterceptor.ORBInitInfo {
  org.omg.CORBA.ORB orb();
}
