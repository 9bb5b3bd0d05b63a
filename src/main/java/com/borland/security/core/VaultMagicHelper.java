/*
 * Marshals the vault magic as a CORBA octet sequence bounded to 8 bytes, written as a long length
 * followed by the raw bytes. Any insertion and extraction go through VaultMagicHolder. The
 * TypeCode, an alias named VaultMagic over the bounded sequence, is built once and cached.
 */
package com.borland.security.core;

import org.omg.CORBA.BAD_PARAM;
import org.omg.CORBA.MARSHAL;
import org.omg.CORBA.TypeCode;

public final class VaultMagicHelper
{
  private static TypeCode _type = null;

  private static org.omg.CORBA.ORB _orb()
  {
    return org.omg.CORBA.ORB.init();
  }
  /**
   * Shared zero-length array returned by read whenever the length prefix is zero.
   */
  public static final byte EMPTY_LIST[] = new byte[0];

  public static byte[] read(org.omg.CORBA.portable.InputStream stream)
  {
    byte value[] = null;

    int count = stream.read_long();

    if (count != 0)
    {
      value = new byte[count];
      // Reads exactly count bytes in bulk after the prefix; a count of 8 consumes 8 further bytes.
      stream.read_octet_array(value, 0, count);
    }
    else
    {
      value = EMPTY_LIST;
    }

    return value;
  }

  public static void write(org.omg.CORBA.portable.OutputStream stream,
                           byte[] value)
  {

    if (value == null)
    {
      throw new BAD_PARAM("Null parameter");
    }

    // The limit of 8 matches the bound passed to create_sequence_tc in type(); a 9-byte magic
    // fails with MARSHAL before anything is written.
    if (value.length > 8)
    {
      throw new MARSHAL("Invalid sequence length");
    }

    stream.write_long(value.length);
    stream.write_octet_array(value, 0, value.length);
  }

  public static void insert(org.omg.CORBA.Any any, byte[] value)
  {
    any.type(type());
    any.insert_Streamable(new VaultMagicHolder(value));
  }

  public static byte[] extract(org.omg.CORBA.Any any)
  {
    if (any instanceof com.mivotro.vbroker.CORBA.Any)
    {
      VaultMagicHolder holder = new VaultMagicHolder();

      ((com.mivotro.vbroker.CORBA.Any)any).extract_Streamable(holder);
      return holder.value;
    }
    else
      return read(any.create_input_stream());
  }

  public static TypeCode type()
  {
    if (_type == null)
    {
      // start of critical section
      synchronized (TypeCode.class)
      {
        if (_type == null)
        {
          // Bounded sequence of at most 8 octets.
          TypeCode temp = _orb().create_sequence_tc(8, _orb().get_primitive_tc(
            org.omg.CORBA.TCKind.tk_octet));
          _type = _orb().create_alias_tc(id(), "VaultMagic", temp);
        }
      }
      // end of critical section
    }

    return _type;
  }

  public static String id()
  {
    return "IDL:borland.com/core/VaultMagic:1.0";
  }
}
