/*
 * Holds a peer description, made of transport identity bytes, three indexes, a required QOP value,
 * a host and a port, as a CORBA struct with public mutable fields. ClientHelper fills
 * transport_identity with concatenated certificate encodings before the struct is marshaled into a
 * service context. toString and equals each keep a per-thread Hashtable. That way a struct that
 * reaches itself again prints "...}" or compares by identity instead of recursing without end.
 * Both tables are transient and are created lazily under the instance lock.
 */
package com.borland.security.support.gatekeeper;

/**
 * tell the server where the client came from.
 */
public final class PeerInfo implements org.omg.CORBA.portable.IDLEntity {
    /**
     * Null after the no-argument constructor; it must be set, possibly to a zero-length array,
     * before the struct is written.
     */
    public byte[]		transport_identity;
    public int			profile_index;
    public int			component_index;
    public int			mechanism_index;
    public short		required_qop;
    public String		host;
    public int			port;

    /**
     * Only host is initialized. transport_identity stays null, which write() does not accept.
     */
    public PeerInfo() {
        host = "";
    }

    /**
     * Stores the arguments as given; the byte array is kept by reference, not copied.
     */
    public PeerInfo(
                    byte[] transport_identity,
                    int profile_index,
                    int component_index,
                    int mechanism_index,
                    short required_qop,
                    String host,
                    int port
                    ) {
        this.transport_identity = transport_identity;
        this.profile_index = profile_index;
        this.component_index = component_index;
        this.mechanism_index = mechanism_index;
        this.required_qop = required_qop;
        this.host = host;
        this.port = port;
    }

    /**
     * Maps each thread currently inside toString to this object; transient, so it is left out of
     * serialization.
     */
    private transient java.util.Hashtable _printMap = null;

    /**
     *
     * toString for PeerInfo
     *
     */
    public String toString() {
        StringBuffer buf = new StringBuffer("struct com.borland.security.support.gatekeeper.PeerInfo {");
        // firstTime becomes true only for the call that created the table, which cannot be a
        // nested call and so skips the recursion check.
        boolean firstTime = false;
        Thread thr = Thread.currentThread();

        // lazy initialization of hashtable
        if (_printMap == null) {
            // The instance lock lets only one thread create the table; later callers reuse it.
            synchronized(this) {
                if (_printMap == null) {
                    _printMap = new java.util.Hashtable();
                    firstTime = true;
                }
            }
        }

        // avoid infinite recursion when printing struct with loops
        if ((firstTime == false) && (_printMap.get(thr) != null)) {
            buf.append("...}");
            return buf.toString();
        }

        _printMap.put(thr, this);

        buf.append("\n");

        // print transport_identity
        buf.append("byte[] transport_identity=");
        buf.append("{");

        if (transport_identity == null) {
            buf.append(transport_identity);
        } else {
            // Bytes print as signed decimal values joined by commas, for example {48,-126,3}; a
            // null array prints as {null}.
            for(int i = 0; i < transport_identity.length; i++) {
                buf.append(transport_identity[i]);
                if (i < (transport_identity.length - 1)) {
                    buf.append(",");
                }
            }
        }

        buf.append("}"); // array
        buf.append(",\n");

        // print profile_index
        buf.append("int profile_index=");
        buf.append(profile_index);
        buf.append(",\n");

        // print component_index
        buf.append("int component_index=");
        buf.append(component_index);
        buf.append(",\n");

        // print mechanism_index
        buf.append("int mechanism_index=");
        buf.append(mechanism_index);
        buf.append(",\n");

        // print required_qop
        buf.append("short required_qop=");
        buf.append(required_qop);
        buf.append(",\n");

        // print host
        buf.append("java.lang.String host=");
        // A non-null host is quoted, while a null host appends the text null without quotes.
        buf.append(host != null ? ('"' + host + '"') : null);
        buf.append(",\n");

        // print port
        buf.append("int port=");
        buf.append(port);
        buf.append("\n");

        // Remove Current before the end
        _printMap.remove(thr);

        buf.append("}");
        return buf.toString();
    }

    /**
     * Maps each thread currently inside equals to the object this struct is being compared
     * against; transient like _printMap.
     */
    private transient java.util.Hashtable _cmpMap = null;

    /**
     * Compares this PeerInfo with another object for equality.
     *
     */
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (obj == null) {
            return false;
        }

        boolean firstTime = false;
        Thread thr = Thread.currentThread();

        // lazy initialization of hashtable
        if (_cmpMap == null) {
            synchronized(this) {
                if (_cmpMap == null) {
                    _cmpMap = new java.util.Hashtable();
                    firstTime = true;
                }
            }
        }

        // avoid infinite recursion when comparing struct with loops
        if (firstTime == false) {
            Object cobj = _cmpMap.get(thr);

            // is obj already in the middle of being equaled to this ?
            if (cobj != null) {
                return (obj == cobj);
            }
        }

        if (obj instanceof com.borland.security.support.gatekeeper.PeerInfo) {
            // Recorded before the members are compared so that a nested equals on this same struct
            // sees the current partner.
            _cmpMap.put(thr, obj);

            com.borland.security.support.gatekeeper.PeerInfo comp = (com.borland.security.support.gatekeeper.PeerInfo)obj;
            boolean _status = true;
            // A null transport_identity is equal only to another null one. Arrays are compared
            // element by element.
            _status = transport_identity == null || comp.transport_identity == null ? transport_identity == comp.transport_identity : (transport_identity.length == comp.transport_identity.length);
            if (_status && transport_identity != null) {
                for(int _i = 0; (_status && _i < transport_identity.length); _i++) {
                    _status = (transport_identity[_i] == comp.transport_identity[_i]);
                }
            }

            if (_status) {
                _status = (profile_index == comp.profile_index);
                if (_status) {
                    _status = (component_index == comp.component_index);
                    if (_status) {
                        _status = (mechanism_index == comp.mechanism_index);
                        if (_status) {
                            _status = (required_qop == comp.required_qop);
                            if (_status) {
                                // Hosts match when both are null or both are equal strings; for
                                // example "" and null differ.
                                _status = ((host == comp.host) || ((host != null) && ((comp.host != null) && (host.equals(comp.host)))));
                                if (_status) {
                                    _status = (port == comp.port);
                                }
                            }
                        }
                    }
                }
            }

            // Remove Current before the end
            _cmpMap.remove(thr);
            return _status;
        } else {
            // Any object of another class is unequal.
            return false;
        } // if/else (obj instanceof com.borland.security.support.gatekeeper.PeerInfo)
    }
} // class PeerInfo
