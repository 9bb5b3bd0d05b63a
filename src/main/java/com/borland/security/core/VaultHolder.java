/*
 * Streamable wrapper holding a single Vault for Any insertion and extraction; its read, write and
 * TypeCode calls all go to VaultHelper.
 */
package com.borland.security.core;

public final class VaultHolder implements org.omg.CORBA.portable.Streamable
{
  public Vault value = null;

  public VaultHolder()
  {
  }

  public VaultHolder(Vault initial)
  {
    value = initial;
  }

  public void _read(org.omg.CORBA.portable.InputStream input)
  {
    value = VaultHelper.read(input);
  }

  public void _write(org.omg.CORBA.portable.OutputStream output)
  {
    VaultHelper.write(output, value);
  }

  public org.omg.CORBA.TypeCode _type()
  {
    return VaultHelper.type();
  }
}
