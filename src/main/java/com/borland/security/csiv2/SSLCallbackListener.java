/*
 * Opens an SSL server socket for gatekeeper callback connections and advertises it in an IIOP
 * profile. The constructor takes the server socket factory from the shared security context and
 * binds to the manager's host or to all interfaces. It then sets the cipher suites and client
 * authentication and appends an SSL component to the manager's profile. accept takes one
 * connection, sends the tag on it and wraps it as a GIOP connection. destroy closes the listening
 * socket.
 */
package com.borland.security.csiv2;

import com.borland.security.shared.Context;
import com.mivotro.vbroker.GIOP.GiopConnection;
import com.mivotro.vbroker.GIOP.Version;
import com.mivotro.vbroker.IIOP.ProfileBodyValue;
import com.mivotro.vbroker.IIOP.ProfileImpl;
import com.mivotro.vbroker.IOP.ComponentValue;
import com.mivotro.vbroker.ProtocolEngine.ProtocolConnection;
import com.mivotro.vbroker.gatekeeper.CallbackConnectionManager;
import com.mivotro.vbroker.gatekeeper.CallbackListener;
import com.mivotro.vbroker.orb.ORB;
import com.mivotro.vbroker.properties.PropertyManager;
import com.mivotro.vbroker.util.VBLogLevel;

import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLServerSocketFactory;

import org.omg.CORBA.COMM_FAILURE;
import org.omg.CORBA.INTERNAL;
import org.omg.CORBA.ORBPackage.InvalidName;
import org.omg.CSIIOP.EstablishTrustInClient;

public class SSLCallbackListener
    extends SSLListener
    implements CallbackListener
{

    public SSLCallbackListener(ORB orb, CallbackConnectionManager mgr,
                               String propertyQualifier) {
        super(orb);

        // Registers this listener as the owner of the qualified port and proxyPort properties.
        PropertyManager propertyManager = orb.getPropertyManager();
        propertyManager.registerOwner(this,
                                      propertyQualifier + "port",
                                      (short)1);
        propertyManager.registerOwner(this,
                               propertyQualifier + "proxyPort",
                               (short)1);
        Context ctx = null;

        SSLServerSocketFactory factory;
        try {
            // A missing VBSharedSecurityContext reference becomes INTERNAL. The same context later
            // supplies the cipher suites.
            ctx = (Context)orb.resolve_initial_references("VBSharedSecurityContext");
            factory = ctx.getServerSSLContext().getServerSocketFactory();
        } catch (InvalidName innerEx) {
            throw new INTERNAL("Couldnt get SSL socket factory");
        }

        String addr = mgr.getHostName();
        try {
            // A non-empty host name binds only that address, with a backlog of 50. Otherwise the
            // socket binds all interfaces, and the ORB's local host name is what gets advertised.
            // Any IOException becomes COMM_FAILURE.
            if (addr != null
                && !addr.equals("")) {
                InetAddress inetAddr = InetAddress.getByName(addr);
                _serverSocket = factory.createServerSocket(_port, 50, inetAddr);
            } else {
                addr = _orb.getLocalHost();
                _serverSocket = factory.createServerSocket(_port);
            }
        } catch (IOException innerEx) {
            throw new COMM_FAILURE(innerEx.toString());
        }

        String [] suites = ctx.getEnabledCipherSuites();
        // The context's cipher suites take precedence. Null falls back to every suite the factory
        // supports.
        if (suites == null)
            suites = factory.getSupportedCipherSuites();
        ((SSLServerSocket)_serverSocket).setEnabledCipherSuites(suites);
        // client authentication is needed when the target requires trust in the client
        if ((_requires & EstablishTrustInClient.value) == EstablishTrustInClient.value)
            ((SSLServerSocket)_serverSocket).setNeedClientAuth(true);

        // Reads back the bound port. If the socket was bound to port 0, the advertised port is the
        // one actually assigned.
        _port = _serverSocket.getLocalPort();

        // Advertises the proxy port when it is non-zero, else the local port. For example, proxy 0
        // and local 4567 give 4567.
        SSLComponentImpl ssl_comp = new SSLComponentImpl(_orb, _proxyPort != 0 ? _proxyPort : _port, _supports, _requires);
        ProfileBodyValue profile = (ProfileBodyValue)mgr.profile();
        // With no existing profile, a new IIOP 1.2 profile holds only this component. Otherwise
        // the component is appended to a copied, one-longer array.
        if (profile == null) {
            profile = new ProfileImpl(orb);
            profile.version = new Version((byte)1, (byte)2);   // IIOP 1.2
            profile.components = new ComponentValue[]{ssl_comp};
        } else {
            ComponentValue [] comps = new ComponentValue[profile.components.length + 1];
            System.arraycopy(profile.components, 0, comps, 0, profile.components.length);
            comps[profile.components.length] = ssl_comp;
            profile.components = comps;
        }
        // The host is filled in only when empty, so a host already set in the profile is kept.
        if (profile.host == null ||
            profile.host.equals("")) {
            profile.host = addr;
        }
        mgr.profile(profile);

        // Logs the start message only when an observer with a logger exists and INFO is allowed.
        if (_observer != null
            && _observer._logger != null
            && _observer._logger.isLoggingAllowed(VBLogLevel.INFO)) {
            String msg = propertyQualifier +
                "(Gatekeeper Callback Listener) has been started at " +
                addr + ":" + _port + "]";

            _observer._logger.info(null, msg);
        }
    }

    public ProtocolConnection accept(int tag) {
        try {
            // Blocks until a client connects. The tag is written to the peer as a big-endian
            // 4-byte int before any GIOP traffic.
            Socket socket = _serverSocket.accept();
            SSLConnection sslConnection = new SSLConnection(_orb, socket,
                                                            _supports, _requires);
            DataOutputStream dos = new DataOutputStream(sslConnection.getOutputStream());
            dos.writeInt(tag);
            dos.flush();
            return new GiopConnection(_orb, sslConnection);
        } catch (IOException ex) {
            // Any I/O failure while accepting or sending the tag is rethrown as COMM_FAILURE.
            throw new COMM_FAILURE(ex.toString());
        }
    }

    public void destroy() {
        try {
            // Any exception from closing the socket is rethrown as COMM_FAILURE.
            _serverSocket.close();
        } catch (Exception ex) {
            throw new COMM_FAILURE(ex.toString());
        }
    }

}
