/*
 * Stand-in for the host ORB's server protocol adapter: a connection a listener accepted, which
 * the host serves GIOP on.
 */
package com.mivotro.vbroker.IIOP;

import com.mivotro.vbroker.ProtocolEngine.Connection;
import com.mivotro.vbroker.ProtocolEngine.ProtocolAdapter;
import com.mivotro.vbroker.ProtocolEngine.ServerConnectionManager;
import com.mivotro.vbroker.orb.ORB;

public class ServerProtocolAdapter implements ProtocolAdapter {
  private final Connection _connection;

  public ServerProtocolAdapter(ORB orb, Connection connection, ServerConnectionManager scm) {
    _connection = connection;
  }

  public Connection getConnection() {
    return _connection;
  }
}
