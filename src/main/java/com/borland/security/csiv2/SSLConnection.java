package com.borland.security.csiv2;

import com.mivotro.vbroker.ProtocolEngine.Connection;

import java.net.Socket;

import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;

import org.omg.CORBA.ORB;

/**
 * A connection over an SSL socket.
 */
public class SSLConnection implements Connection
{
  private final Socket _socket;

  /**
   * A connection over an accepted socket, with the association options its listener supports
   * and requires.
   */
  public SSLConnection(ORB orb, Socket socket, short supports, short requires)
  {
    _socket = socket;
  }

  public SSLSession getPeerSession()
  {
    return ((SSLSocket) _socket).getSession();
  }
}
