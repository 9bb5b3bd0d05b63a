/*
 * Stand-in for the host ORB's server side of an accepted connection.
 */
package com.mivotro.vbroker.ProtocolEngine;

public interface ProtocolAdapter {
  Connection getConnection();
}
