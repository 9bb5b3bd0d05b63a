/*
 * Appends each object identifier's DER encoding, rebuilt from its dotted string, to an in-memory
 * buffer that toByteArray copies out.
 */
package com.borland.security.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Collects DER values into a byte array.
 */
public class DerOutputStream
{
  private final ByteArrayOutputStream _out = new ByteArrayOutputStream();

  public void putOID(ObjectIdentifier oid) throws IOException
  {
    _out.write(ObjectIdentifier.oidtobytes(oid.toString()));
  }

  public byte[] toByteArray()
  {
    return _out.toByteArray();
  }
}
