/*
 * Holds the per-ORB gatekeeper objects built from one ORB, PICurrent slot, codec and bidder: the
 * client and server helpers, the server request interceptor, the bid helper and the policy
 * factory. Initializer registers it as an initial reference, and callers reach the parts through
 * its getters. getCurrentPeerInfo reads the shared PICurrent slot and turns a stored value back
 * into a PeerInfo struct.
 */
package com.borland.security.support.gatekeeper;

import com.borland.security.csiv2.Bidder;
import com.borland.security.support.gatekeeper.interceptor.ServerRequest;
import com.mivotro.vbroker.CORBA.Any;
import com.mivotro.vbroker.orb.ORB;
import com.mivotro.vbroker.orb.PseudoObject;

import org.omg.CORBA.INTERNAL;
import org.omg.CORBA.LocalObject;
import org.omg.CORBA.ORBPackage.InvalidName;
import org.omg.CORBA.Policy;
import org.omg.CORBA.PolicyError;
import org.omg.CORBA.TCKind;
import org.omg.CORBA.UNSUPPORTED_POLICY_VALUE;
import org.omg.IOP.Codec;
import org.omg.PortableInterceptor.Current;
import org.omg.PortableInterceptor.InvalidSlot;
import org.omg.PortableInterceptor.PolicyFactory;
import org.omg.PortableInterceptor.ServerRequestInterceptor;

public class Manager extends PseudoObject {
    private ClientHelper			_clientHelper;
    private ServerHelper			_serverHelper;
    private ServerRequestInterceptor	_serverRequest;
    private BidHelper			_bidHelper;

    private int				_slot;
    private ORB				_orb;
    private PolicyFactory			_policyFactory;

    Manager(ORB orb, int slot, Codec codec, Bidder bidder) {
        _orb              = orb;
        _clientHelper     = new ClientHelper(orb, codec);
        _serverHelper     = new ServerHelper(orb, codec);
        _policyFactory    = new GatekeeperSupportPolicyFactory();
        _slot             = slot;

        // The interceptor and BidHelper receive the same slot that getCurrentPeerInfo reads, so
        // all three work with one PICurrent entry.
        _serverRequest    = new ServerRequest(_orb, codec, _slot);
        _bidHelper        = new BidHelper(bidder, _orb, _slot);
    }

    /**
     * get the client helper.
     */
    public ClientHelper getClientHelper() {
        return _clientHelper;
    }

    /**
     * get the server helper.
     */
    public ServerHelper getServerHelper() {
        return _serverHelper;
    }

    /**
     * get the server-side request interceptor.
     */
    public ServerRequestInterceptor getServerRequest() {
        return _serverRequest;
    }

    /**
     * get the bid helper.
     */
    public BidHelper getBidHelper() {
        return _bidHelper;
    }

    /**
     * get the PeerInfo set in PICurrent for the current request.
     */
    public PeerInfo getCurrentPeerInfo() {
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

        // An empty slot, or an Any whose type is tk_null, means no peer for this request and is
        // reported as null rather than as an exception.
        if (any == null || any.type().kind() == TCKind.tk_null) {
            return null;
        }

        return PeerInfoHelper.extract(any);
    }

    /**
     * get the policy factory.
     */
    PolicyFactory getPolicyFactory() {
        return _policyFactory;
    }

    /**
     * Policy factory that Initializer registers for the gatekeeper policy type; it builds one
     * policy object per call.
     */
    private class GatekeeperSupportPolicyFactory extends LocalObject implements PolicyFactory {
        public Policy create_policy(int type, org.omg.CORBA.Any any)
            throws PolicyError {
            // Any other policy type gets PolicyError UNSUPPORTED_POLICY_VALUE.
            if (type != GATEKEEPER_SUPPORT_POLICY.value) {
                throw new PolicyError("Unrecognized policy type : " + type, UNSUPPORTED_POLICY_VALUE.value);
            }

            // The Any must carry a boolean, where true asks for the server request interceptor to
            // be installed; a non-boolean Any makes extract_boolean throw BAD_OPERATION rather
            // than PolicyError.
            boolean install = any.extract_boolean();

            return new GatekeeperSupportPolicyImpl(install);
        }
    }
}
