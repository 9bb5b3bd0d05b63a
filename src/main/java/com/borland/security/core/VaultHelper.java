/*
 * Marshals the Vault struct field by field: the magic octet sequence, a short version, then the
 * entry list. The two sequences are delegated to VaultMagicHelper and VaultEntryListHelper, so
 * read and write must keep this same order. type() builds a struct TypeCode from those helpers'
 * TypeCodes once and caches it.
 */
package com.borland.security.core;

import org.omg.CORBA.TypeCode;

public final class VaultHelper
{

  private static org.omg.CORBA.ORB _orb()
  {
    return org.omg.CORBA.ORB.init();
  }

  public static Vault read(org.omg.CORBA.portable.InputStream stream)
  {
    // Fields are read in exactly the order write emits them; reordering either side would misread
    // every later field.
    Vault value = new Vault();
    value.magic = VaultMagicHelper.read(stream);
    value.version = stream.read_short();
    value.entries = VaultEntryListHelper.read(stream);
    return value;
  }

  public static void write(org.omg.CORBA.portable.OutputStream stream,
                           Vault value)
  {
    VaultMagicHelper.write(stream, value.magic);
    stream.write_short(value.version);
    VaultEntryListHelper.write(stream, value.entries);
  }

  public static void insert(org.omg.CORBA.Any any, Vault value)
  {
    // The holder supplies the Vault TypeCode through its _type method.
    any.insert_Streamable(new VaultHolder(value));
  }

  public static Vault extract(org.omg.CORBA.Any any)
  {
    // The ORB's own Any returns the holder's value directly; other Any values are re-read from
    // their input stream.
    if (any instanceof com.mivotro.vbroker.CORBA.Any)
    {
      VaultHolder holder = new VaultHolder();

      ((com.mivotro.vbroker.CORBA.Any)any).extract_Streamable(holder);
      return holder.value;
    }
    else
      return read(any.create_input_stream());
  }

  private static TypeCode _type = null;

  /**
   * Set while the struct TypeCode is being built, so a nested call to type() during that build is
   * answered with a recursive placeholder instead of recursing forever.
   */
  private static boolean _initializing = false;

  public static TypeCode type()
  {
    if (_type == null)
    {
      // start of critical section
      synchronized (TypeCode.class)
      {
        if (_type == null)
        {
          // The monitor is reentrant, so a nested call from the same thread gets past the lock and
          // arrives here while the flag is true.
          if (_initializing)
            return _orb().create_recursive_tc(id());

          _initializing = true;

          org.omg.CORBA.StructMember[] fields =
            new org.omg.CORBA.StructMember[3];
          fields[0] = new org.omg.CORBA.StructMember("magic",
                                                     com.borland.security.core.VaultMagicHelper.type(),
                                                     null);
          fields[1] = new org.omg.CORBA.StructMember("version",
            _orb().get_primitive_tc(
            org.omg.CORBA.TCKind.tk_short), null);
          fields[2] = new org.omg.CORBA.StructMember("entries",
                                                     com.borland.security.core.VaultEntryListHelper.type(),
                                                     null);

          // The cache is assigned before the flag clears, so later calls take the fast path and
          // never see the flag again.
          _type = _orb().create_struct_tc(id(), "Vault", fields);
          _initializing = false;
        }
      }
      // end of critical section
    }

    return _type;
  }

  public static String id()
  {
    return "IDL:borland.com/core/Vault:1.0";
  }
}
