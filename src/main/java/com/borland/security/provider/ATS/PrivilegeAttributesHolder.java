package com.borland.security.provider.ATS;

import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.Streamable;

/**
 * Holder used to put the struct into an Any and take it out. Reads and writes go through the
 * helper, so the wire layout lives in one place.
 */
public final class PrivilegeAttributesHolder implements Streamable {
    public PrivilegeAttributes value;

    public PrivilegeAttributesHolder() {
    }

    public PrivilegeAttributesHolder(PrivilegeAttributes initial) {
        this.value = initial;
    }

    public void _read(InputStream in) {
        this.value = PrivilegeAttributesHelper.read(in);
    }

    public void _write(OutputStream out) {
        PrivilegeAttributesHelper.write(out, this.value);
    }

    public TypeCode _type() {
        return PrivilegeAttributesHelper.type();
    }
}
