package com.borland.security.provider.ATS;

import org.omg.CORBA.Any;
import org.omg.CORBA.ORB;
import org.omg.CORBA.StructMember;
import org.omg.CORBA.TCKind;
import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;

public final class PrivilegeAttributesHelper {
    private static boolean _inited = false;
    private static boolean _initing = false;
    private static TypeCode _type;
    private static boolean _initializing;
    static Class typeCodeClass;

    private static ORB _orb() {
        return ORB.init();
    }

    public static PrivilegeAttributes read(InputStream xin) {
        PrivilegeAttributes newone = new PrivilegeAttributes();
        newone.magic = MagicPadHelper.read(xin);
        newone.version = xin.read_short();
        newone.subject = xin.read_string();
        newone.assertions = AssertionListHelper.read(xin);
        return newone;
    }

    public static void write(OutputStream aout, PrivilegeAttributes val) {
        MagicPadHelper.write(aout, val.magic);
        aout.write_short(val.version);
        aout.write_string(val.subject);
        AssertionListHelper.write(aout, val.assertions);
    }

    public static void insert(Any any, PrivilegeAttributes val) {
        any.insert_Streamable(new PrivilegeAttributesHolder(val));
    }

    public static PrivilegeAttributes extract(Any any) {
        if (any instanceof com.mivotro.vbroker.CORBA.Any) {
            PrivilegeAttributesHolder newone = new PrivilegeAttributesHolder();
            ((com.mivotro.vbroker.CORBA.Any) any).extract_Streamable(newone);
            return newone.value;
        }
        return read(any.create_input_stream());
    }

    public static TypeCode type() {
        if (_type == null) {
            Class lockClass;
            if (typeCodeClass == null) {
                lockClass = classForName("org.omg.CORBA.TypeCode");
                typeCodeClass = lockClass;
            } else {
                lockClass = typeCodeClass;
            }

            synchronized(lockClass) {
                if (_type == null) {
                    if (_initializing) {
                        return _orb().create_recursive_tc(id());
                    }

                    _initializing = true;
                    StructMember[] str = new StructMember[4];
                    str[0] = new StructMember("magic", MagicPadHelper.type(), null);
                    str[1] = new StructMember("version", _orb().get_primitive_tc(TCKind.tk_short), null);
                    str[2] = new StructMember("subject", _orb().get_primitive_tc(TCKind.tk_string), null);
                    str[3] = new StructMember("assertions", AssertionListHelper.type(), null);
                    _type = _orb().create_struct_tc(id(), "PrivilegeAttributes", str);
                    _initializing = false;
                }
            }
        }

        return _type;
    }

    public static String id() {
        return "IDL:borland.com/ATS/PrivilegeAttributes:1.0";
    }

    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            NoClassDefFoundError newone = new NoClassDefFoundError();
            throw (NoClassDefFoundError)newone.initCause(e);
        }
    }
}
