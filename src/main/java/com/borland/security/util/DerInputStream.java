/*
 * Wraps a byte array, reading null as empty, and decodes the object identifier at the current
 * position through the JGSS Oid stream constructor. Its parse errors, checked or runtime, become
 * IOException.
 */
package com.borland.security.util;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import org.ietf.jgss.GSSException;
import org.ietf.jgss.Oid;

/**
 * Reads DER values from a byte array.
 */
public class DerInputStream
{
  private final ByteArrayInputStream _in;

  public DerInputStream(byte[] data)
  {
    _in = new ByteArrayInputStream(data == null ? new byte[0] : data);
  }

  public ObjectIdentifier getOID() throws IOException
  {
    try {
      return new ObjectIdentifier(new Oid(_in));
    } catch (GSSException e) {
      throw new IOException("Not a DER object identifier: " + e.getMessage());
    } catch (RuntimeException e) {
      throw new IOException("Not a DER object identifier: " + e.getMessage());
    }
  }
}
