/*
 * Stand-in for the host ORB's plain IIOP connection: a TCP socket to a profile's host and port,
 * or one a listener accepted.
 */
package com.mivotro.vbroker.IIOP;

import com.mivotro.vbroker.orb.ORB;
import com.mivotro.vbroker.orb.TcpConnectionInfo;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

import org.omg.CORBA.COMM_FAILURE;

public class Connection implements TcpConnectionInfo {
  private final Socket _socket;

  public Connection(ORB orb, ProfileBodyValue profile, boolean tcpNoDelay, long wait) {
    _socket = new Socket();
    try {
      _socket.connect(new InetSocketAddress(profile.host, profile.port), (int) wait);
      _socket.setTcpNoDelay(tcpNoDelay);
    } catch (IOException e) {
      throw new COMM_FAILURE("Cannot connect to " + profile.host + ":" + profile.port + ": " + e);
    }
  }

  public Connection(Socket accepted) {
    _socket = accepted;
  }

  public Socket getSocket() {
    return _socket;
  }
}
