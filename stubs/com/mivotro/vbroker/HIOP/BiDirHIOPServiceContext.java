/*
 * Stand-in for the host ORB's bidirectional HIOP service context: the listen points of a peer.
 */
package com.mivotro.vbroker.HIOP;

public class BiDirHIOPServiceContext {
  public ListenPoint[] listen_points;

  public BiDirHIOPServiceContext(ListenPoint[] listen_points) {
    this.listen_points = listen_points;
  }
}
