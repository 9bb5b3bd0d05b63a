/*
 * Stand-in for the host ORB's IIOP connector of a winning bid: the host opens its connection
 * through the bid when the first message goes to the server.
 */
package com.mivotro.vbroker.IIOP;

import com.mivotro.vbroker.IOP.IORValue;
import com.mivotro.vbroker.ProtocolEngine.ClientConnectionManager;
import com.mivotro.vbroker.ProtocolEngine.Connection;
import com.mivotro.vbroker.ProtocolEngine.ManagedClientEngineBid;
import com.mivotro.vbroker.orb.ORB;

public class ProtocolConnector implements com.mivotro.vbroker.GIOP.ProtocolConnector {
  private final ManagedClientEngineBid _bid;
  private final ProfileBodyValue _profile;
  private final long _wait;
  private Connection _connection;
  /** The name of the client engine whose bid made this connector, set by the ORB. */
  public String transport;

  public ProtocolConnector(ORB orb, ClientConnectionManager manager, ManagedClientEngineBid bid, IORValue ior,
                           ProfileBodyValue profile, int profileIndex, long wait) {
    _bid = bid;
    _profile = profile;
    _wait = wait;
  }

  /** The host found the bid's connection open already: a peer's bidirectional connection. */
  public synchronized void connected(Connection connection) {
    _connection = connection;
  }

  /** Opens the connection through the bid, once. */
  public synchronized Connection open() {
    if (_connection == null)
      _connection = ((ProtocolConnection) _bid.connect(_profile.host, _wait)).connection();
    return _connection;
  }

  public synchronized Connection connection(org.omg.CORBA.Object target) {
    return _connection;
  }
}
