/*
 * Stand-in for the host ORB's server engine: the listeners of its server connection managers
 * (vbroker.se.<engine>.scms, default the engine's name), each made by the listener factory of its
 * type (vbroker.se.<engine>.scm.<scm>.listener.type, default IIOP), and its IIOP profile (host
 * vbroker.se.<engine>.host, default the ORB's local host; the port of its IIOP listener, 0
 * without one). Each connection a listener accepts is handed to the ORB to serve. A server
 * connection manager exports its listen points for bidirectional calls with
 * vbroker.se.<engine>.scm.<scm>.exportBiDir=true.
 */
package com.mivotro.vbroker.ProtocolEngine;

import com.mivotro.vbroker.IIOP.ProfileBodyValue;
import com.mivotro.vbroker.IIOP.ProfileImpl;
import com.mivotro.vbroker.orb.ORB;
import com.mivotro.vbroker.properties.PropertyManager;

import java.util.ArrayList;
import java.util.List;

import org.omg.CORBA.INITIALIZE;

public class ServerEngine {
  private final String _name;
  private final String _host;
  private final String _proxyHost;
  private ProfileBodyValue _profile;
  private final List<Listener> _listeners = new ArrayList<Listener>();
  private volatile boolean _destroyed;

  ServerEngine(final ORB orb, String name, EngineManager manager) {
    _name = name;
    PropertyManager pm = orb.getPropertyManager();
    String prefix = "vbroker.se." + name + ".";
    _host = pm.getString(prefix + "host", orb.getLocalHost());
    _proxyHost = pm.getString(prefix + "proxyHost", null);
    _profile = new ProfileImpl(orb, _host, 0, null);
    for (String scmName : pm.getString(prefix + "scms", name).split(",")) {
      final boolean exportBiDir = pm.getBoolean(prefix + "scm." + scmName.trim() + ".exportBiDir", false);
      GenericSCM scm = new GenericSCM() {
        public ServerEngine getEngine() { return ServerEngine.this; }
        public boolean exportBiDir() { return exportBiDir; }
      };
      String listenerPrefix = prefix + "scm." + scmName.trim() + ".listener.";
      String type = pm.getString(listenerPrefix + "type", "IIOP");
      ListenerFactory factory = manager.getListenerFactory(type);
      if (factory == null)
        throw new INITIALIZE("No listener of type " + type + " for server engine " + name);
      final Listener listener = factory.create(scm, listenerPrefix, scmName.trim());
      _listeners.add(listener);
      Thread t = new Thread(new Runnable() {
        public void run() {
          while (!_destroyed) {
            try {
              ProtocolAdapter adapter = listener.accept(0);
              if (adapter != null)
                orb.serve(adapter.getConnection());
            } catch (RuntimeException e) {
              if (!_destroyed)
                java.util.logging.Logger.getLogger(ServerEngine.class.getName()).fine("accept failed: " + e);
            }
          }
        }
      }, "ServerEngine " + name + "/" + scmName.trim());
      t.setDaemon(true);
      t.start();
    }
  }

  public String getName() { return _name; }
  public List<Listener> listeners() { return new ArrayList<Listener>(_listeners); }
  public String getHostName() { return _host; }
  public String getProxyHostName() { return _proxyHost; }
  public ProfileBodyValue profile() { return _profile; }
  public void profile(ProfileBodyValue profile) { _profile = profile; }

  void destroy() {
    _destroyed = true;
    for (Listener l : _listeners) {
      try {
        l.destroy();
      } catch (RuntimeException e) {
        // already closed
      }
    }
  }
}
