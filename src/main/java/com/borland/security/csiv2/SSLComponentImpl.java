/*
 * Describes a target's SSL end point as an IOR component, holding its port and its association
 * options in MechanismImpl. It can be built from known values or decoded from a tagged component,
 * and toTaggedComponent encodes it back through an Any of the SSL structure. The port is an IDL
 * unsigned short carried in a Java short, so it is masked on decode and cast on encode.
 */
package com.borland.security.csiv2;

import com.mivotro.vbroker.IOP.ComponentValue;
import com.mivotro.vbroker.orb.ORB;

import org.omg.CORBA.Any;
import org.omg.IOP.TaggedComponent;
import org.omg.SSLIOP.SSL;
import org.omg.SSLIOP.SSLHelper;
import org.omg.SSLIOP.TAG_SSL_SEC_TRANS;

/**
 * @see SSLComponentValue
 */
public class SSLComponentImpl extends MechanismImpl implements SSLComponentValue
{
  private final ORB _orb;
  private final int _port;

  public SSLComponentImpl(ORB orb, int port, short supports, short requires)
  {
    super(supports, requires);
    _orb = orb;
    _port = port;
  }

  public SSLComponentImpl(ORB orb, com.mivotro.vbroker.IOP.TaggedComponent tc)
  {
    this(orb, SSLHelper.extract(CSIV2ComponentValue.decode(orb, tc, SSLHelper.type())));
  }

  private SSLComponentImpl(ORB orb, SSL ssl)
  {
    // Recovers the unsigned port from the signed short: a port of 50000 arrives as -15536, and
    // -15536 & 0xffff gives 50000 again.
    this(orb, ssl.port & 0xffff, ssl.target_supports, ssl.target_requires);
  }

  public int port()
  {
    return _port;
  }

  public int tag()
  {
    return TAG_SSL_SEC_TRANS.value;
  }

  public TaggedComponent toTaggedComponent()
  {
    Any any = _orb.create_any();
    // The cast keeps the low 16 bits, so ports above 32767 are stored negative and read back
    // through the mask above.
    SSLHelper.insert(any, new SSL(target_supports(), target_requires(), (short) _port));
    return CSIV2ComponentValue.encode(_orb, tag(), any);
  }

  public ComponentValue copy()
  {
    return new SSLComponentImpl(_orb, _port, target_supports(), target_requires());
  }

  public boolean matchesTemplate(ComponentValue template)
  {
    // Matches any template with the SSL tag, whatever its port or options.
    return template.tag() == tag();
  }

  public String prettyPrint()
  {
    return "SSL_SEC_TRANS port " + _port + ", " + toString();
  }
}
