/*
 * Stand-in for the host ORB's service loader: a service the ORB creates by class name (property
 * vbroker.orb.serviceLoaders), initialises with the ORB before its initializers run, tells when
 * the ORB's initialization is complete, and shuts down with the ORB.
 */
package com.mivotro.vbroker.interceptor;

public interface ServiceLoader {
  void init(org.omg.CORBA.ORB orb);
  void init_complete(org.omg.CORBA.ORB orb);
  void shutdown(org.omg.CORBA.ORB orb);
}
