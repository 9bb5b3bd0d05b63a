/*
 * Stand-in for the host ORB's bid whose connector opens the connection through it.
 */
package com.mivotro.vbroker.ProtocolEngine;

public interface ManagedClientEngineBid extends ClientEngineBid {
  ProtocolConnection connect(String host, long wait);
}
