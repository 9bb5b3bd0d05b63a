/*
 * Streamable wrapper that carries a VaultEntry array for Any insertion; its read, write and
 * TypeCode calls all go to VaultEntryListHelper.
 */
package com.borland.security.core;

public final class VaultEntryListHolder implements org.omg.CORBA.portable.Streamable
{
  /**
   * Null until set; writing it while still null makes the helper throw BAD_PARAM.
   */
  public VaultEntry[] value = null;

  public VaultEntryListHolder() {}

  public VaultEntryListHolder(VaultEntry[] initial)
  {
    value = initial;
  }

  public void _read(org.omg.CORBA.portable.InputStream stream)
  {
    value = VaultEntryListHelper.read(stream);
  }

  public void _write(org.omg.CORBA.portable.OutputStream stream)
  {
    VaultEntryListHelper.write(stream, value);
  }

  public org.omg.CORBA.TypeCode _type()
  {
    return VaultEntryListHelper.type();
  }
}
