/*
 * Mutable container for one SystemIdentity, as CORBA uses for out and inout values and for Any
 * insertion; _read, _write and _type all delegate to SystemIdentityHelper.
 */
package com.borland.security.core;

/**
 * Holder for a SystemIdentity value.
 */

public final class SystemIdentityHolder
    implements org.omg.CORBA.portable.Streamable {

  public SystemIdentity value;

  public SystemIdentityHolder() {
  }

  public SystemIdentityHolder(SystemIdentity initialValue) {
    value = initialValue;
  }

  public void _read(org.omg.CORBA.portable.InputStream i) {
    value = SystemIdentityHelper.read(i);
  }

  public void _write(org.omg.CORBA.portable.OutputStream o) {
    SystemIdentityHelper.write(o, value);
  }

  public org.omg.CORBA.TypeCode _type() {
    return SystemIdentityHelper.type();
  }
}
