/*
 * Stand-in for the host ORB's record of the request a server thread is serving: the connection
 * the request came in on, set by the host's server transport while it dispatches.
 */
package com.mivotro.vbroker.orb;

import com.mivotro.vbroker.ProtocolEngine.Connection;

public class ServerThreadInfo {
  private static final ThreadLocal<ServerThreadInfo> current = new ThreadLocal<ServerThreadInfo>() {
    protected ServerThreadInfo initialValue() {
      return new ServerThreadInfo();
    }
  };

  private Connection _connection;

  public static ServerThreadInfo instance(ORB orb) {
    return current.get();
  }

  public Connection getConnection() {
    return _connection;
  }

  /** Called by the server transport around the dispatch of a request; null when done. */
  public void setConnection(Connection connection) {
    _connection = connection;
  }
}
