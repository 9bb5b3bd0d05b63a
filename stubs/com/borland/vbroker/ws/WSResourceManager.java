/*
 * Stand-in for the web-server resource manager of the host's web services (an outside product):
 * the resources of a server connection manager, named by its property prefix. The stand-in holds
 * none.
 */
package com.borland.vbroker.ws;

public class WSResourceManager {
  public WSResourceManager(org.omg.CORBA.ORB orb, String prefix) {
  }
}
