/*
 * Stand-in for the host ORB's own part in JacORB's portable interceptors: it runs the host's IOR
 * interceptors on an IORValue made from the POA's server engine profiles and writes the result
 * into JacORB's IIOP profiles; before a request goes out, has the client engines bid on a
 * reference whose connection is not open yet; and records the connection of the request a server
 * thread serves.
 */
package com.mivotro.vbroker.orb;

import com.mivotro.vbroker.IIOP.ProfileBodyValue;
import com.mivotro.vbroker.IIOP.ProfileImpl;
import com.mivotro.vbroker.IOP.ComponentValue;
import com.mivotro.vbroker.IOP.IORValue;
import com.mivotro.vbroker.IOP.IORValueHolder;
import com.mivotro.vbroker.PortableInterceptor.IORInfoImpl;
import com.mivotro.vbroker.PortableServerExt.ServerEnginePolicy;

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
import org.omg.PortableInterceptor.ClientRequestInterceptor;
import org.omg.PortableInterceptor.IORInfo;
import org.omg.PortableInterceptor.IORInterceptor;
import org.omg.PortableInterceptor.ServerRequestInfo;
import org.omg.PortableInterceptor.ServerRequestInterceptor;

class HostInterceptors extends LocalObject implements IORInterceptor, ClientRequestInterceptor, ServerRequestInterceptor {
  private final ORB _orb;
  final List<IORInterceptor> iorInterceptors = new ArrayList<IORInterceptor>();

  HostInterceptors(ORB orb) {
    _orb = orb;
  }

  public String name() { return "VBHost"; }
  public void destroy() { }

  public void establish_components(IORInfo info) {
    IORInfoExt jacorb = (IORInfoExt) info;
    String poaName;
    try {
      java.lang.reflect.Field poa = org.jacorb.orb.portableInterceptor.IORInfoImpl.class.getDeclaredField("poa");
      poa.setAccessible(true);
      poaName = ((org.jacorb.poa.POA) poa.get(info))._getQualifiedName();
    } catch (ReflectiveOperationException e) {
      throw new INTERNAL(e.toString());
    }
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
    }
    host.ior_holder = new IORValueHolder(new IORValue("", profiles));
    for (IORInterceptor i : iorInterceptors)
      i.establish_components(host);

    IIOPProfile first = (IIOPProfile) jacorb.get_profile(TAG_INTERNET_IOP.value, 0);
    for (int i = 0; i < host.ior_holder.value.profiles.length; i++) {
      ProfileBodyValue p = (ProfileBodyValue) host.ior_holder.value.profiles[i];
      IIOPProfile target = first;
      if (i > 0)
        jacorb.add_profile(target = (IIOPProfile) first.copy());
      target.patchPrimaryAddress(new IIOPAddress(p.host, p.port));
      for (ComponentValue c : p.components)
        target.getComponents().addComponent(c.toTaggedComponent());
    }
  }

  public void components_established(IORInfo info) { }
  public void adapter_manager_state_changed(int id, short state) { }
  public void adapter_state_changed(org.omg.PortableInterceptor.ObjectReferenceTemplate[] templates, short state) { }

  public void send_request(ClientRequestInfo ri) {
    ClientConnection cc = ((ClientRequestInfoImpl) ri).getConnection();
    if (cc == null || !(cc.getGIOPConnection().getTransport() instanceof EngineFactories.Client))
      return;
    EngineFactories.Client transport = (EngineFactories.Client) cc.getGIOPConnection().getTransport();
    synchronized (transport) {
      if (transport.connector == null)
        transport.connector = _orb.bid(ri.effective_target());
    }
    _orb.getDelegate(ri.target()).setConnector(transport.connector);
  }

  public void send_poll(ClientRequestInfo ri) { }
  public void receive_reply(ClientRequestInfo ri) { }
  public void receive_exception(ClientRequestInfo ri) { }
  public void receive_other(ClientRequestInfo ri) { }

  private void serving(ServerRequestInfo ri) {
    org.jacorb.orb.giop.GIOPConnection connection = ((ServerRequestInfoImpl) ri).getConnection();
    if (connection != null && connection.getTransport() instanceof EngineFactories.Served)
      ServerThreadInfo.instance(_orb).setConnection(((EngineFactories.Served) connection.getTransport()).host);
  }

  public void receive_request_service_contexts(ServerRequestInfo ri) { serving(ri); }
  public void receive_request(ServerRequestInfo ri) { serving(ri); }
  public void send_reply(ServerRequestInfo ri) { ServerThreadInfo.instance(_orb).setConnection(null); }
  public void send_exception(ServerRequestInfo ri) { ServerThreadInfo.instance(_orb).setConnection(null); }
  public void send_other(ServerRequestInfo ri) { ServerThreadInfo.instance(_orb).setConnection(null); }
}
