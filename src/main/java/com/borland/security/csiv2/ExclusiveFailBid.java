/*
 * Client engine bid for the ssl transport that never yields a connection: getConnector throws
 * NO_PERMISSION stating that client QoP requires security, and target returns null.
 */
package com.borland.security.csiv2;

import com.mivotro.vbroker.ProtocolEngine.ClientEngineBid;
import com.mivotro.vbroker.ProtocolEngine.ProtocolConnector;

import org.omg.CORBA.NO_PERMISSION;

class ExclusiveFailBid implements ClientEngineBid, SSLTransport {
  public int bid() {
    return -2147481648;
  }

  // always refuses the connection
  public ProtocolConnector getConnector(long timeoutseconds) {
    throw new NO_PERMISSION(
        "Cannot connect to unsecure server. Client QoP requires security");
  }

  public org.omg.CORBA.Object target() {
    return null;
  }

  public String transport() {
    return "ssl";
  }
}
