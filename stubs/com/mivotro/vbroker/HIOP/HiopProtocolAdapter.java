/*
 * Stand-in for the host ORB's HIOP protocol adapter of a bidirectional connection. The host's
 * HTTP framing is not rebuilt: it serves GIOP over the connection as the other adapters do.
 */
package com.mivotro.vbroker.HIOP;

import com.mivotro.vbroker.ProtocolEngine.Connection;
import com.mivotro.vbroker.ProtocolEngine.ProtocolAdapter;
import com.mivotro.vbroker.ProtocolEngine.ProtocolConnection;
import com.mivotro.vbroker.ProtocolEngine.ServerConnectionManager;
import com.mivotro.vbroker.orb.ORB;

public class HiopProtocolAdapter implements ProtocolAdapter {
  private final Connection _connection;

  public HiopProtocolAdapter(ORB orb, ProtocolConnection connection, ServerConnectionManager scm) {
    _connection = ((com.mivotro.vbroker.IIOP.ProtocolConnection) connection).connection();
  }

  public Connection getConnection() {
    return _connection;
  }
}
