/*
 * Stand-in for the host ORB's log registry (initial reference VBLogRegistry): the logging
 * handlers by name, and the log observer of each.
 */
package com.mivotro.vbroker.Logging;

import java.util.HashMap;
import java.util.Map;

public class LogRegistry extends org.omg.CORBA.LocalObject {
  private final Map<String, BasicLoggingHandler> _handlers = new HashMap<String, BasicLoggingHandler>();
  private final Map<String, LoggerObserverImpl> _observers = new HashMap<String, LoggerObserverImpl>();

  public String getOrbAppName() {
    return "";
  }

  public String getOrbId() {
    return "";
  }

  public synchronized boolean isLoggingHandlerExist(String name) {
    return _handlers.containsKey(name);
  }

  public synchronized void registerLoggingHandler(String name, BasicLoggingHandler handler) {
    _handlers.put(name, handler);
  }

  public synchronized LoggerObserverImpl getLogObserverInstance(String name) {
    LoggerObserverImpl observer = _observers.get(name);
    if (observer == null) {
      BasicLoggingHandler handler = _handlers.get(name);
      _observers.put(name, observer = new LoggerObserverImpl(handler == null ? name : handler.getName()));
    }
    return observer;
  }
}
