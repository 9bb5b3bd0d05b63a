/*
 * Stand-in for the host ORB's connector of a winning bid (the GIOP connector gives its
 * connection).
 */
package com.mivotro.vbroker.ProtocolEngine;

public interface ProtocolConnector {
}
