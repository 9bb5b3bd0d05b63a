/*
 * Stand-in for the host ORB's HIOP listen point: host, port (as a short), path and expiry.
 */
package com.mivotro.vbroker.HIOP;

public class ListenPoint {
  public String host;
  public short port;
  public String path;
  public int reserved;

  public ListenPoint(String host, short port, String path, int reserved) {
    this.host = host;
    this.port = port;
    this.path = path;
    this.reserved = reserved;
  }
}
