/*
 * Streamable wrapper that carries the vault magic byte array for Any use; its read, write and
 * TypeCode calls all go to VaultMagicHelper.
 */
package com.borland.security.core;

public final class VaultMagicHolder implements org.omg.CORBA.portable.Streamable
{
  public byte[] value = null;

  public VaultMagicHolder() {}

  public VaultMagicHolder(byte[] initial)
  {
    value = initial;
  }

  public void _read(org.omg.CORBA.portable.InputStream stream)
  {
    value = VaultMagicHelper.read(stream);
  }

  public void _write(org.omg.CORBA.portable.OutputStream stream)
  {
    VaultMagicHelper.write(stream, value);
  }

  public org.omg.CORBA.TypeCode _type()
  {
    return VaultMagicHelper.type();
  }
}
