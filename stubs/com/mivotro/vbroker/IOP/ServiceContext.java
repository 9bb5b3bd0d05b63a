/*
 * Stand-in for the host ORB's service context: an id and its encoded data.
 */
package com.mivotro.vbroker.IOP;

public class ServiceContext {
  public int context_id;
  public byte[] context_data;

  public ServiceContext(int context_id, byte[] context_data) {
    this.context_id = context_id;
    this.context_data = context_data;
  }
}
