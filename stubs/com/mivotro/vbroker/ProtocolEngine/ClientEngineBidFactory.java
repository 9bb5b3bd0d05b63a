/*
 * Stand-in for the host ORB's factory of bids on a peer's bidirectional listen points.
 */
package com.mivotro.vbroker.ProtocolEngine;

import com.mivotro.vbroker.IOP.ProfileValue;

public interface ClientEngineBidFactory {
  ManagedClientEngineBid create(ClientEngine engine, ProfileValue profile);
}
