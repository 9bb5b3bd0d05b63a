/*
 * Handles VaultTagId, an alias of the CORBA short. It goes on the wire as a plain 16-bit short
 * with no length or framing. The only extra is a cached alias TypeCode, so Any values carry the
 * VaultTagId name.
 */
package com.borland.security.core;

import org.omg.CORBA.TypeCode;

public final class VaultTagIdHelper
{
  private static TypeCode _type = null;

  private static org.omg.CORBA.ORB _orb()
  {
    return org.omg.CORBA.ORB.init();
  }

  public static short read(org.omg.CORBA.portable.InputStream stream)
  {
    // A single 16-bit short with no prefix; read and write stay symmetric.
    return stream.read_short();
  }

  public static void write(org.omg.CORBA.portable.OutputStream stream,
                           short value)
  {
    stream.write_short(value);
  }

  public static void insert(org.omg.CORBA.Any any, short value)
  {
    // The TypeCode is set before the value so the Any is tagged with the alias rather than a bare
    // short.
    any.type(type());
    any.insert_short(value);
  }

  public static short extract(org.omg.CORBA.Any any)
  {
    return any.extract_short();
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
          // Unlike the sequence helpers, the alias here wraps the primitive short TypeCode
          // directly.
          TypeCode temp = _orb().get_primitive_tc(
            org.omg.CORBA.TCKind.tk_short);
          _type = _orb().create_alias_tc(id(), "VaultTagId", temp);
        }
      }
      // end of critical section
    }

    return _type;
  }

  public static String id()
  {
    return "IDL:borland.com/core/VaultTagId:1.0";
  }
}
