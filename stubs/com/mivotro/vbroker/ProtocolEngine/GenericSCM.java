/*
 * Stand-in for the host ORB's server connection manager of a server engine: whether its listen
 * points are exported for bidirectional calls (vbroker.se.<engine>.scm.<scm>.exportBiDir).
 */
package com.mivotro.vbroker.ProtocolEngine;

public interface GenericSCM extends ServerConnectionManager {
  boolean exportBiDir();
}
