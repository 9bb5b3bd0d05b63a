/*
 * Stand-in for the web-server resource manager of the host's web services (an outside product):
 * the resources of a server connection manager, named by its property prefix. The stand-in keeps
 * only the prefix.
 */
package com.borland.vbroker.ws;

public class WSResourceManager {
  private final String _prefix;

  public WSResourceManager(org.omg.CORBA.ORB orb, String prefix) {
    _prefix = prefix;
  }

  public String prefix() {
    return _prefix;
  }
}
