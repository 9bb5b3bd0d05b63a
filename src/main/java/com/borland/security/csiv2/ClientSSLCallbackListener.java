/*
 * Connects to a gatekeeper's SSL callback endpoint and serves requests that arrive over that one
 * connection, while rewriting the IORs of objects exported through it. The constructor resolves
 * the gatekeeper reference from _ior and takes the host and SSL port from its callback profile. It
 * then registers a TLS-only profile with the ListenPointRegistrar, opens the SSL connection and
 * reads a stream id from it. accept hands that connection to the ORB once as a
 * ServerProtocolAdapter, and later callers block until destroy. create, as an IOR creation
 * interceptor, replaces each IOR that names this endpoint with one the gatekeeper exports under
 * the stream id, and adds the CSI mechanism list to it.
 */
package com.borland.security.csiv2;

import com.borland.security.LOG;
import com.mivotro.vbroker.IIOP.ProfileBodyValue;
import com.mivotro.vbroker.IIOP.ProfileImpl;
import com.mivotro.vbroker.IIOP.ServerProtocolAdapter;
import com.mivotro.vbroker.IOP.ComponentValue;
import com.mivotro.vbroker.IOP.IORValue;
import com.mivotro.vbroker.IOP.IORValueHolder;
import com.mivotro.vbroker.Logging.LoggerObserverImpl;
import com.mivotro.vbroker.PortableServerExt.IORCreationInterceptor;
import com.mivotro.vbroker.ProtocolEngine.GenericSCM;
import com.mivotro.vbroker.ProtocolEngine.Listener;
import com.mivotro.vbroker.ProtocolEngine.ProtocolAdapter;
import com.mivotro.vbroker.ProtocolEngine.ServerConnectionManager;
import com.mivotro.vbroker.gatekeeper.AliasManager;
import com.mivotro.vbroker.gatekeeper.AliasManagerHelper;
import com.mivotro.vbroker.orb.ORB;
import com.mivotro.vbroker.properties.PropertyManager;
import com.mivotro.vbroker.util.VBLogLevel;

import java.io.DataInputStream;
import java.io.IOException;

import org.omg.CORBA.Any;
import org.omg.CORBA.COMM_FAILURE;
import org.omg.CORBA.INITIALIZE;
import org.omg.CORBA.INTERNAL;
import org.omg.CORBA.ORBPackage.InvalidName;
import org.omg.CORBA.Policy;
import org.omg.CORBA.PolicyError;
import org.omg.CORBA.SetOverrideType;
import org.omg.CSIIOP.TransportAddress;
import org.omg.PortableServer.POA;

public class ClientSSLCallbackListener implements Listener,
    IORCreationInterceptor, SSLTransport {

  private ORB _orb;
  private AliasManager _gatekeeper;
  /**
   * Integer read first from the gatekeeper connection in the constructor; create passes it to
   * exportWebServerAs with every object it exports.
   */
  private int _streamId;
  private ProfileBodyValue _profile;
  private int _sslPort;

  private SSLConnection _connection;
  private boolean _shutdown;
  /**
   * Stringified gatekeeper reference, assigned only through setGatekeeper.
   */
  private String _ior;
  /**
   * Set by the first accept call; only that call returns an adapter over _connection.
   */
  private boolean _accepted = false;
  private ServerConnectionManager _scm;
  protected LoggerObserverImpl _observer;

  public ClientSSLCallbackListener(ORB orb, ServerConnectionManager scm,
      String id) {
    _orb = orb;
    PropertyManager mgr = orb.getPropertyManager();

    ListenPointRegistrar lpr = null;
    try {
      _observer = LOG.getLoggerObserver(_orb, mgr);
      lpr = (ListenPointRegistrar) orb
          .resolve_initial_references("VBListenPointRegistrar");
    }
    catch (InvalidName ex) {
      throw new INTERNAL(
          "Couldn not resolve either VBLogger or VBListenPointRegistrar");
    }

    if (_observer != null && _observer._logger != null
        && _observer._logger.isLoggingAllowed(VBLogLevel.DEBUG)) {
      _observer._logger.debug("Starting Callback Listener for " + id);
    }

    _scm = scm;
    mgr.registerOwner(this, id + "gatekeeper", (short) 1);
    // _ior is assigned only in setGatekeeper, so it must hold the gatekeeper reference by this
    // point; string_to_object turns it into the AliasManager used for the callback endpoint, the
    // object export and the SSL connection.
    _gatekeeper = AliasManagerHelper.narrow(orb.string_to_object(_ior));
    try {
      // Overrides a policy on the gatekeeper reference with a short value of 0; if PolicyError is
      // raised, the reference narrowed on the line above is kept unchanged.
      Any a = orb.create_any();
      a.insert_short((short) 0);
      Policy[] policies = {orb.create_policy(1447645969, a)};
      _gatekeeper = AliasManagerHelper.narrow(_gatekeeper._set_policy_override(
          policies, SetOverrideType.SET_OVERRIDE));
    }
    catch (PolicyError ex) {}
    _profile = new ProfileImpl(_orb, _orb.getEntityRegistry(),
                               _gatekeeper.getCallbackEndpoint());
    scm.getEngine().profile(_profile);

    // The address starts with the gatekeeper's host and port 0; the port is filled in from the
    // first SSL component found below, and the same array then feeds the TLS component and the SSL
    // connection.
    TransportAddress addr[] = {
        new TransportAddress(_profile.host, (short) 0)};

    TLSCompImpl tlscomp = null;
    // Only the first SSL security-transport component is used; its supports and requires options
    // are copied into the TLS component.
    for (int i = 0; i < _profile.components.length; i++) {
      if (_profile.components[i].tag() == org.omg.SSLIOP.TAG_SSL_SEC_TRANS.value) {
        SSLComponentValue scv = (SSLComponentValue) _profile.components[i];
        // The port is narrowed to short for TransportAddress only. _sslPort keeps the port itself,
        // which getMyProfile compares with the SSL components of IORs made for this endpoint.
        addr[0].port = (short) (_sslPort = scv.port());
        tlscomp = new TLSCompImpl(_orb, scv.target_supports(),
                                  scv.target_requires(), addr);
        break;
      }
    }

    // Without an SSL component there is no port to connect to, so construction fails with
    // INITIALIZE instead of leaving a listener with no connection.
    if (tlscomp == null) {
      if (_observer != null && _observer._logger != null &&
          _observer._logger.isLoggingAllowed(VBLogLevel.INFO)) {
        _observer._logger.info(null,
                               "The Gatekeeper doesn't have SSL callback listener running");
      }
      throw new INITIALIZE(_ior + "doesn't have SSL callback listener running.");
    }

    // Registers, under the engine's name, a profile with the gatekeeper's host and IIOP port whose
    // only component is the TLS component, so the registrar can return it for this listen point.
    lpr.registerProfile(scm.getEngine().getName(),
                        new ProfileImpl(orb, _profile.host, _profile.port,
                                        new ComponentValue[] {
                                        tlscomp}));
    try {
      // Opens the SSL connection to addr[0] through the gatekeeper; the first four bytes read back
      // form the big-endian int stream id. An IOException from either step becomes COMM_FAILURE.
      _connection = new SSLConnection(_orb, addr[0], true, 0, (short) 0,
                                      _gatekeeper);
      DataInputStream dis = new DataInputStream(_connection.getInputStream());
      _streamId = dis.readInt();
    }
    catch (IOException e) {
      throw new COMM_FAILURE(e.toString());
    }

    // The ORB's listen point table gets the ssl transport and gatekeeper profile only when the
    // connection manager exports bidirectional endpoints; the cast requires scm to be a
    // GenericSCM.
    if (((GenericSCM) scm).exportBiDir()) {
      _orb.listenpointTable().updateEndPoints(transport(), scm, _profile);
    }
    if (_observer != null && _observer._logger != null &&
        _observer._logger.isLoggingAllowed(VBLogLevel.INFO)) {
      _observer._logger.info(null, id + " has been started at " +
                             addr[0].host_name + ":" + addr[0].port);
    }

  }

  /**
   * The timeout is not used. The first call returns an adapter over the single connection. Every
   * later call waits on this object's monitor until destroy sets _shutdown, then closes the
   * connection and returns null; an interrupt is swallowed and the flag is checked again.
   */
  public synchronized ProtocolAdapter accept(long timeout) {
    if (!_accepted) {
      _accepted = true;

      return new ServerProtocolAdapter(_orb, _connection, _scm);
    }
    else {
      while (!_shutdown) {
        try {
          this.wait();
        }
        catch (InterruptedException e) {}
      }
      _connection.close();
      return null;
    }
  }

  /**
   * Sets the flag that accept loops on and wakes one thread waiting there; holding the same
   * monitor keeps the change visible to that thread.
   */
  public synchronized void destroy() {
    _shutdown = true;
    this.notify();
  }

  public String protocol() {
    return transport();
  }

  public String transport() {
    return "ssl";
  }

  public String getGatekeeper() {
    return _ior;
  }

  /**
   * Returns the first IIOP profile that has an SSL component whose port equals _sslPort and whose
   * host equals the gatekeeper's host, or null. For example, with _sslPort 9443, a profile on that
   * host with SSL port 9443 matches and one with 9444 does not.
   */
  private ProfileBodyValue getMyProfile(IORValue iorv) {
    for (int i = 0; i < iorv.profiles.length; i++) {
      if (iorv.profiles[i].tag() == org.omg.IOP.TAG_INTERNET_IOP.value) {
        ProfileBodyValue iiopProfile = (ProfileBodyValue) (iorv.profiles[i]);
        for (int j = 0; j < iiopProfile.components.length; j++) {
          if (iiopProfile.components[j].tag() == org.omg.SSLIOP.TAG_SSL_SEC_TRANS.value) {
            SSLComponentValue sslcomp = (SSLComponentValue) iiopProfile.
                components[j];
            if (_sslPort == sslcomp.port() && _profile.host.equals(iiopProfile.host)) {
              return iiopProfile;
            }
          }
        }
      }
    }
    return null;
  }

  /**
   * For each IIOP profile, every TLS address in mechList's mechanisms is overwritten with that
   * profile's host and SSL port. A copy is then appended, so each profile gets its own addresses.
   * The port stays 0 if the profile has no SSL component. Every transport mechanism must be a
   * TLSComponentValue, or the cast throws.
   */
  private void addIntoAllIOP(CSISecMechListValue mechList, IORValue iorv) {
    CompoundSecMechValue[] mechs = mechList.getMechs();

    for (int i = 0; i < iorv.profiles.length; i++) {
      if (iorv.profiles[i].tag() == org.omg.IOP.TAG_INTERNET_IOP.value) {
        ProfileBodyValue iiopProfile = (ProfileBodyValue) (iorv.profiles[i]);

        String host = iiopProfile.host;
        short port = 0;
        for (int j = 0; j < iiopProfile.components.length; j++) {
          if (iiopProfile.components[j].tag() == org.omg.SSLIOP.TAG_SSL_SEC_TRANS.value) {
            SSLComponentValue sslcomp = (SSLComponentValue)iiopProfile.
                components[j];
            port = (short) sslcomp.port();
            break;
          }
        }

        // Substitute Endpoints for SSL transport
        for (int j = 0; j < mechs.length; j++) {
          TLSComponentValue tlscomp = (TLSComponentValue) mechs[j].transport_mech();
          TransportAddress[] addrs = tlscomp.addresses();
          for (int k = 0; k < addrs.length; k++) {
            addrs[k].host_name = host;
            addrs[k].port = port;
          }

        }
        ComponentValue[] components = new ComponentValue[iiopProfile.components.length +
            1];
        System.arraycopy(iiopProfile.components, 0, components, 0,
                         iiopProfile.components.length);
        components[iiopProfile.components.length] = mechList.copy();
        iiopProfile.components = components;
      }
    }
  }

  // Tricks done here to encode the stream id on top of the requested gatekeeper
  public void create(POA poa, IORValueHolder iorH) {
    IORValue iorv = iorH.value;

    ProfileBodyValue iiopProfile = getMyProfile(iorv);

    if (iiopProfile == null) { // The call is not for us
      return;
    }

    // The mechanism list comes from the matched profile; if that profile has none, the exported
    // IOR is stored without added CSI components.
    CSISecMechListValue mechList = null;
    for (int i = 0; i < iiopProfile.components.length; i++) {
      if (iiopProfile.components[i].tag() ==
          org.omg.IOP.TAG_CSI_SEC_MECH_LIST.value) {
        mechList = (CSISecMechListValue) iiopProfile.components[i];
        break;
      }
    }

    org.omg.CORBA.Object obj = _orb.iorToObject(iorv);
    // The gatekeeper exports the object under its repository id and _streamId. The mechanism list
    // is then added to each IIOP profile of the IOR that comes back, not of the original, and that
    // IOR replaces the holder's value.
    obj = _gatekeeper.exportWebServerAs(obj, new String[] {iorv.type_id},
                                        _streamId);
    IORValue exported = _orb.objectToIor(obj);

    if (mechList != null) {
      addIntoAllIOP(mechList, exported);
    }

    iorH.value = exported;
  }

  /**
   * Null, empty and the string "null" are ignored, so any gatekeeper reference set earlier stays
   * in place.
   */
  public void setGatekeeper(String ior) {
    if (ior == null || ior.equals("") || ior.equals("null")) {
      return;
    }
    else {
      _ior = ior;
    }
  }

}
