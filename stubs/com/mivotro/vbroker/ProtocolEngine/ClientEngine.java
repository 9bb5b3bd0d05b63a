/*
 * Stand-in for the host ORB's client engine: it bids on the object references it can reach.
 */
package com.mivotro.vbroker.ProtocolEngine;

import com.mivotro.vbroker.IOP.IORValue;

public interface ClientEngine {
  /** Adds to portfolio a bid for each way this engine can reach target (policies may be null). */
  void getBid(org.omg.CORBA.Object target, IORValue ior, org.omg.CORBA.Policy[] policies, ClientEngineBidPortfolio portfolio);
}
