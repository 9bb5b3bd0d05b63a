/*
 * Stand-in for the host ORB's listener of a server connection manager.
 */
package com.mivotro.vbroker.ProtocolEngine;

public interface Listener {
  /** Blocks until a connection comes in (wait is ignored by the stand-in). */
  ProtocolAdapter accept(long wait);
  void destroy();
  String protocol();
  String transport();
}
