/*
 * Converts SystemIdentity values to and from CORBA streams and Any values, and builds their struct
 * TypeCode. The wire form is a single CSI GSSToken octet sequence holding the token.
 * SystemIdentityHolder routes its streaming and type queries through here. The TypeCode is built
 * lazily once and cached in a static field.
 */
package com.borland.security.core;

public final class SystemIdentityHelper {

    private static org.omg.CORBA.TypeCode _type;

    /**
     * True while type() is building the TypeCode, so that a nested call during the build gets a
     * recursive placeholder by repository id.
     */
    private static boolean _initializing;

    private static org.omg.CORBA.ORB _orb() {
        return org.omg.CORBA.ORB.init();
    }

    /**
     * Only one field is on the wire, so read and write stay symmetric trivially.
     */
    public static com.borland.security.core.SystemIdentity read(org.omg.CORBA.portable.InputStream _input) {
        com.borland.security.core.SystemIdentity _result = new com.borland.security.core.SystemIdentity();
        _result.client_authn_token = org.omg.CSI.GSSTokenHelper.read(_input);
        return _result;
    }

    public static void write(org.omg.CORBA.portable.OutputStream _out, com.borland.security.core.SystemIdentity _s) {
        org.omg.CSI.GSSTokenHelper.write(_out, _s.client_authn_token);
    }

    public static void insert(org.omg.CORBA.Any any, com.borland.security.core.SystemIdentity _s) {
        // The Holder lets the Any store the value as a Streamable and marshal it later through
        // write.
        any.insert_Streamable(new com.borland.security.core.SystemIdentityHolder(_s));
    }

    public static com.borland.security.core.SystemIdentity extract(org.omg.CORBA.Any any) {
        com.borland.security.core.SystemIdentity result;
        // The ORB's own Any class yields the value through a Holder; any other Any is decoded by
        // reading from its input stream.
        if (any instanceof com.mivotro.vbroker.CORBA.Any) {
            com.borland.security.core.SystemIdentityHolder holder = new com.borland.security.core.SystemIdentityHolder();
            ((com.mivotro.vbroker.CORBA.Any)any).extract_Streamable(holder);
            result = holder.value;
        } else {
            result = SystemIdentityHelper.read(any.create_input_stream());
        }
        return result;
    }

    public static org.omg.CORBA.TypeCode type() {
        if (_type == null) {
            // Double-checked under a lock on TypeCode.class so that one thread builds the TypeCode
            // and the others reuse the cached result.
            synchronized (org.omg.CORBA.TypeCode.class) {
                if (_type == null) {
                    // A reentrant lock lets a nested same-thread call reach this point during the
                    // build; it gets a recursive TypeCode rather than starting a second build.
                    if (_initializing) {
                        return _orb().create_recursive_tc(id());
                    } else {
                        _initializing = true;
                        org.omg.CORBA.StructMember[] _members_ = {
                                new org.omg.CORBA.StructMember("client_authn_token", org.omg.CSI.GSSTokenHelper.type(), null),        };
                        _type = _orb().create_struct_tc(id(), "SystemIdentity", _members_);
                        _initializing = false;
                    }
                }
            }
        }
        return _type;
    }

    public static java.lang.String id() {
        return _id;
    }

    private final static java.lang.String _id =
        "IDL:borland.com/core/SystemIdentity:1.0";
}
