/*
 * Stand-in for the host ORB's own part in JacORB's portable interceptors: it runs the host's IOR
 * interceptors, then the IOR creation interceptors among the listeners of the POA's server
 * engines, on an IORValue made from the engines' profiles and writes the result into JacORB's
 * IIOP profiles; before the first request on a reference, or on a new connection, goes out, has
 * the client engines bid on it, and the winning bid opens the connection if none is open yet;
 * and records the connection of the request a server thread serves while it runs the server
 * request interceptors of the request's POA. The host's own interceptors run after its part, in
 * the order they were added. Requests over a connection of a transport that has bidirectional
 * listen points carry them, and the connection serves the requests coming back; a server keeps
 * the listen points a peer sends, and its calls to references with one of those end points go
 * over the connection they came in on.
 */
package com.mivotro.vbroker.orb;

import com.mivotro.vbroker.IIOP.BiDirListenpointTable;
import com.mivotro.vbroker.IIOP.ProfileBodyValue;
import com.mivotro.vbroker.IIOP.ProfileImpl;
import com.mivotro.vbroker.IOP.ComponentValue;
import com.mivotro.vbroker.IOP.IORValue;
import com.mivotro.vbroker.IOP.IORValueHolder;
import com.mivotro.vbroker.PortableInterceptor.IORInfoImpl;
import com.mivotro.vbroker.PortableServerExt.IORCreationInterceptor;
import com.mivotro.vbroker.PortableServerExt.ServerEnginePolicy;
import com.mivotro.vbroker.ProtocolEngine.ProtocolAdapter;

import java.util.ArrayList;
import java.util.List;

import org.jacorb.orb.giop.ClientConnection;
import org.jacorb.orb.iiop.IIOPAddress;
import org.jacorb.orb.iiop.IIOPProfile;
import org.jacorb.orb.portableInterceptor.ClientRequestInfoImpl;
import org.jacorb.orb.portableInterceptor.IORInfoExt;
import org.jacorb.orb.portableInterceptor.ServerRequestInfoImpl;
import org.omg.CORBA.INTERNAL;
import org.omg.CORBA.LocalObject;
import org.omg.IOP.TAG_INTERNET_IOP;
import org.omg.PortableInterceptor.ClientRequestInfo;
import org.omg.PortableInterceptor.ForwardRequest;
import org.omg.PortableInterceptor.ClientRequestInterceptor;
import org.omg.PortableInterceptor.IORInfo;
import org.omg.PortableInterceptor.IORInterceptor;
import org.omg.PortableInterceptor.ServerRequestInfo;
import org.omg.PortableInterceptor.ServerRequestInterceptor;

class HostInterceptors extends LocalObject implements IORInterceptor, ClientRequestInterceptor, ServerRequestInterceptor {
  private final ORB _orb;
  final List<IORInterceptor> iorInterceptors = new ArrayList<IORInterceptor>();
  final List<ClientRequestInterceptor> clientInterceptors = new ArrayList<ClientRequestInterceptor>();
  final List<ServerRequestInterceptor> serverInterceptors = new ArrayList<ServerRequestInterceptor>();

  HostInterceptors(ORB orb) {
    _orb = orb;
  }

  public String name() { return "VBHost"; }
  public void destroy() { }

  public void establish_components(IORInfo info) {
    IORInfoExt jacorb = (IORInfoExt) info;
    org.jacorb.poa.POA poa;
    try {
      java.lang.reflect.Field field = org.jacorb.orb.portableInterceptor.IORInfoImpl.class.getDeclaredField("poa");
      field.setAccessible(true);
      poa = (org.jacorb.poa.POA) field.get(info);
    } catch (ReflectiveOperationException e) {
      throw new INTERNAL(e.toString());
    }
    String poaName = poa._getQualifiedName();
    IIOPProfile first = (IIOPProfile) jacorb.get_profile(TAG_INTERNET_IOP.value, 0);
    IORInfoImpl host = new IORInfoImpl(_orb, info, poaName, null);
    String[] engines = ((ServerEnginePolicy) host.get_effective_policy(ServerEnginePolicy.TYPE)).value();
    ProfileBodyValue[] profiles = new ProfileBodyValue[engines.length];
    for (int i = 0; i < engines.length; i++) {
      ProfileBodyValue engine = _orb.protocolManager().getServerEngine(engines[i].trim()).profile();
      ComponentValue[] components = new ComponentValue[engine.components.length];
      for (int j = 0; j < components.length; j++)
        components[j] = engine.components[j].copy();
      profiles[i] = new ProfileImpl(_orb, engine.host, engine.port, components);
      profiles[i].version = engine.version;
      profiles[i].object_key = first.get_object_key();
    }
    host.ior_holder = new IORValueHolder(new IORValue("", profiles));
    for (IORInterceptor i : iorInterceptors)
      i.establish_components(host);
    for (String engine : engines)
      for (com.mivotro.vbroker.ProtocolEngine.Listener l : _orb.protocolManager().getServerEngine(engine.trim()).listeners())
        if (l instanceof IORCreationInterceptor)
          ((IORCreationInterceptor) l).create(poa, host.ior_holder);

    for (int i = 0; i < host.ior_holder.value.profiles.length; i++) {
      ProfileBodyValue p = (ProfileBodyValue) host.ior_holder.value.profiles[i];
      IIOPProfile target = first;
      if (i > 0)
        jacorb.add_profile(target = (IIOPProfile) first.copy());
      target.patchPrimaryAddress(new IIOPAddress(p.host, p.port));
      if (p.object_key != null)
        target.set_object_key(p.object_key);
      for (ComponentValue c : p.components)
        target.getComponents().addComponent(c.toTaggedComponent());
    }
  }

  public void components_established(IORInfo info) { }
  public void adapter_manager_state_changed(int id, short state) { }
  public void adapter_state_changed(org.omg.PortableInterceptor.ObjectReferenceTemplate[] templates, short state) { }

  public void send_request(ClientRequestInfo ri) throws ForwardRequest {
    bind(ri);
    for (ClientRequestInterceptor i : clientInterceptors)
      i.send_request(ri);
  }

  private void bind(ClientRequestInfo ri) {
    ClientConnection cc = ((ClientRequestInfoImpl) ri).getConnection();
    if (cc == null)
      return;
    DelegateImpl delegate = _orb.getDelegate(ri.target());
    if (cc.getGIOPConnection().getTransport() instanceof EngineFactories.Served) {
      ORB.BiDirPeer peer = delegate.realConnector(ri.target()) == null ? _orb.biDirPeer(ri.effective_profile()) : null;
      if (peer != null && peer.connection == cc.getGIOPConnection())
        delegate.setConnector(_orb.biDirConnector(peer));
      return;
    }
    if (!(cc.getGIOPConnection().getTransport() instanceof EngineFactories.Client))
      return;
    EngineFactories.Client transport = (EngineFactories.Client) cc.getGIOPConnection().getTransport();
    synchronized (transport) {
      if (delegate.realConnector(ri.target()) == null || transport.connector == null) {
        com.mivotro.vbroker.IIOP.ProtocolConnector connector = _orb.bid(ri.effective_target());
        if (transport.connector == null)
          transport.connector = connector;
      }
    }
    delegate.setConnector(transport.connector);
    exportBiDir(ri, cc, transport.connector);
  }

  /**
   * Sends the ORB's bidirectional listen points of the connection's transport, if it has any,
   * with the request, and has the connection serve the requests that come back over it, as the
   * adapter that the listen point table's factory makes for it.
   */
  private void exportBiDir(ClientRequestInfo ri, ClientConnection cc, com.mivotro.vbroker.IIOP.ProtocolConnector connector) {
    BiDirListenpointTable table = _orb.listenpointTable();
    com.mivotro.vbroker.IOP.ServiceContext points = table.endPointsContext(connector.transport);
    if (points == null)
      return;
    ri.add_request_service_context(new org.omg.IOP.ServiceContext(points.context_id, points.context_data), true);
    ProtocolAdapter adapter = table.adapterFactory(connector.transport).create(
        new com.mivotro.vbroker.IIOP.ProtocolConnection(_orb, connector.open(), null, null), null);
    if (adapter.getConnection() == connector.open())
      cc.getGIOPConnection().setRequestListener(_orb.requestListener());
  }

  public void send_poll(ClientRequestInfo ri) {
    for (ClientRequestInterceptor i : clientInterceptors)
      i.send_poll(ri);
  }

  public void receive_reply(ClientRequestInfo ri) {
    for (ClientRequestInterceptor i : clientInterceptors)
      i.receive_reply(ri);
  }

  public void receive_exception(ClientRequestInfo ri) throws ForwardRequest {
    for (ClientRequestInterceptor i : clientInterceptors)
      i.receive_exception(ri);
  }

  public void receive_other(ClientRequestInfo ri) throws ForwardRequest {
    for (ClientRequestInterceptor i : clientInterceptors)
      i.receive_other(ri);
  }

  private void serving(ServerRequestInfo ri) {
    org.jacorb.orb.giop.GIOPConnection connection = ((ServerRequestInfoImpl) ri).getConnection();
    if (connection != null && connection.getTransport() instanceof EngineFactories.Served)
      ServerThreadInfo.instance(_orb).setConnection(((EngineFactories.Served) connection.getTransport()).host);
    else if (connection != null && connection.getTransport() instanceof EngineFactories.Client)
      ServerThreadInfo.instance(_orb).setConnection(((EngineFactories.Client) connection.getTransport()).connector.open());
  }

  /** Takes the bidirectional HTTPS listen points a peer sent with its request. */
  private void acceptBiDir(ServerRequestInfo ri) {
    org.omg.IOP.ServiceContext context;
    try {
      context = ri.get_request_service_context(ORB.BI_DIR_HIOP);
    } catch (org.omg.CORBA.BAD_PARAM e) {
      return;
    }
    _orb.acceptBiDir(new com.mivotro.vbroker.IOP.ServiceContext(context.context_id, context.context_data),
                     ((ServerRequestInfoImpl) ri).getConnection());
  }

  /** The ORB's server request interceptors, then those of the POA once it is known. */
  private List<ServerRequestInterceptor> server(ServerRequestInfo ri) {
    List<ServerRequestInterceptor> all = new ArrayList<ServerRequestInterceptor>(serverInterceptors);
    try {
      String[] names = ri.adapter_name();
      all.addAll(_orb.serverRequestInterceptors(String.join("/", java.util.Arrays.asList(names).subList(1, names.length))));
    } catch (org.omg.CORBA.BAD_INV_ORDER e) {
      // no POA yet
    }
    return all;
  }

  public void receive_request_service_contexts(ServerRequestInfo ri) throws ForwardRequest {
    serving(ri);
    acceptBiDir(ri);
    for (ServerRequestInterceptor i : serverInterceptors)
      i.receive_request_service_contexts(ri);
  }

  /** The POA is known from here on, so its interceptors see both points here. */
  public void receive_request(ServerRequestInfo ri) throws ForwardRequest {
    serving(ri);
    List<ServerRequestInterceptor> interceptors = server(ri);
    for (ServerRequestInterceptor i : interceptors.subList(serverInterceptors.size(), interceptors.size()))
      i.receive_request_service_contexts(ri);
    for (ServerRequestInterceptor i : interceptors)
      i.receive_request(ri);
  }

  public void send_reply(ServerRequestInfo ri) {
    try {
      for (ServerRequestInterceptor i : server(ri))
        i.send_reply(ri);
    } finally {
      ServerThreadInfo.instance(_orb).setConnection(null);
    }
  }

  public void send_exception(ServerRequestInfo ri) throws ForwardRequest {
    try {
      for (ServerRequestInterceptor i : server(ri))
        i.send_exception(ri);
    } finally {
      ServerThreadInfo.instance(_orb).setConnection(null);
    }
  }

  public void send_other(ServerRequestInfo ri) throws ForwardRequest {
    try {
      for (ServerRequestInterceptor i : server(ri))
        i.send_other(ri);
    } finally {
      ServerThreadInfo.instance(_orb).setConnection(null);
    }
  }
}
