/*
 * Marshals an unbounded sequence of VaultEntry as a CORBA long count followed by each element,
 * delegating elements to VaultEntryHelper and Any wrapping to VaultEntryListHolder. The TypeCode,
 * an alias named VaultEntryList over that sequence, is built once and cached in a static field.
 */
package com.borland.security.core;

import org.omg.CORBA.BAD_PARAM;
import org.omg.CORBA.TypeCode;

public final class VaultEntryListHelper
{
  private static TypeCode _type = null;

  private static org.omg.CORBA.ORB _orb()
  {
    return org.omg.CORBA.ORB.init();
  }
  /**
   * Shared zero-length result that read returns for every empty sequence, so decoding an empty
   * list allocates nothing.
   */
  public static final VaultEntry EMPTY_LIST[] = new VaultEntry[0];

  public static VaultEntry[] read(org.omg.CORBA.portable.InputStream stream)
  {
    VaultEntry entry[] = null;

    // The count is a signed 32-bit long; a count of 3 makes the loop call VaultEntryHelper.read
    // three times in order.
    int count = stream.read_long();

    if (count != 0)
    {
      entry = new VaultEntry[count];

      for (int index = 0; index < count; index++)
        entry[index] = VaultEntryHelper.read(stream);
    }
    else
    {
      entry = EMPTY_LIST;
    }

    return entry;
  }

  public static void write(org.omg.CORBA.portable.OutputStream stream,
                           VaultEntry[] value)
  {

    if (value == null)
    {
      throw new BAD_PARAM("Null parameter");
    }

    stream.write_long(value.length);

    for (int count = 0; count < value.length; count++)
    {
      // The count has already been written when a null element is found, so the stream holds a
      // partial sequence when this throws.
      if (value[count] == null)
      {
        throw new BAD_PARAM("Invalid array length");
      }

      VaultEntryHelper.write(stream, value[count]);
    }
  }

  public static void insert(org.omg.CORBA.Any any, VaultEntry[] value)
  {
    any.type(type());
    any.insert_Streamable(new VaultEntryListHolder(value));
  }

  public static VaultEntry[] extract(org.omg.CORBA.Any any)
  {
    // The ORB's own Any subclass hands back the holder's value directly; any other Any is decoded
    // by reading its contents as a stream.
    if (any instanceof com.mivotro.vbroker.CORBA.Any)
    {
      VaultEntryListHolder holder = new VaultEntryListHolder();

      ((com.mivotro.vbroker.CORBA.Any)any).extract_Streamable(holder);

      return holder.value;
    }
    else
      return read(any.create_input_stream());

  }

  public static TypeCode type()
  {
    // The outer test skips locking once the TypeCode is cached, and the inner test stops two
    // threads from both building it; the lock on TypeCode.class is shared with the other helpers
    // here.
    if (_type == null)
    {
      // start of critical section
      synchronized (TypeCode.class)
      {
        if (_type == null)
        {
          // A bound of 0 makes the sequence unbounded.
          TypeCode temp = _orb().create_sequence_tc(0, VaultEntryHelper.type());
          _type = _orb().create_alias_tc(id(), "VaultEntryList", temp);
        }
      }
      // end of critical section
    }

    return _type;
  }

  public static String id()
  {
    return "IDL:borland.com/core/VaultEntryList:1.0";
  }
}
