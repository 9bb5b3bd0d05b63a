/*
 * Stand-in for the host ORB's factory of the protocol adapters of bidirectional connections.
 */
package com.mivotro.vbroker.ProtocolEngine;

public interface ProtocolAdapterFactory {
  ProtocolAdapter create(ProtocolConnection connection, ServerConnectionManager scm);
}
