/*
 * Reads and writes the HTTPS component as a CDR encapsulation. The stream starts with a byte-order
 * flag, followed in fixed order by supports, requires, port, path and expiry. The reading
 * constructor and toTaggedComponent must keep the same field order, since every read depends on
 * the one before. Instances are immutable once built.
 */
package com.borland.security.hiops;

import com.mivotro.vbroker.CORBA.portable.InputStream;
import com.mivotro.vbroker.CORBA.portable.OutputStream;
import com.mivotro.vbroker.IOP.EntityRegistry;
import com.mivotro.vbroker.IOP.TaggedComponent;
import com.mivotro.vbroker.orb.ORB;

/**
 * @see ComponentValue; encoded as a CDR encapsulation {short supports; short requires; unsigned
 * short port; string path; long expiry}.
 */
public class ComponentImpl implements ComponentValue
{
  private final ORB _orb;
  private final short _supports;
  private final short _requires;
  private final int _port;
  private final String _path;
  private final int _reserved;

  public ComponentImpl(ORB orb, short supports, short requires, int port, String path, int reserved)
  {
    _orb = orb;
    _supports = supports;
    _requires = requires;
    _port = port;
    _path = path;
    _reserved = reserved;
  }

  public ComponentImpl(ORB orb, EntityRegistry registry, TaggedComponent tc)
  {
    _orb = orb;
    InputStream in = orb.create_cdr_input_stream(tc.component_data);
    // The first boolean of an encapsulation gives its byte order and must be applied before any
    // other read; this class writes false.
    in.byteOrder(in.read_boolean());
    _supports = in.read_short();
    _requires = in.read_short();
    // The unsigned short is masked back to 0 to 65535.
    _port = in.read_ushort() & 0xffff;
    _path = in.read_string();
    _reserved = in.read_long();
    // Releases the stream once every field is read.
    in.destroy();
  }

  public int port() { return _port; }
  public String path() { return _path; }
  public int reserved() { return _reserved; }
  public short target_supports() { return _supports; }
  public short target_requires() { return _requires; }

  public int tag()
  {
    return TAG_HTTPS_SEC_TRANS.value;
  }

  public org.omg.IOP.TaggedComponent toTaggedComponent()
  {
    OutputStream out = _orb.create_cdr_output_stream();
    out.write_boolean(false);
    out.write_short(_supports);
    out.write_short(_requires);
    // The cast keeps the low 16 bits: 40000 is written as the short -25536 and decoded back to
    // 40000 above.
    out.write_ushort((short) _port);
    out.write_string(_path);
    out.write_long(_reserved);
    org.omg.IOP.TaggedComponent tc = new org.omg.IOP.TaggedComponent(tag(), out.toByteArray());
    // The bytes are taken before the stream is destroyed.
    out.destroy();
    return tc;
  }

  public com.mivotro.vbroker.IOP.ComponentValue copy()
  {
    // Returns this same instance, which every final field allows.
    return this;
  }

  public boolean matchesTemplate(com.mivotro.vbroker.IOP.ComponentValue template)
  {
    // Matches on the tag alone.
    return template.tag() == tag();
  }

  public String prettyPrint()
  {
    return "HTTPS_SEC_TRANS port " + _port + ", path " + _path + ", expiry " + _reserved;
  }
}
