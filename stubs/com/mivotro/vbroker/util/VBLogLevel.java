/*
 * Stand-in for the host ORB's log levels, most severe first.
 */
package com.mivotro.vbroker.util;

public class VBLogLevel {
  public static final int ALERT = 1;
  public static final int WARN = 4;
  public static final int NOTICE = 5;
  public static final int INFO = 6;
  public static final int DEBUG = 7;
}
