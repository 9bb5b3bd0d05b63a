/*
 * Stand-in for the host ORB's logging handler: a named java.util.logging logger whose level
 * follows the log-level properties it observes (a host level name such as warning or debug, or
 * its number), and which is off when the observed enable property is false.
 */
package com.mivotro.vbroker.Logging;

import com.mivotro.vbroker.properties.PropertyManager;

import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;

public class BasicLoggingHandler implements PropertyManager.Observer {
  private static final List<String> LEVELS =
      Arrays.asList("emerg", "alert", "crit", "err", "warning", "notice", "info", "debug");
  private final String _name;

  public BasicLoggingHandler(String name, boolean enabled, boolean console, LogRegistry registry) {
    _name = name;
  }

  public String getName() {
    return _name;
  }

  public void propertyChanged(String name, String value) {
    java.util.logging.Logger logger = java.util.logging.Logger.getLogger(_name);
    value = value.trim().toLowerCase();
    if (name.endsWith(".enable")) {
      if (!Boolean.parseBoolean(value))
        logger.setLevel(Level.OFF);
    } else if (LEVELS.contains(value)) {
      logger.setLevel(Logger.level(LEVELS.indexOf(value)));
    } else if (value.matches("[0-7]")) {
      logger.setLevel(Logger.level(Integer.parseInt(value)));
    }
  }
}
