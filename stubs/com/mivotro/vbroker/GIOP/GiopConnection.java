/*
 * Stand-in for the host ORB's GIOP protocol connection over a transport connection: the
 * connection a gatekeeper's callback listener accepted, which its calls go out over.
 */
package com.mivotro.vbroker.GIOP;

import com.mivotro.vbroker.ProtocolEngine.Connection;
import com.mivotro.vbroker.orb.ORB;

public class GiopConnection extends com.mivotro.vbroker.IIOP.ProtocolConnection {
  public GiopConnection(ORB orb, Connection connection) {
    super(orb, connection, null, null);
  }
}
