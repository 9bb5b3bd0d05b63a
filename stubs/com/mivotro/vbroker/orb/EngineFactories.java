/*
 * Stand-in for the host ORB's transports, plugged into JacORB's pluggable transport
 * (jacorb.transport.factories) in place of its IIOP: JacORB reads and writes GIOP over the
 * sockets of the host's connections. On the server, the connections the host's server engines
 * accept; on the client, the connection that the winning bid on the reference opens, or, for a
 * reference with the end point of a peer's bidirectional connection, that connection.
 */
package com.mivotro.vbroker.orb;

import com.mivotro.vbroker.IIOP.ProfileBodyValue;
import com.mivotro.vbroker.ProtocolEngine.Connection;

import java.io.IOException;
import java.net.Socket;

import javax.net.ssl.SSLSocket;

import org.jacorb.config.ConfigurationException;
import org.jacorb.orb.etf.ListenerBase;
import org.jacorb.orb.etf.ProfileBase;
import org.jacorb.orb.iiop.ClientIIOPConnection;
import org.jacorb.orb.iiop.IIOPAddress;
import org.jacorb.orb.iiop.IIOPFactories;
import org.jacorb.orb.iiop.IIOPProfile;
import org.jacorb.orb.iiop.ServerIIOPConnection;
import org.omg.CORBA.COMM_FAILURE;
import org.omg.CORBA.INITIALIZE;

public class EngineFactories extends IIOPFactories {
  protected org.omg.ETF.Connection create_connection_internal() {
    return new Client();
  }

  protected org.omg.ETF.Listener create_listener_internal() {
    return new Server();
  }

  public ProfileBase demarshal_profile(org.omg.IOP.TaggedProfileHolder profile, org.omg.IOP.TaggedComponentSeqHolder components) {
    Profile result = new Profile();
    configureResult(result);
    result.demarshal(profile, components);
    ORB host = ORB.of(configuration.getORB());
    ORB.BiDirPeer peer = host == null ? null : host.biDirPeer(profile.value);
    if (peer != null)
      configuration.getORB().getClientConnectionManager().addConnection(peer.connection, result);
    return result;
  }

  /**
   * JacORB's IIOP profile, except that it matches another only with the same components too (two
   * end points of one host may differ only in a component, as HTTPS ones do), and that with a
   * CSIv2 mechanism list of no mechanism (which JacORB would read the first of) the SSL port is
   * that of the SSL component.
   */
  static class Profile extends IIOPProfile {
    public boolean is_match(org.omg.ETF.Profile other) {
      return super.is_match(other) && other instanceof ProfileBase
          && java.util.Arrays.deepEquals(components(this), components((ProfileBase) other));
    }

    private static Object[] components(ProfileBase profile) {
      org.omg.IOP.TaggedComponent[] tcs = profile.getComponents().asArray();
      Object[] data = new Object[tcs.length];
      for (int i = 0; i < tcs.length; i++)
        data[i] = new Object[] {tcs[i].tag, tcs[i].component_data};
      return data;
    }

    public int getSSLPort() {
      try {
        return super.getSSLPort();
      } catch (ArrayIndexOutOfBoundsException e) {
        return getSSL() == null ? -1 : getSSL().port & 0xffff;
      }
    }
  }

  /** A client connection over the host connection of the connector the host chose for it. */
  public static class Client extends ClientIIOPConnection {
    com.mivotro.vbroker.IIOP.ProtocolConnector connector;

    public synchronized void connect(org.omg.ETF.Profile server, long timeout) {
      if (connected)
        return;
      if (connector == null)
        throw new COMM_FAILURE("No connector for " + server);
      socket = ((TcpConnectionInfo) connector.open()).getSocket();
      try {
        in_stream = socket.getInputStream();
        out_stream = socket.getOutputStream();
      } catch (IOException e) {
        throw handleCommFailure(e);
      }
      use_ssl = socket instanceof SSLSocket;
      profile = (ProfileBase) server;
      connection_info = socket.getInetAddress().getHostAddress() + ":" + socket.getPort();
      connected = true;
    }
  }

  /** A server connection over a connection a server engine accepted. */
  static class Served extends ServerIIOPConnection {
    final Connection host;

    Served(Socket socket, Connection host) throws IOException {
      super(socket, socket instanceof SSLSocket, new org.jacorb.orb.listener.NullTCPConnectionListener());
      this.host = host;
    }
  }

  /** The server engines of the vbroker.se.default property, as JacORB's listener. */
  public static class Server extends ListenerBase {
    private ORB _host;

    public void listen() {
      _host = ORB.of(orb);
      _host.serveWith(this);
    }

    private ProfileBodyValue defaultProfile() {
      String engine = _host.getPropertyManager().getString("vbroker.se.default", "iiop_tp").split(",")[0].trim();
      return _host.protocolManager().getServerEngine(engine).profile();
    }

    public org.omg.ETF.Profile endpoint() {
      ProfileBodyValue p = defaultProfile();
      IIOPProfile profile = new IIOPProfile(new IIOPAddress(p.host, p.port), null, 2);
      try {
        profile.configure(configuration);
      } catch (ConfigurationException e) {
        throw new INITIALIZE(e.toString());
      }
      return profile;
    }

    void deliver(Connection connection) {
      try {
        Served served = new Served(((TcpConnectionInfo) connection).getSocket(), connection);
        served.configure(configuration);
        deliverConnection(served);
      } catch (IOException e) {
        throw new COMM_FAILURE(e.toString());
      } catch (ConfigurationException e) {
        throw new COMM_FAILURE(e.toString());
      }
    }

    public void destroy() {
      _host.protocolManager().destroy();
      super.destroy();
    }
  }
}
