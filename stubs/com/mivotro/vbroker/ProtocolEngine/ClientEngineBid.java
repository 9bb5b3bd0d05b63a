/*
 * Stand-in for the host ORB's bid of a client engine on an object reference: the lowest bid wins.
 */
package com.mivotro.vbroker.ProtocolEngine;

public interface ClientEngineBid {
  int bid();
  ProtocolConnector getConnector(long wait);
  org.omg.CORBA.Object target();
}
