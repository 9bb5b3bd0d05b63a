/*
 * Keeps an object identifier as int components, built from ints or from a JGSS Oid through its
 * dotted string, and compares and hashes by those components. DER bytes come from handing the
 * dotted string from toString back to Oid, so toString is the one path between the two forms.
 */
package com.borland.security.util;

import java.io.IOException;
import java.util.Arrays;

import org.ietf.jgss.GSSException;
import org.ietf.jgss.Oid;

/**
 * An ASN.1 object identifier: its components, and its DER encoding (tag 06, length, value).
 */
public class ObjectIdentifier
{
  private final int[] _components;

  public ObjectIdentifier(int[] components)
  {
    // Cloned so later changes to the caller's array change neither this identifier nor its hash.
    _components = components.clone();
  }

  ObjectIdentifier(Oid oid)
  {
    this(components(oid.toString().split("\\.")));
  }

  private static int[] components(String[] dotted)
  {
    int[] components = new int[dotted.length];
    for (int i = 0; i < dotted.length; i++)
      components[i] = Integer.parseInt(dotted[i]);
    return components;
  }

  /**
   * The DER encoding of an OID given in dotted form.
   */
  public static byte[] oidtobytes(String dotted) throws IOException
  {
    try {
      return new Oid(dotted).getDER();
    } catch (GSSException e) {
      throw new IOException(e.getMessage());
    }
  }

  public byte[] toDERBytes()
  {
    try {
      return oidtobytes(toString());
    } catch (IOException e) {
      throw new IllegalStateException(e.getMessage());
    }
  }

  public boolean equals(Object other)
  {
    return other instanceof ObjectIdentifier
      && Arrays.equals(_components, ((ObjectIdentifier) other)._components);
  }

  public int hashCode()
  {
    return Arrays.hashCode(_components);
  }

  public String toString()
  {
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < _components.length; i++)
      sb.append(i == 0 ? "" : ".").append(_components[i]);
    return sb.toString();
  }
}
