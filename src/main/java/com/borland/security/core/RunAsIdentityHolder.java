/*
 * Mutable container for one RunAsIdentity, as CORBA uses for out and inout values and for Any
 * insertion; its _read, _write and _type all defer to RunAsIdentityHelper.
 */
package com.borland.security.core;

/**
 * Holder for a RunAsIdentity value.
 */

public final class RunAsIdentityHolder
    implements org.omg.CORBA.portable.Streamable {

  public RunAsIdentity value;

  public RunAsIdentityHolder() {
  }

  public RunAsIdentityHolder(RunAsIdentity initialValue) {
    value = initialValue;
  }

  public void _read(org.omg.CORBA.portable.InputStream i) {
    value = RunAsIdentityHelper.read(i);
  }

  public void _write(org.omg.CORBA.portable.OutputStream o) {
    RunAsIdentityHelper.write(o, value);
  }

  public org.omg.CORBA.TypeCode _type() {
    return RunAsIdentityHelper.type();
  }
}
