/*
 * Plugs an HTTPS-based transport into the ORB when init is called as a service loader. It loads
 * the package's property file and registers a factory that builds component objects for the
 * TAG_HTTPS_SEC_TRANS tag. It also adds a client engine bidder and three listener factories to the
 * protocol manager, and registers bidirectional support under "hiops". For bidirectional use, the
 * converter turns the profiles of local endpoints into a service context of listen points to send.
 * It also turns a received service context back into profiles, each carrying one rebuilt
 * component. The logger observer set at the start of init is shared with the converter, which
 * checks it for null before every debug write.
 */
package com.borland.security.hiops;

import com.borland.security.LOG;
import com.mivotro.vbroker.CORBA.portable.InputStream;
import com.mivotro.vbroker.CORBA.portable.OutputStream;
import com.mivotro.vbroker.HIOP.BiDirHIOPServiceContext;
import com.mivotro.vbroker.HIOP.BiDirHIOPServiceContextHelper;
import com.mivotro.vbroker.HIOP.HiopProtocolAdapter;
import com.mivotro.vbroker.HIOP.ListenPoint;
import com.mivotro.vbroker.IIOP.BiDirListenpointTable;
import com.mivotro.vbroker.IIOP.ProfileBodyValue;
import com.mivotro.vbroker.IIOP.ProfileImpl;
import com.mivotro.vbroker.IOP.ComponentValueFactory;
import com.mivotro.vbroker.IOP.EntityRegistry;
import com.mivotro.vbroker.IOP.ProfileValue;
import com.mivotro.vbroker.IOP.ServiceContext;
import com.mivotro.vbroker.IOP.TaggedComponent;
import com.mivotro.vbroker.Logging.LoggerObserverImpl;
import com.mivotro.vbroker.ProtocolEngine.ClientEngine;
import com.mivotro.vbroker.ProtocolEngine.ClientEngineBidFactory;
import com.mivotro.vbroker.ProtocolEngine.EngineManager;
import com.mivotro.vbroker.ProtocolEngine.Listener;
import com.mivotro.vbroker.ProtocolEngine.ListenerFactory;
import com.mivotro.vbroker.ProtocolEngine.ManagedClientEngineBid;
import com.mivotro.vbroker.ProtocolEngine.ProtocolAdapter;
import com.mivotro.vbroker.ProtocolEngine.ProtocolAdapterFactory;
import com.mivotro.vbroker.ProtocolEngine.ProtocolConnection;
import com.mivotro.vbroker.ProtocolEngine.ServerConnectionManager;
import com.mivotro.vbroker.interceptor.ServiceLoader;
import com.mivotro.vbroker.properties.PropertyManager;
import com.mivotro.vbroker.util.VBLogLevel;

import org.omg.CORBA.INTERNAL;
import org.omg.CORBA.ORBPackage.InvalidName;

public class Init implements ServiceLoader, HIOPSTransport {
    /**
     * Set once in init and read later by the converter callbacks, which can run long after init
     * has returned; every use checks both it and its _logger for null.
     */
    private LoggerObserverImpl _observer;

    /**
     * The argument must be a com.mivotro.vbroker.orb.ORB, or the cast throws ClassCastException.
     * Everything is registered here; init_complete and shutdown do nothing.
     */
    public void init(org.omg.CORBA.ORB orb_a) {
        final com.mivotro.vbroker.orb.ORB orb = (com.mivotro.vbroker.orb.ORB) orb_a;
        PropertyManager property_manager = orb.getPropertyManager();
        try {
            // The logger is resolved first so later steps can log. An InvalidName aborts the whole
            // init as a CORBA INTERNAL system exception, so nothing after this point gets
            // registered.
            _observer = LOG.getLoggerObserver(orb, property_manager);
        } catch (InvalidName in) {
            System.err.println("Could not resolve property manager or logger!!");
            throw new INTERNAL("Could not resolve property manager or logger");
        }

        // Adds the defaults from hiops.properties, looked up relative to this class, to the ORB's
        // properties before any listener factory is registered.
        property_manager.addProperties(getClass(), "hiops.properties");

        final EntityRegistry entity_registry = orb.getEntityRegistry();
        // Components found in profiles under this tag are turned into ComponentImpl objects; the
        // converter below relies on this when it casts matching components to ComponentValue.
        entity_registry.registerComponentFactory(
                TAG_HTTPS_SEC_TRANS.value,
                new ComponentValueFactory() {
                    public com.mivotro.vbroker.IOP.ComponentValue create(TaggedComponent tc) {
                        return new ComponentImpl(orb, entity_registry, tc);
                    }
                }
        );

        EngineManager em = orb.protocolManager();
        // The bid factory registered further down casts the engine it is given to HIOPSBidder, so
        // only engines of this type can pass through it without a ClassCastException.
        em.addCE("hiops", new HIOPSBidder(orb, em));
        // Each listener type name maps to its own factory; the name argument is not used, and the
        // prefix is passed on so each listener reads property keys under its own prefix.
        em.addListener("HIOPS", new ListenerFactory() {
            public Listener create(ServerConnectionManager scm, String prefix, String name) {
                return new HIOPSListener(orb, scm, prefix);
            }
        });
        em.addListener("HIOPS-SERVLET", new ListenerFactory() {
            public Listener create(ServerConnectionManager scm, String prefix, String name) {
                return new HIOPSServletListener(orb, scm, prefix);
            }
        });
        em.addListener("WS-HIOPS", new ListenerFactory() {
            public Listener create(ServerConnectionManager scm, String prefix, String name) {
                return new WSHIOPSListener(orb, scm, prefix);
            }
        });

        BiDirListenpointTable bd_lp_table = orb.listenpointTable();
        bd_lp_table.registerConverter(
                "hiops",
                new BiDirListenpointTable.ListenPointConverter() {
                    // Builds one listen point per profile, in the same order, so an empty profile
                    // array yields a context that holds no listen points.
                    public ServiceContext convert(ProfileBodyValue[] profiles) {
                        ListenPoint[] listen_points = new ListenPoint[profiles.length];

                        if ((_observer != null) && (_observer._logger != null) &&
                                (_observer._logger.isLoggingAllowed(VBLogLevel.DEBUG))
                                ) {
                            _observer._logger.debug("Ready-to-send HIOPS listen points: {");
                        }

                        for (int i = 0; i < listen_points.length; i++) {
                            // These are the defaults kept when the profile has no
                            // TAG_HTTPS_SEC_TRANS component: the profile's own port, an empty path
                            // and an expiry of zero.
                            int port_nr = profiles[i].port;
                            String path = "";
                            int expiry = 0;

                            for (int j = 0; j < profiles[i].components.length;
                                 j++) {
                                if (profiles[i].components[j].tag() ==
                                        TAG_HTTPS_SEC_TRANS.value) {
                                    ComponentValue component =
                                            (ComponentValue) profiles[i].components[j];
                                    // A zero port in the component counts as unset, so the
                                    // profile's own port is kept.
                                    if (component.port() != 0) {
                                        port_nr = component.port();
                                    }
                                    path = component.path();
                                    expiry = component.reserved();
                                    // Setting j to the length ends the loop, so only the first
                                    // matching component counts.
                                    j = profiles[i].components.length;
                                }
                            }

                            // The port is narrowed to short, so a port above 32767 wraps negative:
                            // 40000 becomes -25536, and the receiving convert adds 0x10000 to get
                            // 40000 back.
                            listen_points[i] = new ListenPoint(
                                    profiles[i].host,
                                    (short) port_nr,
                                    path,
                                    expiry
                            );

                            if ((_observer != null) && (_observer._logger != null) &&
                                    (_observer._logger.isLoggingAllowed(VBLogLevel.DEBUG))
                                    ) {
                                _observer._logger.debug("(" + profiles[i].host +
                                        "," + port_nr +
                                        "," + path +
                                        "," + expiry +
                                        ")");
                                // The comma is written only between entries, never after the last
                                // one.
                                if (i < listen_points.length - 1) {
                                    _observer._logger.debug(",");
                                }
                            }
                        }

                        if ((_observer != null) && (_observer._logger != null) &&
                                (_observer._logger.isLoggingAllowed(VBLogLevel.DEBUG))
                                ) {
                            _observer._logger.debug("}");
                        }

                        OutputStream os = orb.create_cdr_output_stream();

                        // The leading boolean is the CDR encapsulation byte-order flag, where
                        // false marks big-endian; the receiving convert reads it back before
                        // anything else.
                        os.write_boolean(false);
                        BiDirHIOPServiceContextHelper.write(os,
                                new BiDirHIOPServiceContext(listen_points));
                        // The stream's bytes become the context data, and the stream is destroyed
                        // only after its bytes have been taken.
                        ServiceContext sc = new ServiceContext(
                                1447645959, os.toByteArray());
                        os.destroy();
                        return sc;
                    }

                    public ProfileBodyValue[] convert(ServiceContext
                                                              service_context) {
                        InputStream is =
                                orb.create_cdr_input_stream(
                                        service_context.context_data);

                        // The first octet sets the byte order for the rest of the read, which
                        // matches the flag written by the sending convert.
                        is.byteOrder(
                                is.read_boolean()
                        );

                        ListenPoint[] listen_points =
                                BiDirHIOPServiceContextHelper.read(is).listen_points;

                        // The stream can be destroyed here because the listen points have already
                        // been decoded into objects.
                        is.destroy();

                        ProfileBodyValue[] profiles =
                                new ProfileBodyValue[listen_points.length];

                        if ((_observer != null) && (_observer._logger != null) &&
                                (_observer._logger.isLoggingAllowed(VBLogLevel.DEBUG))
                                ) {
                            _observer._logger.debug
                                    ("Received HIOPS BiDir listen points: {");
                        }

                        for (int i = 0; i < profiles.length; i++) {
                            int port_nr;
                            // Ports arrive as signed shorts; adding 0x10000 to a negative one puts
                            // it back into the range 0 to 65535.
                            if (listen_points[i].port < 0)
                                port_nr = (listen_points[i].port + 0x10000);
                            else
                                port_nr = listen_points[i].port;

                            // The rebuilt profile carries a single component. That component holds
                            // this side's own association options plus the received port, path and
                            // reserved value.
                            ComponentValue component[] = new ComponentValue[1];
                            component[0] = new ComponentImpl(
                                    orb,
                                    HIOPSListener.writeSupportedAssociationOptions(),
                                    HIOPSListener.writeRequiredAssociationOptions(),
                                    port_nr,
                                    listen_points[i].path,
                                    listen_points[i].reserved
                            );

                            profiles[i] = new ProfileImpl(
                                    orb,
                                    listen_points[i].host,
                                    port_nr,
                                    component
                            );

                            if ((_observer != null) && (_observer._logger != null) &&
                                    (_observer._logger.isLoggingAllowed(VBLogLevel.DEBUG))
                                    ) {
                                _observer._logger.debug("(" + profiles[i].host +
                                        "," + profiles[i].port +
                                        "," + listen_points[i].path +
                                        "," + listen_points[i].reserved +
                                        ")");
                                if (i < profiles.length - 1) {
                                    _observer._logger.debug(",");
                                }
                            }
                        }

                        if ((_observer != null) && (_observer._logger != null) &&
                                (_observer._logger.isLoggingAllowed(VBLogLevel.DEBUG))
                                ) {
                            _observer._logger.debug("}");
                        }

                        return profiles;
                    }
                }
        );

        // Two factories are registered under the same "hiops" key, told apart by their types. This
        // one wraps a bidirectional connection in a HiopProtocolAdapter.
        bd_lp_table.registerFactory(
                "hiops",
                new ProtocolAdapterFactory() {
                    public ProtocolAdapter create(ProtocolConnection conn, ServerConnectionManager manager) {
                        return new HiopProtocolAdapter(orb, conn, manager);
                    }
                });
        // The bid factory delegates to the bidder's own create, passing the profile cast to
        // ProfileBodyValue.
        bd_lp_table.registerFactory(
                "hiops",
                new ClientEngineBidFactory() {
                    public ManagedClientEngineBid create(ClientEngine ce,
                                                         ProfileValue profile_value) {
                        return ((HIOPSBidder) ce).
                                create((ProfileBodyValue) profile_value);
                    }
                });

        if ((_observer != null) && (_observer._logger != null) &&
                (_observer._logger.isLoggingAllowed(VBLogLevel.DEBUG))
                ) {
            _observer._logger.debug("HIOPS package has been initialized");
        }
    }

    public void init_complete(org.omg.CORBA.ORB orb) {
    }

    public void shutdown(org.omg.CORBA.ORB orb) {
    }

}
