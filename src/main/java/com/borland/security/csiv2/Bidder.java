package com.borland.security.csiv2;

import com.borland.security.LOG;
import com.borland.security.hiops.TAG_HTTPS_SEC_TRANS;
import com.mivotro.vbroker.IIOP.ProfileBodyValue;
import com.mivotro.vbroker.IOP.ComponentValue;
import com.mivotro.vbroker.IOP.IORValue;
import com.mivotro.vbroker.Logging.LoggerObserverImpl;
import com.mivotro.vbroker.ProtocolEngine.ClientEngine;
import com.mivotro.vbroker.ProtocolEngine.ClientEngineBidPortfolio;
import com.mivotro.vbroker.orb.ORB;
import com.mivotro.vbroker.properties.PropertyManager;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

import org.omg.CORBA.ORBPackage.InvalidName;
import org.omg.CSIIOP.TransportAddress;

/**
 * The client engine of the CSIv2 service: it bids on the TLS and clear mechanisms of a
 * reference's CSIv2 mechanism lists, and on a bare SSL component, that meet the client's QoP. The
 * client requires integrity and confidentiality with
 * <code>vbroker.security.client.requireSecureTransport=true</code>; SSL is used only with
 * <code>vbroker.security.secureTransport</code> (true by default). The lowest bid wins: TLS
 * mechanisms first, then clear ones, then a bare SSL component; a client that requires security
 * and finds neither a secure bid of its own nor an HTTPS component (the hiops engine bids on that
 * over SSL) gets an ExclusiveFailBid, which wins over every other engine's.
 */
public class Bidder implements ClientEngine
{
  /** Integrity and confidentiality. */
  private static final short PROTECTION = 0x06;
  /**
   * Keyed weakly by target, so an entry is dropped once the reference is no longer reachable.
   * Synchronized so concurrent bids and requests can share it.
   */
  private static final Map _authInfo = Collections.synchronizedMap(new WeakHashMap());

  private final ORB _orb;
  private final boolean _secTransport;
  private final short _requiredQoP;
  private final LoggerObserverImpl _observer;

  public Bidder(ORB orb)
  {
    _orb = orb;
    PropertyManager pm = orb.getPropertyManager();
    _secTransport = pm.getBoolean("vbroker.security.secureTransport", true);
    // 0 means the client asks nothing of the transport: supportsClient then accepts any mechanism,
    // and clear bids are allowed.
    _requiredQoP = pm.getBoolean("vbroker.security.client.requireSecureTransport", false) ? PROTECTION : 0;
    try {
      _observer = LOG.getLoggerObserver(orb, pm);
    } catch (InvalidName e) {
      throw new org.omg.CORBA.INTERNAL("Could not resolve the logger");
    }
  }

  /**
   * Keeps the mechanism chosen for target, which the client's security context for it follows.
   */
  public static void setAuthenticationInfo(org.omg.CORBA.Object target, TargetMechInfo info)
  {
    if (target != null)
      _authInfo.put(target, info);
  }

  /**
   * The mechanism chosen for target, or null.
   */
  public static TargetMechInfo getAuthenticationInfo(org.omg.CORBA.Object target)
  {
    return (TargetMechInfo) _authInfo.get(target);
  }

  public void getBid(org.omg.CORBA.Object target, IORValue ior, org.omg.CORBA.Policy[] policies,
                     ClientEngineBidPortfolio portfolio)
  {
    boolean secureBid = false;
    // One counter runs across all profiles and mechanisms, so each bid is distinct and keeps
    // reference order within its band: 100+ for TLS, 500+ for clear, 900+ for bare SSL. For
    // example, two TLS addresses and then a clear mechanism bid 100, 101 and 502.
    int place = 0;
    for (int i = 0; i < ior.profiles.length; i++) {
      if (!(ior.profiles[i] instanceof ProfileBodyValue))
        continue;
      ProfileBodyValue profile = (ProfileBodyValue) ior.profiles[i];
      int list = -1;
      int ssl = -1;
      for (int j = 0; j < profile.components.length; j++) {
        if (profile.components[j].tag() == org.omg.IOP.TAG_CSI_SEC_MECH_LIST.value)
          list = j;
        else if (profile.components[j].tag() == org.omg.SSLIOP.TAG_SSL_SEC_TRANS.value)
          ssl = j;
        else if (profile.components[j].tag() == TAG_HTTPS_SEC_TRANS.value)
          secureBid = true;
      }
      // A CSIv2 list takes precedence; the profile's bare SSL component is then ignored.
      if (list >= 0) {
        CompoundSecMechValue[] mechs = ((CSISecMechListValue) profile.components[list]).getMechs();
        for (int m = 0; m < mechs.length; m++) {
          ComponentValue transport = mechs[m].transport_mech();
          TargetMechInfo info = new TargetMechInfo(mechs[m], _requiredQoP);
          if (transport instanceof TLSComponentValue) {
            if (!_secTransport || !supportsClient((Mechanism) transport))
              continue;
            TransportAddress[] addresses = ((TLSComponentValue) transport).addresses();
            for (int a = 0; a < addresses.length; a++) {
              portfolio.addBid(new Bid(_orb, ior, i, list, mechs[m], info, target, _requiredQoP, 100 + place++,
                                       addresses[a].host_name, addresses[a].port & 0xffff, null, _observer));
              secureBid = true;
            }
          } else if (transport.tag() == org.omg.IOP.TAG_NULL_TAG.value && (_requiredQoP & PROTECTION) == 0
                     && profile.port != 0) {
            portfolio.addBid(new Bid(_orb, ior, i, list, mechs[m], info, target, _requiredQoP, 500 + place++,
                                     null, 0, null, _observer));
          }
        }
      } else if (ssl >= 0 && _secTransport && supportsClient((Mechanism) profile.components[ssl])) {
        portfolio.addBid(new Bid(_orb, ior, i, ssl, null, null, target, _requiredQoP, 900 + place++,
                                 null, 0, null, _observer));
        secureBid = true;
      }
    }
    // Every secure bid above was already filtered by the QoP, so having none means no bid here can
    // meet the requirement.
    if (!secureBid && (_requiredQoP & PROTECTION) != 0)
      portfolio.addBid(new ExclusiveFailBid());
  }

  /**
   * Whether the target's transport supports every option the client requires.
   */
  private boolean supportsClient(Mechanism transport)
  {
    // For example, a required 0x06 passes against a target supporting 0x66, but fails against 0x02
    // because confidentiality is missing.
    return (transport.target_supports() & _requiredQoP) == _requiredQoP;
  }
}
