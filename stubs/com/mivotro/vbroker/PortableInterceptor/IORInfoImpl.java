/*
 * Stand-in for the host ORB's IOR info: the IOR being made for a POA as a value the interceptors
 * edit (ior_holder), over JacORB's IOR info. A POA without a server engine policy is served by the
 * engines of vbroker.se.default (default iiop_tp).
 */
package com.mivotro.vbroker.PortableInterceptor;

import com.mivotro.vbroker.IOP.IORValueHolder;
import com.mivotro.vbroker.PortableServerExt.ServerEnginePolicy;
import com.mivotro.vbroker.orb.ORB;

import org.omg.CORBA.INV_POLICY;
import org.omg.CORBA.Policy;
import org.omg.IOP.TaggedComponent;
import org.omg.PortableInterceptor.IORInfo;
import org.omg.PortableInterceptor.ServerRequestInterceptor;

public class IORInfoImpl extends org.omg.CORBA.LocalObject implements IORInfoExt {
  public IORValueHolder ior_holder;
  private final ORB _orb;
  private final IORInfo _info;
  private final String _poaName;

  public IORInfoImpl(ORB orb, IORInfo info, String poaName, IORValueHolder holder) {
    _orb = orb;
    _info = info;
    _poaName = poaName;
    ior_holder = holder;
  }

  public Policy get_effective_policy(int type) {
    Policy p = null;
    try {
      p = _info.get_effective_policy(type);
    } catch (INV_POLICY e) {
      // no factory for the type
    }
    if (p == null && type == ServerEnginePolicy.TYPE)
      p = new ServerEnginePolicy(_orb.getPropertyManager().getString("vbroker.se.default", "iiop_tp").split(","));
    if (p == null)
      throw new INV_POLICY("No policy of type " + type + " for POA " + _poaName);
    return p;
  }

  public void add_ior_component(TaggedComponent tc) { _info.add_ior_component(tc); }
  public void add_ior_component_to_profile(TaggedComponent tc, int profileId) { _info.add_ior_component_to_profile(tc, profileId); }

  public String full_poa_name() {
    return _poaName;
  }

  public void add_server_request_interceptor(ServerRequestInterceptor interceptor) {
    _orb.addServerRequestInterceptor(_poaName, interceptor);
  }
}
