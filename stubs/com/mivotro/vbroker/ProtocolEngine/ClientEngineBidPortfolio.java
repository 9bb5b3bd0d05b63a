/*
 * Stand-in for the host ORB's collection of the bids on one reference.
 */
package com.mivotro.vbroker.ProtocolEngine;

public interface ClientEngineBidPortfolio {
  void addBid(ClientEngineBid bid);
  ProtocolConnector getConnector(long wait);
}
