/*
 * Offers one bid per IIOP profile that carries an HTTPS component. Each bid remembers the target,
 * the IOR and the profile index. When the bid is chosen, connect opens an SSLConnection to the
 * profile's host at the component's port and wraps it as a ProtocolConnection. create builds the
 * same kind of bid for a single profile with no target.
 */
package com.borland.security.hiops;

import com.borland.security.csiv2.SSLConnection;
import com.mivotro.vbroker.IIOP.ProfileBodyValue;
import com.mivotro.vbroker.IIOP.ProfileImpl;
import com.mivotro.vbroker.IIOP.ProtocolConnection;
import com.mivotro.vbroker.IIOP.ProtocolConnector;
import com.mivotro.vbroker.IOP.IORValue;
import com.mivotro.vbroker.IOP.ProfileValue;
import com.mivotro.vbroker.ProtocolEngine.ClientEngine;
import com.mivotro.vbroker.ProtocolEngine.ClientEngineBidPortfolio;
import com.mivotro.vbroker.ProtocolEngine.EngineManager;
import com.mivotro.vbroker.ProtocolEngine.ManagedClientEngineBid;
import com.mivotro.vbroker.orb.ORB;

/**
 * The HTTPS client engine: it bids on each IIOP profile with an HTTPS component, and its bid
 * opens an SSL connection to the profile's host and the component's port.
 */
public class HIOPSBidder implements ClientEngine, HIOPSTransport
{
  private final ORB _orb;

  HIOPSBidder(ORB orb, EngineManager manager)
  {
    _orb = orb;
  }

  public void getBid(org.omg.CORBA.Object target, IORValue ior, org.omg.CORBA.Policy[] policies,
                     ClientEngineBidPortfolio portfolio)
  {
    // Profiles that are not ProfileBodyValue, or that lack an HTTPS component, are skipped. For
    // example, an IOR with three profiles, two of them HTTPS, yields two bids at those two
    // indexes.
    for (int i = 0; i < ior.profiles.length; i++)
      if (ior.profiles[i] instanceof ProfileBodyValue && https((ProfileBodyValue) ior.profiles[i]) != null)
        portfolio.addBid(bid(target, ior, i));
  }

  /**
   * A bid on a peer's bidirectional HTTPS end point.
   */
  ManagedClientEngineBid create(ProfileBodyValue profile)
  {
    // Wraps the lone profile in an IOR with an empty type id so it sits at index 0, and gives the
    // bid a null target.
    return bid(null, new IORValue("", new ProfileValue[] {profile}), 0);
  }

  private static ComponentValue https(ProfileBodyValue profile)
  {
    // Uses the first HTTPS component found; null means the profile gets no bid.
    for (int j = 0; j < profile.components.length; j++)
      if (profile.components[j].tag() == TAG_HTTPS_SEC_TRANS.value)
        return (ComponentValue) profile.components[j];
    return null;
  }

  private ManagedClientEngineBid bid(final org.omg.CORBA.Object target, final IORValue ior, final int index)
  {
    final ProfileBodyValue profile = (ProfileBodyValue) ior.profiles[index];
    return new ManagedClientEngineBid() {
      public int bid()
      {
        // Every bid of this engine has the same weight, 300.
        return 300;
      }

      public org.omg.CORBA.Object target()
      {
        return target;
      }

      public com.mivotro.vbroker.ProtocolEngine.ProtocolConnector getConnector(long wait)
      {
        // The connector receives this bid together with the IOR and index it was made for.
        return new ProtocolConnector(_orb, null, this, ior, profile, index, wait);
      }

      public com.mivotro.vbroker.ProtocolEngine.ProtocolConnection connect(String host, long wait)
      {
        SSLConnection connection = new SSLConnection(_orb, false, wait, target, null);
        // Connects to the HTTPS component's port rather than the profile's own port. tcpNoDelay
        // comes from the ORB property and defaults to false, and a failure surfaces as
        // NO_PERMISSION or COMM_FAILURE from SSLConnection.connect.
        connection.connect(new ProfileImpl(_orb, profile.host, https(profile).port(), null),
                           _orb.getPropertyManager().getBoolean("vbroker.ce.iiop.connection.tcpNoDelay", false));
        return new ProtocolConnection(_orb, connection, null, this);
      }
    };
  }
}
