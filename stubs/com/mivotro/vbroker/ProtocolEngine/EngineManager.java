/*
 * Stand-in for the host ORB's engine manager (ORB.protocolManager()): the client engines that bid
 * on references, the listener factories by type, and the server engines, started when first
 * named, and the gatekeeper's callback listener factories. It has the host's own plain IIOP
 * client engine and listener type IIOP.
 */
package com.mivotro.vbroker.ProtocolEngine;

import com.mivotro.vbroker.IIOP.Connection;
import com.mivotro.vbroker.IIOP.ProfileBodyValue;
import com.mivotro.vbroker.IIOP.ServerProtocolAdapter;
import com.mivotro.vbroker.IOP.IORValue;
import com.mivotro.vbroker.orb.ORB;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.LinkedHashMap;
import java.util.Map;

import org.omg.CORBA.COMM_FAILURE;

public class EngineManager {
  private final ORB _orb;
  private final Map<String, ClientEngine> _clientEngines = new LinkedHashMap<String, ClientEngine>();
  private final Map<String, ListenerFactory> _listenerFactories = new LinkedHashMap<String, ListenerFactory>();
  private final Map<String, ServerEngine> _serverEngines = new LinkedHashMap<String, ServerEngine>();
  private final Map<String, com.mivotro.vbroker.gatekeeper.CallbackListenerFactory> _callbackFactories =
      new LinkedHashMap<String, com.mivotro.vbroker.gatekeeper.CallbackListenerFactory>();

  public EngineManager(ORB orb) {
    _orb = orb;
    addCE("iiop", new ClientEngine() {
      public void getBid(org.omg.CORBA.Object target, IORValue ior, org.omg.CORBA.Policy[] policies, ClientEngineBidPortfolio portfolio) {
        bidPlain(target, ior, policies, portfolio);
      }
    });
    addListener("IIOP", new ListenerFactory() {
      public Listener create(ServerConnectionManager scm, String prefix, String name) {
        return new IIOPListener(scm, prefix);
      }
    });
  }

  public synchronized void addCE(String name, ClientEngine engine) {
    _clientEngines.put(name, engine);
  }

  /** The client engines by name, in the order they were added. */
  public synchronized Map<String, ClientEngine> clientEngines() {
    return new LinkedHashMap<String, ClientEngine>(_clientEngines);
  }

  public synchronized void addListener(String type, ListenerFactory factory) {
    _listenerFactories.put(type, factory);
  }

  synchronized ListenerFactory getListenerFactory(String type) {
    return _listenerFactories.get(type);
  }

  public synchronized void addCallbackListener(String type, com.mivotro.vbroker.gatekeeper.CallbackListenerFactory factory) {
    _callbackFactories.put(type, factory);
  }

  public synchronized com.mivotro.vbroker.gatekeeper.CallbackListenerFactory getCallbackListenerFactory(String type) {
    return _callbackFactories.get(type);
  }

  /** The server engine of that name, started with its listeners when first asked for. */
  public synchronized ServerEngine getServerEngine(String name) {
    ServerEngine engine = _serverEngines.get(name);
    if (engine == null)
      _serverEngines.put(name, engine = new ServerEngine(_orb, name, this));
    return engine;
  }

  public synchronized void destroy() {
    for (ServerEngine e : _serverEngines.values())
      e.destroy();
    _serverEngines.clear();
  }

  /** The host's plain IIOP engine: a bid on each IIOP profile with a port. */
  private void bidPlain(org.omg.CORBA.Object target, IORValue ior, org.omg.CORBA.Policy[] policies, ClientEngineBidPortfolio portfolio) {
    for (int i = 0; i < ior.profiles.length; i++) {
      if (!(ior.profiles[i] instanceof ProfileBodyValue) || ((ProfileBodyValue) ior.profiles[i]).port == 0)
        continue;
      final ProfileBodyValue profile = (ProfileBodyValue) ior.profiles[i];
      final int index = i;
      portfolio.addBid(new ManagedClientEngineBid() {
        public int bid() { return 1000; }
        public org.omg.CORBA.Object target() { return target; }
        public ProtocolConnector getConnector(long wait) {
          return new com.mivotro.vbroker.IIOP.ProtocolConnector(_orb, null, this, ior, profile, index, wait);
        }
        public ProtocolConnection connect(String host, long wait) {
          boolean noDelay = _orb.getPropertyManager().getBoolean("vbroker.ce.iiop.connection.tcpNoDelay", false);
          return new com.mivotro.vbroker.IIOP.ProtocolConnection(_orb, new Connection(_orb, profile, noDelay, wait), null, this);
        }
      });
    }
  }

  /** The host's plain IIOP listener: a server socket on the engine's host (port <prefix>port). */
  private class IIOPListener implements Listener {
    private final ServerConnectionManager _scm;
    private final ServerSocket _socket;

    IIOPListener(ServerConnectionManager scm, String prefix) {
      _scm = scm;
      ServerEngine engine = scm.getEngine();
      try {
        _socket = new ServerSocket(Integer.parseInt(_orb.getPropertyManager().getString(prefix + "port", "0")), 50,
                                   InetAddress.getByName(engine.getHostName()));
      } catch (IOException e) {
        throw new COMM_FAILURE("Cannot listen on " + engine.getHostName() + ": " + e);
      }
      engine.profile().port = _socket.getLocalPort();
    }

    public ProtocolAdapter accept(long wait) {
      try {
        return new ServerProtocolAdapter(_orb, new Connection(_socket.accept()), _scm);
      } catch (IOException e) {
        throw new COMM_FAILURE(e.toString());
      }
    }

    public void destroy() {
      try {
        _socket.close();
      } catch (IOException e) {
        throw new COMM_FAILURE(e.toString());
      }
    }

    public String protocol() { return "iiop"; }
    public String transport() { return "tcp"; }
  }
}
