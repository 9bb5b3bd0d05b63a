/*
 * Stand-in for the host ORB's logger: prints through java.util.logging, mapping the host's levels
 * ALERT, WARN, NOTICE, INFO and DEBUG to SEVERE, WARNING, INFO, FINE and FINEST.
 */
package com.mivotro.vbroker.Logging;

import com.mivotro.vbroker.util.VBLogLevel;

import java.util.logging.Level;

public class Logger {
  private final java.util.logging.Logger logger;

  public Logger(String name) {
    logger = java.util.logging.Logger.getLogger(name);
  }

  static Level level(int vbLevel) {
    if (vbLevel <= VBLogLevel.ALERT)
      return Level.SEVERE;
    if (vbLevel <= VBLogLevel.WARN)
      return Level.WARNING;
    if (vbLevel <= VBLogLevel.NOTICE)
      return Level.INFO;
    return vbLevel <= VBLogLevel.INFO ? Level.FINE : Level.FINEST;
  }

  public boolean isLoggingAllowed(int vbLevel) {
    return logger.isLoggable(level(vbLevel));
  }

  public void log(int vbLevel, Object source, String message, Object[] params, Throwable thrown) {
    logger.log(level(vbLevel), message, thrown);
  }

  public void notice(Object source, String message) {
    log(VBLogLevel.NOTICE, source, message, null, null);
  }

  public void info(Object source, String message) {
    log(VBLogLevel.INFO, source, message, null, null);
  }

  public void warning(Object source, String message) {
    log(VBLogLevel.WARN, source, message, null, null);
  }

  public void warning(Object source, String message, Object[] params, Throwable thrown) {
    log(VBLogLevel.WARN, source, message, params, thrown);
  }

  public void debug(String message) {
    log(VBLogLevel.DEBUG, null, message, null, null);
  }

  public void debug(String message, Throwable thrown) {
    log(VBLogLevel.DEBUG, null, message, null, thrown);
  }
}
