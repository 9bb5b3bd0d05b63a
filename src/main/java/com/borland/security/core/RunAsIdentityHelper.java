/*
 * Converts RunAsIdentity values to and from CORBA streams and Any values, and builds their struct
 * TypeCode. read and write move the alias first and then the token as a CSI GSSToken octet
 * sequence, so both must keep the same order. RunAsIdentityHolder delegates its streaming and type
 * queries to these methods. The TypeCode is built once and cached in a static field.
 */
package com.borland.security.core;

public final class RunAsIdentityHelper {

    private static org.omg.CORBA.TypeCode _type;

    /**
     * Set while type() is building the TypeCode, so that a nested call made during that build gets
     * a recursive placeholder by repository id.
     */
    private static boolean _initializing;

    private static org.omg.CORBA.ORB _orb() {
        // The argument-free ORB.init returns the singleton ORB, which is used here only as a
        // TypeCode factory.
        return org.omg.CORBA.ORB.init();
    }

    /**
     * The fields are read in wire order, string alias then token, matching write.
     */
    public static com.borland.security.core.RunAsIdentity read(org.omg.CORBA.portable.InputStream _input) {
        com.borland.security.core.RunAsIdentity _result = new com.borland.security.core.RunAsIdentity();
        _result.alias = _input.read_string();
        _result.client_authn_token = org.omg.CSI.GSSTokenHelper.read(_input);
        return _result;
    }

    public static void write(org.omg.CORBA.portable.OutputStream _out, com.borland.security.core.RunAsIdentity _s) {
        _out.write_string(_s.alias);
        org.omg.CSI.GSSTokenHelper.write(_out, _s.client_authn_token);
    }

    public static void insert(org.omg.CORBA.Any any, com.borland.security.core.RunAsIdentity _s) {
        // Wrapping the value in a Holder lets the Any keep it as a Streamable and marshal it later
        // through write.
        any.insert_Streamable(new com.borland.security.core.RunAsIdentityHolder(_s));
    }

    public static com.borland.security.core.RunAsIdentity extract(org.omg.CORBA.Any any) {
        com.borland.security.core.RunAsIdentity result;
        // For the ORB's own Any class, the value is taken out directly through a Holder; any other
        // Any is decoded by reading its contents from a fresh input stream.
        if (any instanceof com.mivotro.vbroker.CORBA.Any) {
            com.borland.security.core.RunAsIdentityHolder holder = new com.borland.security.core.RunAsIdentityHolder();
            ((com.mivotro.vbroker.CORBA.Any) any).extract_Streamable(holder);
            result = holder.value;
        } else {
            result = RunAsIdentityHelper.read(any.create_input_stream());
        }
        return result;
    }

    public static org.omg.CORBA.TypeCode type() {
        if (_type == null) {
            // Double-checked under a lock on TypeCode.class; because Java locks are reentrant, the
            // _initializing flag is what catches a same-thread nested call.
            synchronized (org.omg.CORBA.TypeCode.class) {
                if (_type == null) {
                    if (_initializing) {
                        return _orb().create_recursive_tc(id());
                    } else {
                        _initializing = true;
                        org.omg.CORBA.StructMember[] _members_ = {
                                new org.omg.CORBA.StructMember(
                                        "alias",
                                        _orb().get_primitive_tc(org.omg.CORBA.TCKind.tk_string),
                                        null),
                                new org.omg.CORBA.StructMember(
                                        "client_authn_token",
                                        org.omg.CSI.GSSTokenHelper.type(),
                                        null), };
                        // The member names and their order mirror the wire order used by read and
                        // write.
                        _type = _orb().create_struct_tc(id(),
                                "RunAsIdentity", _members_);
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
            "IDL:borland.com/core/RunAsIdentity:1.0";
}
