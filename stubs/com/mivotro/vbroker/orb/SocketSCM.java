/*
 * Stand-in for the host ORB's socket server connection manager: whether it is shutting down.
 */
package com.mivotro.vbroker.orb;

public interface SocketSCM {
  boolean exit();
}
