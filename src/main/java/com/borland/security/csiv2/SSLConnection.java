package com.borland.security.csiv2;

import com.borland.security.shared.Context;
import com.mivotro.vbroker.IIOP.ProfileBodyValue;
import com.mivotro.vbroker.orb.TcpConnectionInfo;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;

import org.omg.CORBA.COMM_FAILURE;
import org.omg.CORBA.INTERNAL;
import org.omg.CORBA.NO_PERMISSION;
import org.omg.CORBA.ORB;
import org.omg.CORBA.ORBPackage.InvalidName;
import org.omg.CSIIOP.TransportAddress;

/**
 * A connection over an SSL socket: one a listener accepted, or one a client opens with the shared
 * security context's SSL context.
 */
public class SSLConnection implements TcpConnectionInfo
{
  private final ORB _orb;
  private Socket _socket;
  private String _localHost;
  private int _localPort;
  /**
   * This is passed to Socket.connect as an int, where 0 means no limit.
   */
  private long _wait;

  /**
   * A connection over an accepted socket, with the association options its listener supports
   * and requires.
   */
  public SSLConnection(ORB orb, Socket socket, short supports, short requires)
  {
    _orb = orb;
    _socket = socket;
  }

  /**
   * A client connection to a target, opened by connect.
   *
   * @param inbound whether requests come in over it
   * @param wait the connect timeout in milliseconds, 0 for none
   */
  public SSLConnection(ORB orb, boolean inbound, long wait, org.omg.CORBA.Object target, Bid bid)
  {
    this(orb, null, 0, inbound, wait, target, bid);
  }

  /**
   * A client connection from a local address.
   */
  public SSLConnection(ORB orb, String localHost, int localPort, boolean inbound, long wait,
                       org.omg.CORBA.Object target, Bid bid)
  {
    _orb = orb;
    _localHost = localHost;
    _localPort = localPort;
    _wait = wait;
  }

  /**
   * A connection to a gatekeeper's callback end point, connected at once.
   *
   * @param inbound whether requests come in over it
   * @param wait the connect timeout in milliseconds, 0 for none
   */
  public SSLConnection(ORB orb, TransportAddress address, boolean inbound, int wait, short requires,
                       com.mivotro.vbroker.gatekeeper.AliasManager gatekeeper)
  {
    this(orb, null, 0, inbound, wait, null, null);
    // The address port is an unsigned short in a Java short; the mask gives 0 to 65535.
    connect(new com.mivotro.vbroker.IIOP.ProfileImpl(null, address.host_name, address.port & 0xffff, null), false);
  }

  /**
   * Connects to the profile's host and port and completes the SSL handshake: a refused handshake
   * is NO_PERMISSION, any other failure COMM_FAILURE.
   */
  public void connect(ProfileBodyValue profile, boolean tcpNoDelay)
  {
    Context ctx;
    try {
      // The socket factory comes from the shared security context; a missing reference is
      // INTERNAL.
      ctx = (Context) _orb.resolve_initial_references("VBSharedSecurityContext");
    } catch (InvalidName e) {
      throw new INTERNAL("Couldnt get SSL socket factory");
    }
    SSLContext ssl = ctx.getSSLContext();
    // A null SSL context means secure transport is off, so no SSL connection can be opened.
    if (ssl == null)
      throw new NO_PERMISSION("vbroker.security.secureTransport is false");
    try {
      SSLSocket socket = (SSLSocket) ssl.getSocketFactory().createSocket();
      // The socket is stored before bind and connect, so close() in the catch blocks releases it
      // when any later step fails.
      _socket = socket;
      // The socket is bound only when a local host is given. A local port of 0 lets the system
      // pick one.
      if (_localHost != null)
        socket.bind(new InetSocketAddress(_localHost, _localPort));
      socket.connect(new InetSocketAddress(profile.host, profile.port), (int) _wait);
      socket.setTcpNoDelay(tcpNoDelay);
      // Null keeps the factory's default suites. The suites are set before startHandshake so they
      // apply to this handshake.
      if (ctx.getEnabledCipherSuites() != null)
        socket.setEnabledCipherSuites(ctx.getEnabledCipherSuites());
      // The handshake runs here, so a refusal surfaces from connect rather than on the first read
      // or write.
      socket.startHandshake();
    } catch (SSLException e) {
      close();
      throw new NO_PERMISSION("SSL handshake with " + profile.host + ":" + profile.port + " failed: " + e.getMessage());
    } catch (IOException e) {
      close();
      throw new COMM_FAILURE("Cannot connect to " + profile.host + ":" + profile.port + ": " + e);
    }
  }

  public Socket getSocket()
  {
    return _socket;
  }

  public InputStream getInputStream() throws IOException
  {
    return _socket.getInputStream();
  }

  public OutputStream getOutputStream() throws IOException
  {
    return _socket.getOutputStream();
  }

  /**
   * This does nothing when no socket has been made yet. A failed close is ignored.
   */
  public void close()
  {
    try {
      if (_socket != null)
        _socket.close();
    } catch (IOException e) {
      // closed already
    }
  }

  /**
   * The socket must be an SSLSocket; any other socket throws ClassCastException here.
   */
  public SSLSession getPeerSession()
  {
    return ((SSLSocket) _socket).getSession();
  }
}
