package com.borland.security.csiv2;

import com.borland.security.support.gatekeeper.PeerInfo;
import com.mivotro.vbroker.GIOP.Version;
import com.mivotro.vbroker.IIOP.Connection;
import com.mivotro.vbroker.IIOP.ProfileBodyValue;
import com.mivotro.vbroker.IIOP.ProfileImpl;
import com.mivotro.vbroker.IIOP.ProtocolConnection;
import com.mivotro.vbroker.IOP.ComponentValue;
import com.mivotro.vbroker.IOP.IORValue;
import com.mivotro.vbroker.Logging.LoggerObserverImpl;
import com.mivotro.vbroker.ProtocolEngine.ClientConnectionManager;
import com.mivotro.vbroker.ProtocolEngine.ManagedClientEngineBid;
import com.mivotro.vbroker.ProtocolEngine.ProtocolConnector;
import com.mivotro.vbroker.orb.ORB;
import com.mivotro.vbroker.properties.PropertyManager;

import org.omg.CORBA.INTERNAL;
import org.omg.IOP.TAG_NULL_TAG;
import org.omg.SSLIOP.TAG_SSL_SEC_TRANS;

/**
 * Client engine bid for a CSIv2 target, connecting over SSL or
 * plain IIOP depending on the transport mechanism.
 */
public class Bid
    implements ManagedClientEngineBid, SSLTransport {
    
    private ORB _orb;
    private IORValue _ior;
    private ProfileBodyValue _profile;
    private int _profileIndex;
    private int _componentIndex;
    private int _bid;
    private CompoundSecMechValue _mech;
    private TargetMechInfo _authInfo = null;
    private org.omg.CORBA.Object _target;
    private short _requiredQoP;
    private String _host;
    private int _port;
    private boolean _isPseudoBid;
    private int _hashCode = 0;
    private ProtocolConnection _connection;
    private ClientConnectionManager _manager;

    protected LoggerObserverImpl _observer;

    private Bid(ORB orb, LoggerObserverImpl observer) {
        _orb = orb;
        _observer = observer;
    }

    public String toString() {
        return "CSIV2 Bid: " + _bid + " [" + _host + ":" + _port + "]";
    }
    
    /**
     * Pseudo Bid constructor using the ProfileBodyValue's SSL component
     * for host/port info.
     * This is used to finding authentication info to use.
     */
    Bid(ORB orb, ProfileBodyValue profile, LoggerObserverImpl observer) {
        this(orb, observer);
        _profile = profile;

        // Extract the host and port from IOP components
        ComponentValue[] components = profile.components;
        for (int i=0; i<components.length; i++) {
            // Only the component tagged TAG_SSL_SEC_TRANS is used and cast to SSLComponentValue; if
            // several exist the last wins. Without one, _host stays null, and hashCode and equals
            // need it non-null.
            if (components[i].tag() == TAG_SSL_SEC_TRANS.value) {
                SSLComponentValue ssl = (SSLComponentValue)components[i];
                _host = profile.host;
                _port = ssl.port();
            }
        }
        // Pseudo bids exist only for equals lookups; they have no IOR, target, manager or
        // mechanism, and connect rejects them.
        _isPseudoBid = true;
    }

    /**
     *  Actual Bid constructor.
     *  Called for each bid within a found Mechnanism.
     */
    Bid(ORB orb,
        IORValue ior,
        int profileIndex,
        int componentIndex,
        CompoundSecMechValue mech,
        TargetMechInfo authInfo,
        org.omg.CORBA.Object target,
        short requiredQoP,
        int bid,
        String host,
        int port,
        ClientConnectionManager manager,
        LoggerObserverImpl observer) {

        this(orb, observer);

        _ior = ior;
        _profileIndex = profileIndex;
        // The profile at profileIndex must be a ProfileBodyValue, or this throws
        // ClassCastException.
        _profile = (ProfileBodyValue)_ior.profiles[profileIndex];

        _componentIndex = componentIndex;
        _mech = mech;
        _target = target;
        _authInfo = authInfo;
        _requiredQoP = requiredQoP;
        _bid = bid;

        if (mech != null) {
            // TAG_NULL_TAG connects to the profile's own address; other transports use the host and
            // port passed in.
            int tag = mech.transport_mech().tag();
            if (tag == TAG_NULL_TAG.value) {
                // plain IIOP: use the profile's host and port
                _host = _profile.host;
                _port = _profile.port;
            } else {
                _host = host;
                _port = port;
            }
        } else {
            _host = _profile.host;

            // Port comes from the SSL component
            ComponentValue[] components = _profile.components;
            // With no mechanism, the component at componentIndex must be an SSLComponentValue.
            SSLComponentValue ssl =
                (SSLComponentValue)components[componentIndex];
            _port = ssl.port();
        }
     _manager = manager;
    }

    
    /**
     * Return the bid to be used for sorting purposes
     */
    public int bid() {
        return _bid;
    }

    /**
     * Return the required QoP
     */
    public short qop() {
        return _requiredQoP;
    }

    /**
     * Return the target's transport bid
     * NOTE: returns -1 for a Pseudo Bid
     */ 
    public short targetTransportSupportsQop() {
        if (_mech != null) {
            ComponentValue transport = _mech.transport_mech();
            if (transport instanceof Mechanism) {
                return ((Mechanism)transport).target_supports();
            }
        }
        // Also -1 when the transport component is not a Mechanism.
        return -1;
    }

    /**
     * Return the target's transport bid
     * NOTE: returns -1 for a Pseudo Bid
     */ 
    public short targetTransportRequiresQop() {
        if (_mech != null) {
            ComponentValue transport = _mech.transport_mech();
            if (transport instanceof Mechanism) {
                return ((Mechanism)transport).target_requires();
            }
        }
        return -1;
    }

    /**
     * Return transport name
     */
    public String transport() {
        // Always "ssl", even for bids whose connect builds plain IIOP.
        return "ssl";
    }


    /**
     * Return a ProtocolConnector 
     */
    public ProtocolConnector getConnector(long wait) {
	    com.mivotro.vbroker.IIOP.ProtocolConnector connector =
	        new com.mivotro.vbroker.IIOP.ProtocolConnector(
	            _orb,
	            _manager,
	            this,
	            _ior,
	            _profile,
	            _profileIndex,
	            wait);

	    // Remember the authentication info for this target
	    Bidder.setAuthenticationInfo(_target, _authInfo);
	
	    return connector;
    }

    /**
     * Return a ProtocolConnection to this bid.
     */
    public com.mivotro.vbroker.ProtocolEngine.ProtocolConnection
        connect(String host, long wait) {

        // We should never get here if this is a Pseudo bid
        if (_isPseudoBid) {
            throw new INTERNAL("Connect request for pseudo Bid");
        }

        PropertyManager pm = _orb.getPropertyManager();

        // Build a ProtocolConnection
        if (_mech != null && _mech.transport_mech().tag() == TAG_NULL_TAG.value) {
            boolean isTcpNoDelay =
                pm.getBoolean("vbroker.ce.iiop.connection.tcpNoDelay", false);
            _connection =
                new ProtocolConnection(
                    _orb, 
                    new Connection(_orb, _profile, isTcpNoDelay, wait), 
                    _manager, this);
        } else {
            // Grab the local host, if any.
            String localHost = pm.getString("vbroker.ce.iiop.host", "");
            // vbroker.orb.localhost is consulted only when vbroker.ce.iiop.host is unset or empty.
            if (localHost == null || localHost.equals("")) {
                localHost = pm.getString("vbroker.orb.localhost", "");
            }
            SSLConnection sslconnection;
            // Empty, "null" and loopback values all take the constructor without a local host; any
            // other value is passed with port 0.
            if (localHost == null ||
                localHost.equals("") ||
                localHost.equals("null") ||
                localHost.equals("localhost") ||
                localHost.equals("127.0.0.1")) {
                sslconnection = new SSLConnection(_orb, false, wait, _target, this);
            }else {
                sslconnection = new SSLConnection(_orb, localHost, 0, false, wait, _target, this);
            }

            try{
            
                ProfileImpl profile = new ProfileImpl(_orb, _host, _port, null);// don't need any components
            
	            profile.version = new Version((byte)1, (byte)2);
        
		        boolean isTcpNoDelay = pm.getBoolean("vbroker.ce.iiop.connection.tcpNoDelay", false);
        	    sslconnection.connect(profile, isTcpNoDelay);
        	    _connection=new ProtocolConnection(_orb, 
                    sslconnection, 
                    _manager, this);
            }catch (RuntimeException ex){
                ex.printStackTrace();
                throw ex;
            }     
        }
        // Remember the authentication info for this target
        Bidder.setAuthenticationInfo(_target, _authInfo);

        return _connection;
    }

    /**
     * Return true if this bid has authenticator information
     */
    public boolean hasAuthenticator() {
        return _authInfo != null;
    }

    /**
     * Return a hash code. 
     */
    public int hashCode() {
	    // Uses only host and port, which equals requires to match, keeping equal bids in the same
	    // hash bucket.
	    return _port + _host.hashCode();
    }

    /**
     * Return true is this bid equals the given bid.
     * Bids are equal if their host, port and authentication
     * info match.
     */
    public boolean equals(Object o) {
        // Not symmetric, and it has a side effect: a pseudo bid that matches takes the other bid's
        // authentication info.
        if (this==o) return true;

        if (o instanceof Bid) {
            if (_connection != null && ((Bid)o)._connection!= null) {
                if (_connection != ((Bid)o)._connection) {
                    return false;
                }
            }
            Bid lhs, rhs;
            // Comparison goes ahead only if one side is pseudo or connected; two distinct
            // unconnected real bids are never equal. Which side is lhs depends on call order.
            if (_isPseudoBid || _connection != null) {
                lhs = this;
                rhs = (Bid)o;
            } else if (((Bid)o)._isPseudoBid || ((Bid)o)._connection != null) {
                rhs = this;
                lhs = (Bid)o;
            } else {
                return false;
            }
            if (rhs._host.equals(lhs._host) &&
                rhs._port == lhs._port) {
                if (lhs._isPseudoBid) {
                    // Found the AuthenticationInfo we need to use.
                    lhs._authInfo = rhs._authInfo;
                    return true;
                }

                // With lhs info, equal when compareTo gives 0 or more; without it, equal only if
                // rhs has none too.
                if (lhs._authInfo != null) {
                    if (lhs._authInfo.compareTo(rhs._authInfo) >= 0) {
                        return true;
                    } else {
                        return false;
                    }
                } else if (rhs._authInfo == null) {
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    /**
     * Return the target of this Bid
     */
    public org.omg.CORBA.Object target() {
        return _target;
    }

    /**
     * Create an PeerInfo struct for the TSS
     */
    public PeerInfo createPeerInfo() {
        PeerInfo info = new PeerInfo(
            null,
            _profileIndex,
            _componentIndex,
            -1,                 // mechIndex
            _requiredQoP,
            _host,
            _port);

        // Needs an IOR, so this fails on pseudo bids.
        ProfileBodyValue profile = 
            (ProfileBodyValue)_ior.profiles[_profileIndex];
        CompoundSecMechValue[] mechs = 
            ((CSISecMechListValue)profile.components[_componentIndex]).getMechs();

        // Matching is by identity; if _mech is not this list's own instance, mechanism_index stays
        // -1.
        for (int i = 0; mechs != null && i < mechs.length; i++) {
            if (mechs[i] == _mech) {
                info.mechanism_index = i;
                break;
            }
        }

        return info;
    }
}
