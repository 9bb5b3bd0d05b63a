/*
 * Sets up a server listener for the web-service flavour of the HTTPS transport. The constructor
 * reads its settings and opens an SSL server socket from the shared security context's server SSL
 * context. It then publishes the endpoint in the engine's profile, creating that profile if the
 * engine has none. accept waits for a connection and wraps the socket in an SSLConnection that
 * carries the listener's association options. createPA then builds a protocol adapter that also
 * receives a WSResourceManager, created once in the constructor for the listener's property
 * prefix.
 */
package com.borland.security.hiops;

import com.borland.security.LOG;
import com.borland.security.csiv2.SSLConnection;
import com.borland.security.shared.Context;
import com.borland.vbroker.ws.WSResourceManager;
import com.mivotro.vbroker.HIOP.ProtocolAdapterImpl;
import com.mivotro.vbroker.IIOP.ProfileBodyValue;
import com.mivotro.vbroker.IIOP.ProfileImpl;
import com.mivotro.vbroker.ProtocolEngine.GenericSCM;
import com.mivotro.vbroker.ProtocolEngine.ProtocolAdapter;
import com.mivotro.vbroker.ProtocolEngine.ServerConnectionManager;
import com.mivotro.vbroker.ProtocolEngine.ServerEngine;
import com.mivotro.vbroker.orb.ORB;
import com.mivotro.vbroker.orb.SocketSCM;
import com.mivotro.vbroker.orb.TcpConnectionInfo;
import com.mivotro.vbroker.properties.PropertyManager;
import com.mivotro.vbroker.util.VBLogLevel;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLServerSocketFactory;

import org.omg.CORBA.COMM_FAILURE;
import org.omg.CORBA.INTERNAL;
import org.omg.CORBA.ORBPackage.InvalidName;

public class WSHIOPSListener
        extends HIOPSListener {

    /**
     * Built once from the prefix in the constructor and shared by every adapter this listener
     * creates.
     */
    WSResourceManager _resMgr;

    WSHIOPSListener(ORB orb, ServerConnectionManager scm, String prefix) {
        _orb = orb;
        PropertyManager property_manager = orb.getPropertyManager();

        Context context = null;
        try {
            // Either lookup throwing InvalidName aborts construction with INTERNAL, although the
            // message names only the security context.
            _observer = LOG.getLoggerObserver(_orb, property_manager);
            context = (Context) orb.resolve_initial_references("VBSharedSecurityContext");
        } catch (InvalidName in) {
            throw new INTERNAL("Could not resolve VBSharedSecurityContext");
        }
        _scm = scm;

        // The port and proxyPort observers under this listener's prefix are registered before
        // _port and _proxyPort are read below.
        property_manager.registerObserver(
                this,
                prefix + "port",
                (short) 1
        );

        property_manager.registerObserver(
                this,
                prefix + "proxyPort",
                (short) 1
        );

        _supports = writeSupportedAssociationOptions();
        _requires = writeRequiredAssociationOptions();

        ServerEngine engine = scm.getEngine();
        ProfileBodyValue profile_val = (ProfileBodyValue) engine.profile();

        String host = engine.getHostName();

        SSLServerSocketFactory factory =
                context.getServerSSLContext().getServerSocketFactory();

        // The factory's default cipher suites are the ones enabled on the socket below; the list
        // is only logged at debug level.
        String ciphers[] = factory.getDefaultCipherSuites();

        if ((_observer != null) && (_observer._logger != null) &&
                (_observer._logger.isLoggingAllowed(VBLogLevel.DEBUG))
                ) {
            _observer._logger.debug("Available ciphersuites for HTTPS: ");
            for (int i = 0;
                 ciphers != null && i < ciphers.length;
                 i++) {
                _observer._logger.debug(ciphers[i] + " ");
            }
        }

        try {
            // When a host name is set, the socket binds to that address with a backlog of 50.
            // Otherwise it binds to all local addresses, and the ORB's local host name is used for
            // logging and for the profile.
            if ((host != null) && (!host.equals(""))) {
                InetAddress address = InetAddress.getByName(host);
                _serverSocket = factory.createServerSocket(
                        _port,
                        50,
                        address
                );
            } else {
                host = _orb.getLocalHost();
                _serverSocket = factory.createServerSocket(_port);
            }
        } catch (IOException ioe) {
            // An IOException from the address lookup or the bind surfaces as a CORBA COMM_FAILURE.
            throw new COMM_FAILURE(ioe.toString());
        }
        ((SSLServerSocket) _serverSocket).setEnabledCipherSuites(ciphers);
        // Reading the bound port back turns a configured 0 into the port the system chose, so the
        // log and the published port show the real value.
        _port = _serverSocket.getLocalPort();

        int published_port;
        // A nonzero proxy port is the published port; the socket stays on _port.
        if (_proxyPort != 0) {
            published_port = _proxyPort;
        } else {
            published_port = _port;
        }

        // Keeps the prefix up to and including the dot before "listener.". Without ".listener." in
        // prefix, indexOf gives -1 and the prefix is empty.
        _resMgr = new WSResourceManager(_orb, prefix.substring(0, prefix.indexOf(".listener.") + 1));

        // When the engine has no profile yet, one is created and stored on the engine. Its host is
        // the proxy host if one is set, otherwise the listening host, and its port is zero;
        // publish is called afterwards with the published port.
        if (profile_val == null) {
            profile_val = new ProfileImpl(
                    orb
            );

            String proxy_host =
                    engine.getProxyHostName();
            if (proxy_host != null && !proxy_host.equals("")) {
                profile_val.host = proxy_host;
            } else {
                profile_val.host = host;
            }
            profile_val.port = 0;
            engine.profile(profile_val);
        }
        publish(engine, published_port);

        // The manager is cast to GenericSCM to ask whether bidirectional endpoints should be
        // exported, so a manager of another type throws ClassCastException here.
        if (((GenericSCM) scm).exportBiDir()) {
            _orb.listenpointTable().updateEndPoints(
                    transport(),
                    scm,
                    profile_val
            );
        }

        if ((_observer != null) && (_observer._logger != null) &&
                (_observer._logger.isLoggingAllowed(VBLogLevel.DEBUG))
                ) {
            _observer._logger.debug(prefix + " has been started " +
                    "at " + host +
                    ":" + _port +
                    " published as " +
                    "[" + profile_val.host +
                    ":" + published_port +
                    "]");
        }
    }

    public ProtocolAdapter accept(long timeout) {
        try {
            Socket socket = _serverSocket.accept();

            try {
                // If the connection manager is a SocketSCM that is exiting, null is returned
                // instead of an adapter. With a manager of any other type the cast fails, the
                // exception is ignored and the connection is served.
                if (((SocketSCM) _scm).exit())
                    return null;
            } catch (java.lang.ClassCastException cce) {
            }

            return createPA(
                    new SSLConnection(_orb, socket, _supports, _requires)
            );
        } catch (IOException ioe) {
            // An IOException from accepting or wrapping the socket is reported as a CORBA
            // COMM_FAILURE.
            throw new COMM_FAILURE(ioe.toString());
        }
    }

    /**
     * Every adapter gets this listener's shared resource manager and the engine the connection
     * manager holds at the time of the call.
     */
    ProtocolAdapter createPA(TcpConnectionInfo info) {
        return new ProtocolAdapterImpl(_orb, info, _resMgr, _scm.getEngine());
    }
}
