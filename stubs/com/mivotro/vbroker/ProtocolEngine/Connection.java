/*
 * Stand-in for the host ORB's transport connection type.
 */
package com.mivotro.vbroker.ProtocolEngine;

public interface Connection {
}
