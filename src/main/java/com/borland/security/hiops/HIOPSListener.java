package com.borland.security.hiops;

import com.borland.security.LOG;
import com.borland.security.csiv2.SSLListener;
import com.borland.security.shared.Context;
import com.mivotro.vbroker.IIOP.ProfileBodyValue;
import com.mivotro.vbroker.ProtocolEngine.GenericSCM;
import com.mivotro.vbroker.ProtocolEngine.ServerConnectionManager;
import com.mivotro.vbroker.ProtocolEngine.ServerEngine;
import com.mivotro.vbroker.orb.ORB;
import com.mivotro.vbroker.properties.PropertyManager;
import com.mivotro.vbroker.util.VBLogLevel;

import java.io.IOException;
import java.net.InetAddress;

import javax.net.ssl.SSLContext;

import org.omg.CORBA.COMM_FAILURE;
import org.omg.CORBA.INITIALIZE;
import org.omg.CORBA.INTERNAL;
import org.omg.CORBA.ORBPackage.InvalidName;

/**
 * The HTTPS listener of a server engine (listener type HIOPS): it binds an SSL server socket of
 * the shared security context on the engine's host (port <code>&lt;prefix&gt;port</code>),
 * publishes the HTTPS component (the port, or <code>&lt;prefix&gt;proxyPort</code>;
 * <code>&lt;prefix&gt;path</code>, default /; <code>&lt;prefix&gt;expiry</code>) in the engine's
 * profile, exports the profile for bidirectional calls when its connection manager does, and
 * accepts SSL connections as SSLListener does.
 */
public class HIOPSListener extends SSLListener implements HIOPSTransport, PropertyManager.Observer
{
  private String _path = "/";
  private int _expiry;

  HIOPSListener()
  {
  }

  HIOPSListener(ORB orb, ServerConnectionManager scm, String prefix)
  {
    this(orb, scm, prefix, true);
  }

  /**
   * @param bind whether to listen, or only to publish the end point of a web container
   */
  HIOPSListener(ORB orb, ServerConnectionManager scm, String prefix, boolean bind)
  {
    _orb = orb;
    _scm = scm;
    PropertyManager pm = orb.getPropertyManager();
    // Registration comes before binding and publishing, which read _port, _proxyPort, _path and
    // _expiry.
    for (String name : new String[] {"port", "proxyPort", "path", "expiry"})
      pm.registerObserver(this, prefix + name, (short) 1);
    // The options are fixed at 0x66 supported and 0x06 required; no trustInClient property is read
    // for HTTPS.
    _supports = writeSupportedAssociationOptions();
    _requires = writeRequiredAssociationOptions();
    ServerEngine engine = scm.getEngine();
    try {
      _observer = LOG.getLoggerObserver(orb, pm);
      // Without bind no socket is made, and the configured _port is published as the web
      // container's port.
      if (bind) {
        SSLContext ssl = ((Context) orb.resolve_initial_references("VBSharedSecurityContext")).getServerSSLContext();
        if (ssl == null)
          throw new INITIALIZE("vbroker.security.secureTransport is false: no HTTPS listener");
        // The backlog is 50. A _port of 0 binds a free port, which is read back on the next line.
        _serverSocket = ssl.getServerSocketFactory().createServerSocket(_port, 50, InetAddress.getByName(engine.getHostName()));
        _port = _serverSocket.getLocalPort();
      }
    } catch (InvalidName e) {
      throw new INTERNAL("Could not resolve " + e.getMessage());
    } catch (IOException e) {
      throw new COMM_FAILURE(e.toString());
    }

    // A nonzero proxy port is published instead of the bound port.
    ProfileBodyValue profile = publish(engine, _proxyPort != 0 ? _proxyPort : _port);
    // The connection manager must be a GenericSCM, or this cast throws.
    if (((GenericSCM) scm).exportBiDir())
      orb.listenpointTable().updateEndPoints(transport(), scm, profile);

    if (_observer != null && _observer._logger != null && _observer._logger.isLoggingAllowed(VBLogLevel.INFO))
      _observer._logger.info(null, prefix + " (HTTPS listener) has been started at " + engine.getHostName() + ":" + _port + _path);
  }

  /**
   * Adds the HTTPS component of this end point (the port published, the path and expiry) to the
   * engine's profile; the profile.
   */
  protected ProfileBodyValue publish(ServerEngine engine, int port)
  {
    // The engine's profile is changed in place: its components array is replaced by one with the
    // HTTPS component appended. Each call appends another.
    ProfileBodyValue profile = (ProfileBodyValue) engine.profile();
    com.mivotro.vbroker.IOP.ComponentValue[] components = new com.mivotro.vbroker.IOP.ComponentValue[profile.components.length + 1];
    System.arraycopy(profile.components, 0, components, 0, profile.components.length);
    components[profile.components.length] = new ComponentImpl(_orb, _supports, _requires, port, _path, _expiry);
    profile.components = components;
    return profile;
  }

  public void propertyChanged(String name, String value)
  {
    // Values are trimmed, and a port or expiry that is not a number throws NumberFormatException.
    // A change after construction only updates the fields: it neither rebinds the socket nor
    // republishes the component.
    if (name.endsWith(".proxyPort"))
      _proxyPort = Integer.parseInt(value.trim());
    else if (name.endsWith(".port"))
      _port = Integer.parseInt(value.trim());
    else if (name.endsWith(".path"))
      _path = value.trim();
    else if (name.endsWith(".expiry"))
      _expiry = Integer.parseInt(value.trim());
  }

  /**
   * Integrity, confidentiality, trust in target and in client.
   */
  static short writeSupportedAssociationOptions()
  {
    return 0x66;
  }

  /**
   * Integrity and confidentiality.
   */
  static short writeRequiredAssociationOptions()
  {
    return 0x06;
  }

  public String transport()
  {
    return "hiops";
  }
}
