/*
 * Describes a TLS transport mechanism: its association options in MechanismImpl plus the addresses
 * it is reachable on. It can be built from known values or decoded from a tagged component, and
 * toTaggedComponent encodes the TLS_SEC_TRANS structure back through an Any.
 */
package com.borland.security.csiv2;

import com.mivotro.vbroker.IOP.ComponentValue;
import com.mivotro.vbroker.orb.ORB;

import org.omg.CORBA.Any;
import org.omg.CSIIOP.TAG_TLS_SEC_TRANS;
import org.omg.CSIIOP.TLS_SEC_TRANS;
import org.omg.CSIIOP.TLS_SEC_TRANSHelper;
import org.omg.CSIIOP.TransportAddress;
import org.omg.IOP.TaggedComponent;

/**
 * @see TLSComponentValue
 */
public class TLSCompImpl extends MechanismImpl implements TLSComponentValue
{
  private final ORB _orb;
  private final TransportAddress[] _addresses;

  public TLSCompImpl(ORB orb, short supports, short requires, TransportAddress[] addresses)
  {
    super(supports, requires);
    _orb = orb;
    _addresses = addresses;
  }

  public TLSCompImpl(ORB orb, com.mivotro.vbroker.IOP.TaggedComponent tc)
  {
    // Decodes the component data into an Any of the TLS_SEC_TRANS type and extracts the structure,
    // which the private constructor then unpacks.
    this(orb, TLS_SEC_TRANSHelper.extract(CSIV2ComponentValue.decode(orb, tc, TLS_SEC_TRANSHelper.type())));
  }

  private TLSCompImpl(ORB orb, TLS_SEC_TRANS tls)
  {
    // Keeps the decoded addresses array itself.
    this(orb, tls.target_supports, tls.target_requires, tls.addresses);
  }

  public TransportAddress[] addresses()
  {
    return _addresses;
  }

  public int tag()
  {
    return TAG_TLS_SEC_TRANS.value;
  }

  public TaggedComponent toTaggedComponent()
  {
    Any any = _orb.create_any();
    TLS_SEC_TRANSHelper.insert(any, new TLS_SEC_TRANS(target_supports(), target_requires(), _addresses));
    return CSIV2ComponentValue.encode(_orb, tag(), any);
  }

  /**
   * A copy with its own addresses.
   */
  public ComponentValue copy()
  {
    // Builds new TransportAddress objects, so changing an entry of the copy leaves this one's
    // addresses alone.
    TransportAddress[] addresses = new TransportAddress[_addresses.length];
    for (int i = 0; i < addresses.length; i++)
      addresses[i] = new TransportAddress(_addresses[i].host_name, _addresses[i].port);
    return new TLSCompImpl(_orb, target_supports(), target_requires(), addresses);
  }

  public boolean matchesTemplate(ComponentValue template)
  {
    // Compares only tags, so options and addresses never affect the match.
    return template.tag() == tag();
  }

  public String prettyPrint()
  {
    StringBuffer buf = new StringBuffer("TLS_SEC_TRANS");
    for (int i = 0; i < _addresses.length; i++)
      buf.append(" " + _addresses[i].host_name + ":" + (_addresses[i].port & 0xffff));
    return buf.append(", ").append(toString()).toString();
  }
}
