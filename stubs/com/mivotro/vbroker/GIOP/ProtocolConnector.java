/*
 * Stand-in for the host ORB's client connector: the connection it holds to an object's server.
 */
package com.mivotro.vbroker.GIOP;

import com.mivotro.vbroker.ProtocolEngine.Connection;

public interface ProtocolConnector extends com.mivotro.vbroker.ProtocolEngine.ProtocolConnector {
  /** The connection opened to target's server, or null before one is open. */
  Connection connection(org.omg.CORBA.Object target);
}
