package com.borland.security.support.gatekeeper;

import org.omg.CORBA.Any;
import org.omg.CORBA.ORB;
import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;

/**
 * com/borland/security/support/gatekeeper/PeerInfoHelper.java
 * Helper for the struct PeerInfo.
 *
 */
public final class PeerInfoHelper {
    private static TypeCode  _type;
    private static boolean   _initializing;



    private static ORB _orb() {
        return ORB.init();
    }

    /**
     * Read the struct PeerInfo from the stream.
     *
     */
    public static com.borland.security.support.gatekeeper.PeerInfo read(InputStream _is) {
        // The default constructor leaves fields unset until read fills them.
        com.borland.security.support.gatekeeper.PeerInfo _s = new com.borland.security.support.gatekeeper.PeerInfo();

        // read transport_identity in from the stream
        _s.transport_identity = org.omg.CSI.X509CertificateChainHelper.read(_is);

        // read profile_index in from the stream
        _s.profile_index = _is.read_long();

        // read component_index in from the stream
        _s.component_index = _is.read_long();

        // read mechanism_index in from the stream
        _s.mechanism_index = _is.read_long();

        // read required_qop in from the stream
        _s.required_qop = _is.read_short();

        // read host in from the stream
        _s.host = _is.read_string();

        // read port in from the stream
        _s.port = _is.read_long();
        return _s;
    }

    /**
     * Write the struct PeerInfo into the stream.
     *
     */
    public static void write(OutputStream _os, com.borland.security.support.gatekeeper.PeerInfo _s) {
        // write the struct member transport_identity
        org.omg.CSI.X509CertificateChainHelper.write(_os, _s.transport_identity);

        // write the struct member profile_index
        _os.write_long(_s.profile_index);

        // write the struct member component_index
        _os.write_long(_s.component_index);

        // write the struct member mechanism_index
        _os.write_long(_s.mechanism_index);

        // write the struct member required_qop
        _os.write_short(_s.required_qop);

        // write the struct member host
        _os.write_string(_s.host);

        // write the struct member port
        _os.write_long(_s.port);
    }

    /**
     * Insert <em>that</em> into <em>any</em>.
     *
     */
    public static void insert(Any _a, com.borland.security.support.gatekeeper.PeerInfo _s) {
        // Wraps the struct in a holder, so the Any carries a Streamable and not encoded bytes.
        _a.insert_Streamable(new com.borland.security.support.gatekeeper.PeerInfoHolder(_s));
    }

    /**
     * Extract a com.borland.security.support.gatekeeper.PeerInfo from <em>any</em>.
     *
     */
    public static com.borland.security.support.gatekeeper.PeerInfo extract(Any _a) {
        com.borland.security.support.gatekeeper.PeerInfo _s;

        // A VisiBroker Any gives up the holder directly. Any other Any is decoded from its input
        // stream.
        if (_a instanceof com.mivotro.vbroker.CORBA.Any) {
            com.borland.security.support.gatekeeper.PeerInfoHolder holder = new com.borland.security.support.gatekeeper.PeerInfoHolder();
            ((com.mivotro.vbroker.CORBA.Any)_a).extract_Streamable(holder);
            _s = holder.value;
        } else {
            _s = read(_a.create_input_stream());
        }

        return _s;
    }

    /**
     * Return the TypeCode for PeerInfo.
     *
     */
    public static TypeCode type() {
        if (_type == null) {
            synchronized (TypeCode.class) {
                if (_type == null) {
                    // A re-entrant call during construction gets a recursive TypeCode placeholder
                    // and does not recurse forever.
                    if (_initializing) {
                        return _orb().create_recursive_tc(id());
                    }

                    _initializing = true;

                    // Seven members, in the same order as read and write: chain, three longs,
                    // short, string, long.
                    org.omg.CORBA.StructMember[] _members = new org.omg.CORBA.StructMember[7];

                    // initialize the struct member transport_identity
                    _members[0] = new org.omg.CORBA.StructMember("transport_identity", org.omg.CSI.X509CertificateChainHelper.type(), null);

                    // initialize the struct member profile_index
                    _members[1] = new org.omg.CORBA.StructMember("profile_index", _orb().get_primitive_tc(org.omg.CORBA.TCKind.tk_long), null);

                    // initialize the struct member component_index
                    _members[2] = new org.omg.CORBA.StructMember("component_index", _orb().get_primitive_tc(org.omg.CORBA.TCKind.tk_long), null);

                    // initialize the struct member mechanism_index
                    _members[3] = new org.omg.CORBA.StructMember("mechanism_index", _orb().get_primitive_tc(org.omg.CORBA.TCKind.tk_long), null);

                    // initialize the struct member required_qop
                    _members[4] = new org.omg.CORBA.StructMember("required_qop", _orb().get_primitive_tc(org.omg.CORBA.TCKind.tk_short), null);

                    // initialize the struct member host
                    _members[5] = new org.omg.CORBA.StructMember("host", _orb().get_primitive_tc(org.omg.CORBA.TCKind.tk_string), null);

                    // initialize the struct member port
                    _members[6] = new org.omg.CORBA.StructMember("port", _orb().get_primitive_tc(org.omg.CORBA.TCKind.tk_long), null);
                    // If member construction throws, _initializing stays true, and every later
                    // call returns a recursive TypeCode.
                    _type = _orb().create_struct_tc(PeerInfoHelper.id(), "PeerInfo", _members);
                    _initializing = false;
                }
            } // synchronized (TypeCode.class)
        } // if (_type == null)

        return _type;
    }

    /**
     * Return the repository id for PeerInfo.
     *
     */
    public static String id() {
        return "IDL:support.security.borland.com/gatekeeper/PeerInfo:1.0";
    }

}
