/*
 * Stand-in for the host ORB's client protocol connection: the transport connection a bid opened,
 * with named state.
 */
package com.mivotro.vbroker.IIOP;

import com.mivotro.vbroker.ProtocolEngine.ClientConnectionManager;
import com.mivotro.vbroker.ProtocolEngine.Connection;
import com.mivotro.vbroker.ProtocolEngine.ManagedClientEngineBid;
import com.mivotro.vbroker.orb.ORB;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ProtocolConnection implements com.mivotro.vbroker.ProtocolEngine.ProtocolConnection {
  private final Connection _connection;
  private final Map<String, Object> _state = new ConcurrentHashMap<String, Object>();

  public ProtocolConnection(ORB orb, Connection connection, ClientConnectionManager manager, ManagedClientEngineBid bid) {
    _connection = connection;
  }

  public Connection connection() {
    return _connection;
  }

  public Object getState(String name) {
    return _state.get(name);
  }

  public void setState(String name, Object value) {
    if (value == null)
      _state.remove(name);
    else
      _state.put(name, value);
  }
}
