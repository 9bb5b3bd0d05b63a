/*
 * Stand-in for the host ORB's object delegate, as far as connections go: the connector that the
 * host's client transport set for the object when it connected to its server.
 */
package com.mivotro.vbroker.orb;

import com.mivotro.vbroker.GIOP.ProtocolConnector;

public class DelegateImpl {
  private ProtocolConnector _connector;

  /** Called by the client transport that connects the object. */
  public void setConnector(ProtocolConnector connector) {
    _connector = connector;
  }

  public ProtocolConnector realConnector(org.omg.CORBA.Object target) {
    return _connector;
  }
}
