/*
 * Sets up gatekeeper support while the ORB initializes. pre_init loads ssl.properties defaults
 * into the property manager and adjusts the trust-in-client properties from the peer
 * authentication mode. It then allocates one PICurrent slot and builds a CDR encapsulation codec,
 * and creates a Manager that shares both. The Manager is published as initial reference
 * "VBGatekeeperCSI", and its factory is registered for the policy type. post_init does nothing,
 * and each failure is rethrown as INITIALIZE.
 */
package com.borland.security.support.gatekeeper;

import com.borland.security.csiv2.Bidder;
import com.mivotro.vbroker.PortableInterceptor.ORBInitInfoExt;
import com.mivotro.vbroker.orb.ORB;
import com.mivotro.vbroker.properties.PropertyManager;

import org.omg.CORBA.INITIALIZE;
import org.omg.IOP.Codec;
import org.omg.IOP.CodecFactory;
import org.omg.IOP.CodecFactoryPackage.UnknownEncoding;
import org.omg.IOP.ENCODING_CDR_ENCAPS;
import org.omg.IOP.Encoding;
import org.omg.PortableInterceptor.ORBInitInfo;
import org.omg.PortableInterceptor.ORBInitInfoPackage.InvalidName;

public class Initializer extends org.omg.CORBA.LocalObject implements org.omg.PortableInterceptor.ORBInitializer {
    private Bidder	_csiBidder;

    public Initializer(Bidder bidder) {
        _csiBidder = bidder;
    }

    public void pre_init(ORBInitInfo info) {
        ORB orb = (ORB)((ORBInitInfoExt)info).orb();

        PropertyManager propMgr = orb.getPropertyManager();

        propMgr.addProperties(getClass(), "ssl.properties");

        handlePeerAuthenticationMode(propMgr);

        // The one slot id allocated here is handed through Manager to BidHelper and the server
        // interceptor, so they all share the same PICurrent entry.
        int slot = info.allocate_slot_id();

        CodecFactory factory = info.codec_factory();
        Codec codec12       = null;

        try {
            // CDR encapsulation with major version 1 and minor version 2; ClientHelper encodes
            // outgoing PeerInfo contexts with this codec.
            codec12 = factory.create_codec(new Encoding(ENCODING_CDR_ENCAPS.value, (byte)1, (byte)2));
        } catch (UnknownEncoding e) {
            throw new INITIALIZE(e.toString());
        }

        Manager manager = null;

        try {
            manager = new Manager(orb, slot, codec12, _csiBidder);

            info.register_initial_reference("VBGatekeeperCSI", manager);
            info.register_policy_factory(GATEKEEPER_SUPPORT_POLICY.value, manager.getPolicyFactory());
        } catch (InvalidName e) {
            throw new INITIALIZE(e.toString());
        }
    }

    public void post_init(ORBInitInfo info) {
    }

    private void handlePeerAuthenticationMode(PropertyManager mgr) {
        // A missing setting counts as require_and_trust; the test below is case-insensitive and a
        // substring match, so any value containing "Require" or "TRUST" enables the properties.
        String pam = mgr.getString("vbroker.security.peerAuthenticationMode", "require_and_trust");
        pam = pam.toLowerCase();

        /*
         * If the peerAuthenticationMode indicates that clients should be required or trusted, make sure
         * that the property that controls whether or not inbound client auth is allowed is set to true.
         *
         * The properties are only set here when they aren't already set, so a user's own setting wins.
         */
        if (pam.indexOf("require") > -1 || pam.indexOf("trust") > -1) {
            try {
                // The catch relies on getBoolean throwing for an unset property; only then is the
                // property added as true.
                mgr.getBoolean("vbroker.se.exterior.scm.ex-ssl.listener.trustInClient");
            } catch (Exception e) {
                mgr.addProperty("vbroker.se.exterior.scm.ex-ssl.listener.trustInClient", true);
            }

            try {
                mgr.getBoolean("vbroker.se.interior.scm.in-ssl.listener.trustInClient");
            } catch (Exception e) {
                mgr.addProperty("vbroker.se.interior.scm.in-ssl.listener.trustInClient", true);
            }
        }
    }
}
