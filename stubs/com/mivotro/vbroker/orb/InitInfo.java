/*
 * Stand-in for the host ORB's ORBInitInfoExt: the JacORB ORBInitInfo of the ORB being
 * initialized, with the host ORB as orb() and the host's initial references.
 */
package com.mivotro.vbroker.orb;

import com.mivotro.vbroker.PortableInterceptor.ORBInitInfoExt;

import org.omg.IOP.CodecFactory;
import org.omg.PortableInterceptor.ClientRequestInterceptor;
import org.omg.PortableInterceptor.IORInterceptor;
import org.omg.PortableInterceptor.ORBInitInfo;
import org.omg.PortableInterceptor.ORBInitInfoPackage.InvalidName;
import org.omg.PortableInterceptor.PolicyFactory;
import org.omg.PortableInterceptor.ServerRequestInterceptor;

class InitInfo extends org.omg.CORBA.LocalObject implements ORBInitInfoExt {
  private final ORB _orb;
  private final ORBInitInfo _info;

  InitInfo(ORB orb, ORBInitInfo info) {
    _orb = orb;
    _info = info;
  }

  public org.omg.CORBA.ORB orb() { return _orb; }

  public void register_initial_reference(String id, org.omg.CORBA.Object obj) throws InvalidName {
    _orb.register(id, obj);
  }

  public org.omg.CORBA.Object resolve_initial_references(String id) throws InvalidName {
    try {
      return _orb.resolve_initial_references(id);
    } catch (org.omg.CORBA.ORBPackage.InvalidName e) {
      throw new InvalidName(id);
    }
  }

  public String[] arguments() { return _info.arguments(); }
  public String orb_id() { return _info.orb_id(); }
  public CodecFactory codec_factory() { return new HostAnys.Factory(_info.codec_factory()); }
  public int allocate_slot_id() { return _info.allocate_slot_id(); }
  public void register_policy_factory(int type, PolicyFactory factory) { _info.register_policy_factory(type, factory); }
  /** The host's interceptors run after the host's own part, in their order (see HostInterceptors). */
  public void add_client_request_interceptor(ClientRequestInterceptor i) { _orb.interceptors().clientInterceptors.add(i); }
  public void add_server_request_interceptor(ServerRequestInterceptor i) { _orb.interceptors().serverInterceptors.add(i); }
  public void add_ior_interceptor(IORInterceptor i) { _orb.interceptors().iorInterceptors.add(i); }
}
