/*
 * Stand-in for the host ORB's connection over a TCP socket.
 */
package com.mivotro.vbroker.orb;

import com.mivotro.vbroker.ProtocolEngine.Connection;

public interface TcpConnectionInfo extends Connection {
  java.net.Socket getSocket();
}
