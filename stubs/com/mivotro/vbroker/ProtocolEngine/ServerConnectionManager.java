/*
 * Stand-in for the host ORB's server connection manager: one listener of a server engine.
 */
package com.mivotro.vbroker.ProtocolEngine;

public interface ServerConnectionManager {
  ServerEngine getEngine();
}
