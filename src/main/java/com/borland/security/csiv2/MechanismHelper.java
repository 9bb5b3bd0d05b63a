/*
 * Marshals Mechanism values to and from CDR streams and Any containers under one fixed repository
 * id. read and write accept only the CORBA 2.3 portable stream subclasses and throw BAD_PARAM for
 * any other stream. insert and extract rely on the type code from type(), which is built on first
 * use under a lock on TypeCode.class. While that type code is being built, a flag makes a nested
 * type() call return a recursive type code instead of recursing again.
 */
package com.borland.security.csiv2;

import org.omg.CORBA.Any;
import org.omg.CORBA.BAD_TYPECODE;
import org.omg.CORBA.ORB;
import org.omg.CORBA.TypeCode;
import org.omg.CORBA.ValueMember;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;

public final class MechanismHelper {
    /**
     * Cached value type code, null until type() first builds it.
     */
    private static TypeCode _type;
    /**
     * True only while type() is inside create_value_tc, so a nested type() call in that window
     * gets a recursive type code for the same id.
     */
    private static boolean _initializing = false;

    private static ORB _orb() {
        // The no-argument init returns the singleton ORB, so these helpers need no application
        // ORB.
        return ORB.init();
    }

    public static Mechanism read(final InputStream in) {
        if (in instanceof org.omg.CORBA_2_3.portable.InputStream)
            return (Mechanism)((org.omg.CORBA_2_3.portable.InputStream)in).read_value(id());
        throw new org.omg.CORBA.BAD_PARAM();
    }

    public static void write(final OutputStream out, final Mechanism that) {
        if (out instanceof org.omg.CORBA_2_3.portable.OutputStream) {
            ((org.omg.CORBA_2_3.portable.OutputStream)out).write_value(that, id());
        } else {
            throw new org.omg.CORBA.BAD_PARAM();
        }
    }

    public static void insert(final Any that, final Mechanism value) {
        that.insert_Value(value, type());
    }

    public static Mechanism extract(final Any that) {
        // The type code is checked before extraction. A matching type code whose payload is not a
        // Mechanism still fails below with BAD_PARAM.
        if (!that.type().equivalent(type()))
            throw new BAD_TYPECODE();

        java.io.Serializable v = that.extract_Value();
        if (v instanceof Mechanism) {
            return (Mechanism)v;
        }
        throw new org.omg.CORBA.BAD_PARAM("error extracting com.borland.security.csiv2.Mechanism from any");
    }

    public static TypeCode type() {
        // The unsynchronized test skips the lock once the type code exists. The second test inside
        // the lock stops two racing threads from each building one.
        if (_type == null) {
            // the TypeCode class serves as the lock while the type code is built
            synchronized (TypeCode.class) {
                if (_type == null) {
                    if (_initializing)
                        return _orb().create_recursive_tc(MechanismHelper.id());

                    _initializing = true;
                    // The value type is declared with no state members.
                    final ValueMember[] members = new ValueMember[0];
                    _type = _orb().create_value_tc(id(), "Mechanism",
                            (short) 2, null, members);
                    _initializing = false;
                }
            }
        }
        return _type;
    }



    public static String id(){
    return "IDL:borland.com/csiv2/Mechanism:1.0";
    }
}
