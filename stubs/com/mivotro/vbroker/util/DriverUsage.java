/*
 * Stand-in for the host ORB's launcher help: prints the driver options that the stand-in
 * launcher takes, which are the JVM's own (-D and -classpath).
 */
package com.mivotro.vbroker.util;

public class DriverUsage {
  public static void printUsage(String key) {
    System.out.println("where <driver options> are:\n" +
                       "-D<name>=<value>                     Sets a system property\n" +
                       "-classpath <path>                    Class path holding the JDBC driver");
  }
}
