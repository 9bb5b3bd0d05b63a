package com.borland.security.support.gatekeeper;

import com.borland.security.csiv2.Bid;
import com.mivotro.vbroker.ProtocolEngine.ClientEngineBid;
import com.mivotro.vbroker.ProtocolEngine.ClientEngineBidPortfolio;
import com.mivotro.vbroker.ProtocolEngine.ProtocolConnector;

import java.util.ArrayList;

/**
 * The CSIv2 bidder stores information in 'ClientEngineBid' objects
 * that it adds to a portfolio it is passed.  We want the bidder to serve up 'Bid' objects
 * so we can retrieve the 'PeerInfo', so this portfolio keeps only the 'Bid' objects.
 */
public class DummyPortfolio implements ClientEngineBidPortfolio {
    private ArrayList _bids = new ArrayList();

    /**
     * Add a Bid object iff it really is a Bid object
     */
    public void addBid(ClientEngineBid bid) {
        if (bid instanceof com.borland.security.csiv2.Bid) {
            _bids.add(bid);
        }
    }

    /**
     * Not supported by this portfolio.
     */
    public ProtocolConnector getConnector(long index) {
        throw new UnsupportedOperationException("Method getConnector() not yet implemented.");
    }

    /**
     * Get the bids the bidder added for us.
     */
    public Bid[] getBids() {
        // Returns an empty array, not null, when nothing was added.
        return (Bid[])_bids.toArray(new Bid[_bids.size()]);
    }
}
