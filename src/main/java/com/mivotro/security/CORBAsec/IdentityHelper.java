/*
 * Writes an octet sequence as a CDR unsigned long length followed by that many octets, and reads
 * it back in the same layout.
 */
package com.mivotro.security.CORBAsec;

/**
 * Marshals an Identity: a sequence of octets.
 */
public class IdentityHelper
{
  public static byte[] read(org.omg.CORBA.portable.InputStream in)
  {
    byte[] value = new byte[in.read_ulong()];
    in.read_octet_array(value, 0, value.length);
    return value;
  }

  public static void write(org.omg.CORBA.portable.OutputStream out, byte[] value)
  {
    out.write_ulong(value.length);
    out.write_octet_array(value, 0, value.length);
  }
}
