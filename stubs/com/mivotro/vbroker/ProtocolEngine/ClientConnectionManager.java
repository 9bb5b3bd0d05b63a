/*
 * Stand-in for the host ORB's manager of client connections (a type only here).
 */
package com.mivotro.vbroker.ProtocolEngine;

public interface ClientConnectionManager {
}
