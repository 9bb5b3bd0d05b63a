/*
 * Mutable container for one VaultEntry, used for out and inout values and for Any insertion;
 * _read, _write and _type all delegate to VaultEntryHelper.
 */
package com.borland.security.core;

public final class VaultEntryHolder
    implements org.omg.CORBA.portable.Streamable {

  public VaultEntry value;

  public VaultEntryHolder() {
  }

  public VaultEntryHolder(VaultEntry initialValue) {
    value = initialValue;
  }

  public void _read(org.omg.CORBA.portable.InputStream i) {
    value = VaultEntryHelper.read(i);
  }

  public void _write(org.omg.CORBA.portable.OutputStream o) {
    VaultEntryHelper.write(o, value);
  }

  public org.omg.CORBA.TypeCode _type() {
    return VaultEntryHelper.type();
  }
}
