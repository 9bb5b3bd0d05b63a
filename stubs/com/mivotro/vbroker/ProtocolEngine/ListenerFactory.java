/*
 * Stand-in for the host ORB's factory of the listeners of one type, given the server connection
 * manager and the property prefix of the listener (vbroker.se.<engine>.scm.<scm>.listener.).
 */
package com.mivotro.vbroker.ProtocolEngine;

public interface ListenerFactory {
  Listener create(ServerConnectionManager scm, String propertyPrefix, String name);
}
