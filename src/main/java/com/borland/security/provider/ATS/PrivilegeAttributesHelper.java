/*
 * Converts a PrivilegeAttributes struct to and from CORBA streams and Any values, and builds its
 * TypeCode on first use. The read and write methods handle the fields in a fixed order: the magic
 * pad, a short version, a subject string, then the assertion list. insert wraps the value in a
 * PrivilegeAttributesHolder. extract either lets the ORB's own Any subclass fill such a holder or
 * reads the value from the Any's input stream.
 */
package com.borland.security.provider.ATS;

import org.omg.CORBA.Any;
import org.omg.CORBA.ORB;
import org.omg.CORBA.StructMember;
import org.omg.CORBA.TCKind;
import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;

public final class PrivilegeAttributesHelper {
    /**
     * Built once by type() and then returned to every caller.
     */
    private static TypeCode _type;
    /**
     * Set while type() builds the member list, so a re-entrant call to type() on the same thread
     * gets a recursive TypeCode for id() instead of building forever.
     */
    private static boolean _initializing;

    private static ORB _orb() {
        return ORB.init();
    }

    /**
     * The fields must be read in the same order that write emits them, so any change here needs
     * the same change in write and in the members of type().
     */
    public static PrivilegeAttributes read(InputStream in) {
        PrivilegeAttributes value = new PrivilegeAttributes();
        value.magic = MagicPadHelper.read(in);
        value.version = in.read_short();
        value.subject = in.read_string();
        value.assertions = AssertionListHelper.read(in);
        return value;
    }

    public static void write(OutputStream out, PrivilegeAttributes val) {
        MagicPadHelper.write(out, val.magic);
        out.write_short(val.version);
        out.write_string(val.subject);
        AssertionListHelper.write(out, val.assertions);
    }

    public static void insert(Any any, PrivilegeAttributes val) {
        any.insert_Streamable(new PrivilegeAttributesHolder(val));
    }

    public static PrivilegeAttributes extract(Any any) {
        // The ORB's own Any can hand the stored value to the holder directly, and any other Any is
        // decoded from its stream with read.
        if (any instanceof com.mivotro.vbroker.CORBA.Any) {
            PrivilegeAttributesHolder holder = new PrivilegeAttributesHolder();
            ((com.mivotro.vbroker.CORBA.Any) any).extract_Streamable(holder);
            return holder.value;
        }
        return read(any.create_input_stream());
    }

    public static TypeCode type() {
        if (_type == null) {
            // The null check is repeated under the lock so that two threads racing past the first
            // check build the TypeCode only once.
            synchronized(TypeCode.class) {
                if (_type == null) {
                    if (_initializing) {
                        return _orb().create_recursive_tc(id());
                    }

                    _initializing = true;
                    StructMember[] members = new StructMember[4];
                    members[0] = new StructMember("magic", MagicPadHelper.type(), null);
                    members[1] = new StructMember("version", _orb().get_primitive_tc(TCKind.tk_short), null);
                    members[2] = new StructMember("subject", _orb().get_primitive_tc(TCKind.tk_string), null);
                    members[3] = new StructMember("assertions", AssertionListHelper.type(), null);
                    _type = _orb().create_struct_tc(id(), "PrivilegeAttributes", members);
                    _initializing = false;
                }
            }
        }

        return _type;
    }

    public static String id() {
        return "IDL:borland.com/ATS/PrivilegeAttributes:1.0";
    }
}
