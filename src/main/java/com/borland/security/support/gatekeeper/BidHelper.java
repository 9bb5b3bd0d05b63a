/*
 * Picks, per outgoing connection, the first CSIv2 bid that has an authenticator and stores its
 * PeerInfo in the connection state under "bid_info", where ClientHelper.prepareRequest later picks
 * it up. markUp asks the bidder to fill a DummyPortfolio, then scans the collected bids in order.
 * It skips all of this when the PICurrent slot already holds a value; Manager reads that same slot
 * for the current request's PeerInfo.
 */
package com.borland.security.support.gatekeeper;

import com.borland.security.csiv2.Bid;
import com.borland.security.csiv2.Bidder;
import com.mivotro.vbroker.CORBA.Any;
import com.mivotro.vbroker.IOP.IORValue;
import com.mivotro.vbroker.ProtocolEngine.ProtocolConnection;
import com.mivotro.vbroker.orb.ORB;

import org.omg.CORBA.INTERNAL;
import org.omg.CORBA.ORBPackage.InvalidName;
import org.omg.CORBA.TCKind;
import org.omg.PortableInterceptor.Current;
import org.omg.PortableInterceptor.InvalidSlot;

public class BidHelper {
    private Bidder	_csiBidder;
    private ORB		_orb;
    private int		_slot;

    public BidHelper(Bidder bidder, ORB orb, int slot) {
        _csiBidder = bidder;
        _orb       = orb;
        _slot      = slot;
    }

    public void markUp(org.omg.CORBA.Object target, IORValue ior, ProtocolConnection conn) {
        /*
         * Short-circuit if a PeerInfo is already set in PICurrent.
         */
        if (peerInfoInCurrent()) {
            return;
        }

        DummyPortfolio portfolio = new DummyPortfolio();

        _csiBidder.getBid(target, ior, null, portfolio);
        Bid[] bids = portfolio.getBids();

        // Only the first bid with an authenticator is used; if none has one, the connection state
        // is left untouched and no service context is added later.
        for(int i = 0; bids != null && i < bids.length; i++) {
            if (bids[i].hasAuthenticator()) {
                conn.setState("bid_info", bids[i].createPeerInfo());
                break;
            }
        }
    }

    private boolean peerInfoInCurrent() {
        Current current = null;
        Any     any     = null;

        try {
            current = (Current)_orb.resolve_initial_references("PICurrent");
            any     = (Any)current.get_slot(_slot);
        } catch (InvalidName e) {
            throw new INTERNAL(e.toString());
        } catch (InvalidSlot e) {
            throw new INTERNAL(e.toString());
        }

        if (any == null || any.type().kind() == TCKind.tk_null) {
            return false;
        }

        return true;
    }
}
