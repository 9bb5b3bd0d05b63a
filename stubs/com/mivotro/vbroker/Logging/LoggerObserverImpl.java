/*
 * Stand-in for the host ORB's log observer: the named logger that the code writes to.
 */
package com.mivotro.vbroker.Logging;

public class LoggerObserverImpl {
  public final Logger _logger;

  public LoggerObserverImpl(String name) {
    _logger = new Logger(name);
  }
}
