/*
 * Marshals a string array as an unsigned long count followed by each string in order. read sizes
 * the array from that count before filling it.
 */
package com.mivotro.security.passwordbe;

/**
 * Marshals a sequence of strings.
 */
public class SeqOfStringsHelper
{
  public static String[] read(org.omg.CORBA.portable.InputStream in)
  {
    String[] value = new String[in.read_ulong()];
    for (int i = 0; i < value.length; i++)
      value[i] = in.read_string();
    return value;
  }

  public static void write(org.omg.CORBA.portable.OutputStream out, String[] value)
  {
    out.write_ulong(value.length);
    for (int i = 0; i < value.length; i++)
      out.write_string(value[i]);
  }
}
