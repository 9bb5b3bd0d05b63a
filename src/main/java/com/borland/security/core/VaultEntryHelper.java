/*
 * Converts VaultEntry values to and from CORBA streams and Any values, and builds their struct
 * TypeCode. The wire form is the tag as a short, followed by the bytes as a CSI GSSToken octet
 * sequence, so read and write must keep that order. VaultEntryHolder delegates its streaming and
 * type queries here. The TypeCode is built once under a lock and cached in a static field.
 */
package com.borland.security.core;

public final class VaultEntryHelper {

    private static org.omg.CORBA.TypeCode _type;

    /**
     * True while type() is building the TypeCode, so that a nested call made during the build gets
     * a recursive placeholder by repository id.
     */
    private static boolean _initializing;

    private static org.omg.CORBA.ORB _orb() {
        return org.omg.CORBA.ORB.init();
    }

    public static com.borland.security.core.VaultEntry read(org.omg.CORBA.portable.InputStream _input) {
        com.borland.security.core.VaultEntry _result = new com.borland.security.core.VaultEntry();
        // The tag is read first, then the bytes, mirroring write.
        _result.tag = _input.read_short();
        _result.entry = org.omg.CSI.GSSTokenHelper.read(_input);
        return _result;
    }

    public static void write(org.omg.CORBA.portable.OutputStream _out, com.borland.security.core.VaultEntry _s) {
        // Writes in the same order that read expects: the short tag, then the byte sequence.
        _out.write_short(_s.tag);
        org.omg.CSI.GSSTokenHelper.write(_out, _s.entry);
    }

    public static void insert(org.omg.CORBA.Any any, com.borland.security.core.VaultEntry _s) {
        // The Holder lets the Any keep the value as a Streamable and marshal it later through
        // write.
        any.insert_Streamable(new com.borland.security.core.VaultEntryHolder(_s));
    }

    public static com.borland.security.core.VaultEntry extract(org.omg.CORBA.Any any) {
        com.borland.security.core.VaultEntry result;
        // The ORB's own Any class yields the value through a Holder; any other Any is decoded from
        // its input stream.
        if (any instanceof com.mivotro.vbroker.CORBA.Any) {
            com.borland.security.core.VaultEntryHolder holder = new com.borland.security.core.VaultEntryHolder();
            ((com.mivotro.vbroker.CORBA.Any)any).extract_Streamable(holder);
            result = holder.value;
        } else {
            result = VaultEntryHelper.read(any.create_input_stream());
        }
        return result;
    }

    public static org.omg.CORBA.TypeCode type() {
        if (_type == null) {
            // Double-checked under a lock on TypeCode.class, so that the struct TypeCode is built
            // once and then reused.
            synchronized (org.omg.CORBA.TypeCode.class) {
                if (_type == null) {
                    if (_initializing) {
                        return _orb().create_recursive_tc(id());
                    } else {
                        _initializing = true;
                        // The tag member's TypeCode comes from VaultTagIdHelper and the entry
                        // member's from GSSTokenHelper, in wire order.
                        org.omg.CORBA.StructMember[] _members_ = {
                                new org.omg.CORBA.StructMember("tag", com.borland.security.core.VaultTagIdHelper.type(), null),
                                new org.omg.CORBA.StructMember("entry", org.omg.CSI.GSSTokenHelper.type(), null),        };
                        _type = _orb().create_struct_tc(id(), "VaultEntry", _members_);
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
        "IDL:borland.com/core/VaultEntry:1.0";
}
