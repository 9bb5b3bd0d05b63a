/*
 * Holds the CSIv2 mechanism list component in one of two ways: built from a list of mechanism
 * values, or decoded from a tagged component through the ORB's CDR codec. The package-level codec,
 * decode and encode helpers turn codec failures into MARSHAL or INTERNAL. toTaggedComponent
 * rebuilds the IDL CompoundSecMechList from each mechanism's layers and encodes it again under
 * TAG_CSI_SEC_MECH_LIST.
 */
package com.borland.security.csiv2;

import com.mivotro.vbroker.IOP.ComponentValue;
import com.mivotro.vbroker.orb.ORB;

import java.util.ArrayList;
import java.util.Arrays;

import org.omg.CORBA.Any;
import org.omg.CORBA.INTERNAL;
import org.omg.CORBA.MARSHAL;
import org.omg.CSIIOP.CompoundSecMech;
import org.omg.CSIIOP.CompoundSecMechList;
import org.omg.CSIIOP.CompoundSecMechListHelper;
import org.omg.IOP.Codec;
import org.omg.IOP.CodecFactoryHelper;
import org.omg.IOP.ENCODING_CDR_ENCAPS;
import org.omg.IOP.Encoding;
import org.omg.IOP.TAG_CSI_SEC_MECH_LIST;
import org.omg.IOP.TaggedComponent;

/**
 * The CSIv2 mechanism list component: whether the target keeps contexts, and its compound
 * mechanisms. Its tagged form is encoded from the mechanisms' layers when asked for.
 */
public class CSIV2ComponentValue implements CSISecMechListValue
{
  private final ORB _orb;
  private final boolean _stateful;
  private final CompoundSecMechValue[] _mechs;

  /**
   * Every list element must be a CompoundSecMechValue, or toArray throws ArrayStoreException. The
   * array is a snapshot, so later changes to the list do not reach it.
   */
  public CSIV2ComponentValue(ORB orb, boolean stateful, ArrayList mechs)
  {
    _orb = orb;
    _stateful = stateful;
    _mechs = (CompoundSecMechValue[]) mechs.toArray(new CompoundSecMechValue[mechs.size()]);
  }

  /**
   * Decodes a tagged component; each transport mechanism is decoded by the ORB's component
   * factory for its tag.
   */
  public CSIV2ComponentValue(ORB orb, com.mivotro.vbroker.IOP.TaggedComponent tc)
  {
    _orb = orb;
    // A malformed component surfaces here as MARSHAL from decode.
    CompoundSecMechList list = CompoundSecMechListHelper.extract(decode(orb, tc, CompoundSecMechListHelper.type()));
    _stateful = list.stateful;
    _mechs = new CompoundSecMechValue[list.mechanism_list.length];
    for (int i = 0; i < _mechs.length; i++)
      _mechs[i] = new CompoundSecMechImpl(orb, list.mechanism_list[i]);
  }

  /**
   * The CDR encapsulation codec (GIOP 1.2) of the ORB.
   */
  static Codec codec(org.omg.CORBA.ORB orb)
  {
    // Builds a new codec on each call from the ORB's CodecFactory; any failure, including an
    // unresolvable factory, becomes INTERNAL.
    try {
      return CodecFactoryHelper.narrow(orb.resolve_initial_references("CodecFactory"))
        .create_codec(new Encoding(ENCODING_CDR_ENCAPS.value, (byte) 1, (byte) 2));
    } catch (Exception e) {
      throw new INTERNAL("Could not create codec " + e);
    }
  }

  static Any decode(org.omg.CORBA.ORB orb, com.mivotro.vbroker.IOP.TaggedComponent tc, org.omg.CORBA.TypeCode type)
  {
    try {
      return codec(orb).decode_value(tc.component_data, type);
    } catch (org.omg.IOP.CodecPackage.FormatMismatch e) {
      // Both kinds of codec mismatch become MARSHAL, and the message names the component's tag.
      throw new MARSHAL("Malformed component " + tc.tag + ": " + e);
    } catch (org.omg.IOP.CodecPackage.TypeMismatch e) {
      throw new MARSHAL("Malformed component " + tc.tag + ": " + e);
    }
  }

  static TaggedComponent encode(org.omg.CORBA.ORB orb, int tag, Any value)
  {
    try {
      return new TaggedComponent(tag, codec(orb).encode_value(value));
    } catch (org.omg.IOP.CodecPackage.InvalidTypeForEncoding e) {
      throw new INTERNAL(e.toString());
    }
  }

  public CompoundSecMechValue[] getMechs()
  {
    return _mechs;
  }

  public int tag()
  {
    return TAG_CSI_SEC_MECH_LIST.value;
  }

  public TaggedComponent toTaggedComponent()
  {
    // Each entry pairs target_requires with the transport's tagged form and the context forms of
    // the AS and SAS layers, in the order of _mechs.
    CompoundSecMech[] mechs = new CompoundSecMech[_mechs.length];
    for (int i = 0; i < mechs.length; i++)
      mechs[i] = new CompoundSecMech(_mechs[i].target_requires(), _mechs[i].transport_mech().toTaggedComponent(),
                                     _mechs[i].as_mech().toContext(), _mechs[i].sas_mech().toContext());
    Any any = _orb.create_any();
    CompoundSecMechListHelper.insert(any, new CompoundSecMechList(_stateful, mechs));
    return encode(_orb, tag(), any);
  }

  /**
   * A copy with its own list; the mechanisms are shared.
   */
  public ComponentValue copy()
  {
    return new CSIV2ComponentValue(_orb, _stateful, new ArrayList(Arrays.asList(_mechs)));
  }

  public boolean matchesTemplate(ComponentValue template)
  {
    // Any template with the same tag matches, whatever mechanisms it holds.
    return template.tag() == tag();
  }

  public String prettyPrint()
  {
    // Each mechanism appends its own text after the header line.
    StringBuffer buf = new StringBuffer("CSI_SEC_MECH_LIST (stateful = " + _stateful + "):\n");
    for (int i = 0; i < _mechs.length; i++)
      buf.append(_mechs[i].prettyPrint());
    return buf.toString();
  }
}
