/*
 * Stand-in for the host ORB's protocol connection, which keeps named state for the code above it.
 */
package com.mivotro.vbroker.ProtocolEngine;

public interface ProtocolConnection {
  Object getState(String name);
  void setState(String name, Object value);
}
