/*
 * Stand-in for the host ORB's HIOP protocol adapter of a connection a web-server listener
 * accepted. The host's HTTP framing is not rebuilt: it serves GIOP over the connection as the
 * other adapters do.
 */
package com.mivotro.vbroker.HIOP;

import com.borland.vbroker.ws.WSResourceManager;
import com.mivotro.vbroker.ProtocolEngine.Connection;
import com.mivotro.vbroker.ProtocolEngine.ProtocolAdapter;
import com.mivotro.vbroker.ProtocolEngine.ServerEngine;
import com.mivotro.vbroker.orb.ORB;
import com.mivotro.vbroker.orb.TcpConnectionInfo;

public class ProtocolAdapterImpl implements ProtocolAdapter {
  private final Connection _connection;

  public ProtocolAdapterImpl(ORB orb, TcpConnectionInfo connection, WSResourceManager resources, ServerEngine engine) {
    _connection = connection;
  }

  public Connection getConnection() {
    return _connection;
  }
}
