/*
 * Opens an SSL server socket from the shared security context and publishes matching TLS and SSL
 * components for its end point. The full constructor binds the socket, sets its cipher suites and
 * client-certificate rule, reads back the actual port, and registers the profile under the
 * engine's name. The options come from the property setters and the _supports/_requires defaults.
 * accept then yields one handshaken SSLConnection per call until destroy closes the server socket.
 */
package com.borland.security.csiv2;

import com.borland.security.LOG;
import com.borland.security.shared.Context;
import com.mivotro.vbroker.IIOP.ProfileImpl;
import com.mivotro.vbroker.IIOP.ServerProtocolAdapter;
import com.mivotro.vbroker.IOP.ComponentValue;
import com.mivotro.vbroker.Logging.LoggerObserverImpl;
import com.mivotro.vbroker.ProtocolEngine.Listener;
import com.mivotro.vbroker.ProtocolEngine.ProtocolAdapter;
import com.mivotro.vbroker.ProtocolEngine.ServerConnectionManager;
import com.mivotro.vbroker.orb.ORB;
import com.mivotro.vbroker.properties.PropertyManager;
import com.mivotro.vbroker.util.VBLogLevel;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLServerSocketFactory;
import javax.net.ssl.SSLSocket;

import org.omg.CORBA.COMM_FAILURE;
import org.omg.CORBA.INITIALIZE;
import org.omg.CORBA.INTERNAL;
import org.omg.CORBA.ORBPackage.InvalidName;
import org.omg.CSIIOP.EstablishTrustInClient;
import org.omg.CSIIOP.TransportAddress;

/**
 * The SSL listener of a server engine (listener type SSL): it binds an SSL server socket of the
 * shared security context on the engine's host (port <code>&lt;prefix&gt;port</code>, published as
 * <code>&lt;prefix&gt;proxyPort</code> when set; <code>&lt;prefix&gt;trustInClient=true</code>
 * requires the client's certificate), publishes its TLS and SSL components in the
 * ListenPointRegistrar under the engine's name, and accepts SSL connections.
 */
public class SSLListener implements Listener, SSLTransport
{
  protected ORB _orb;
  protected ServerSocket _serverSocket;
  protected int _port;
  protected int _proxyPort;
  /** integrity, confidentiality, trust in target and in client */
  protected short _supports = 0x66;
  /** integrity and confidentiality */
  protected short _requires = 0x06;
  protected LoggerObserverImpl _observer;
  protected ServerConnectionManager _scm;

  protected SSLListener()
  {
  }

  public SSLListener(ORB orb)
  {
    _orb = orb;
    try {
      _observer = LOG.getLoggerObserver(orb, orb.getPropertyManager());
    } catch (InvalidName e) {
      throw new INTERNAL("Could not resolve the logger");
    }
  }

  public SSLListener(ORB orb, ServerConnectionManager scm, String propertyPrefix)
  {
    this(orb);
    _scm = scm;
    PropertyManager pm = orb.getPropertyManager();
    // Registers this listener as owner of its three prefixed properties, whose values the setters
    // below parse into _port, _proxyPort and _requires.
    pm.registerOwner(this, propertyPrefix + "port", (short) 1);
    pm.registerOwner(this, propertyPrefix + "proxyPort", (short) 1);
    pm.registerOwner(this, propertyPrefix + "trustInClient", (short) 1);

    Context ctx;
    ListenPointRegistrar registrar;
    try {
      ctx = (Context) orb.resolve_initial_references("VBSharedSecurityContext");
      registrar = (ListenPointRegistrar) orb.resolve_initial_references("VBListenPointRegistrar");
    } catch (InvalidName e) {
      throw new INTERNAL("Could not resolve " + e.getMessage());
    }
    SSLContext ssl = ctx.getServerSSLContext();
    // With no server SSL context, construction fails before any socket is bound or any profile is
    // registered.
    if (ssl == null)
      throw new INITIALIZE("vbroker.security.secureTransport is false: no SSL listener");
    SSLServerSocketFactory factory = ssl.getServerSocketFactory();
    String host = scm.getEngine().getHostName();
    try {
      // Uses a backlog of 50 and binds to the engine's host address only; a _port of 0 lets the
      // system choose a free port.
      _serverSocket = factory.createServerSocket(_port, 50, InetAddress.getByName(host));
    } catch (IOException e) {
      throw new COMM_FAILURE(e.toString());
    }
    // Cipher suites are restricted only when the context lists some; otherwise the factory's
    // defaults stay.
    if (ctx.getEnabledCipherSuites() != null)
      ((SSLServerSocket) _serverSocket).setEnabledCipherSuites(ctx.getEnabledCipherSuites());
    // Client certificates are demanded only when setTrustInClient has added EstablishTrustInClient
    // to _requires.
    if ((_requires & EstablishTrustInClient.value) == EstablishTrustInClient.value)
      ((SSLServerSocket) _serverSocket).setNeedClientAuth(true);
    // Reads the port actually bound, which differs from the configured one when that was 0.
    _port = _serverSocket.getLocalPort();

    // A proxy port replaces the bound port in what is published. For example, bound 9001 with
    // proxyPort 443 publishes 443 in both components, while the log line still shows 9001.
    int port = _proxyPort != 0 ? _proxyPort : _port;
    // The short cast wraps ports above 32767 negative, and readers mask them back with 0xffff.
    TransportAddress[] addresses = {new TransportAddress(host, (short) port)};
    // Both components carry the same options, and the profile's port equals the published one.
    registrar.registerProfile(scm.getEngine().getName(), new ProfileImpl(orb, host, port, new ComponentValue[] {
        new TLSCompImpl(orb, _supports, _requires, addresses), new SSLComponentImpl(orb, port, _supports, _requires)}));

    if (_observer != null && _observer._logger != null && _observer._logger.isLoggingAllowed(VBLogLevel.INFO))
      _observer._logger.info(null, propertyPrefix + " (SSL listener) has been started at " + host + ":" + _port);
  }

  public void setPort(String port)
  {
    _port = Integer.parseInt(port);
  }

  public void setProxyPort(String port)
  {
    _proxyPort = Integer.parseInt(port);
  }

  public void setTrustInClient(String trust)
  {
    // Only sets the bit: "false" or any non-true text leaves _requires as it was.
    if (Boolean.parseBoolean(trust))
      _requires |= EstablishTrustInClient.value;
  }

  /**
   * Accepts a connection and completes its handshake; a failed handshake is COMM_FAILURE.
   */
  public ProtocolAdapter accept(long timeout)
  {
    try {
      Socket socket = _serverSocket.accept();
      try {
        ((SSLSocket) socket).startHandshake();
      } catch (IOException e) {
        // Closes the accepted socket so a failed handshake leaves nothing open; the rethrown
        // IOException becomes COMM_FAILURE below.
        socket.close();
        throw e;
      }
      // Each connection carries this listener's current options.
      return new ServerProtocolAdapter(_orb, new SSLConnection(_orb, socket, _supports, _requires), _scm);
    } catch (IOException e) {
      throw new COMM_FAILURE(e.toString());
    }
  }

  public void destroy()
  {
    try {
      // Closing the server socket also ends a thread blocked in accept, which then gets
      // COMM_FAILURE.
      _serverSocket.close();
    } catch (IOException e) {
      throw new COMM_FAILURE(e.toString());
    }
  }

  public String protocol()
  {
    // The protocol name is the transport name, "ssl".
    return transport();
  }

  public String transport()
  {
    return "ssl";
  }
}
