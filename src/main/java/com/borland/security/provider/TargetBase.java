/*
 * Names a security target by a DER-encoded mechanism OID and raw name bytes. getName reads the
 * bytes as UTF-8, getEncoded builds a GSS exported name from them, and equals and hashCode compare
 * both arrays by content.
 */
package com.borland.security.provider;

import com.borland.security.csiv2.GSSNTExportedNameImpl;
import com.borland.security.spi.Target;
import com.borland.security.util.DerInputStream;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * A target named by a mechanism OID (DER encoded) and the mechanism's name bytes.
 */
public class TargetBase implements Target
{
  private byte[] _oid;
  private byte[] _name;

  /**
   * Leaves both fields null until init runs, and getName, getOid and getEncodedName fail on null
   * before then.
   */
  protected TargetBase()
  {
  }

  public TargetBase(byte[] derOid, byte[] name)
  {
    init(derOid, name);
  }

  protected void init(byte[] derOid, byte[] name)
  {
    // The arrays are stored as given and not copied, although the getters return clones.
    _oid = derOid;
    _name = name;
  }

  public String getName()
  {
    return new String(_name, StandardCharsets.UTF_8);
  }

  public byte[] getOid()
  {
    return _oid.clone();
  }

  public byte[] getEncodedName()
  {
    return _name.clone();
  }

  /**
   * The GSS exported name of this target.
   */
  public byte[] getEncoded() throws IOException
  {
    return new GSSNTExportedNameImpl(new DerInputStream(_oid).getOID(), _name).getEncoded();
  }

  public boolean equals(Object obj)
  {
    return obj instanceof TargetBase && Arrays.equals(_oid, ((TargetBase) obj)._oid)
      && Arrays.equals(_name, ((TargetBase) obj)._name);
  }

  public int hashCode()
  {
    return Arrays.hashCode(_oid) * 31 + Arrays.hashCode(_name);
  }

  public String toString()
  {
    return getName();
  }
}
