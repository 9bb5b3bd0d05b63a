/*
 * Adapts a server request to AccessControlContext: resource data comes from the ServerRequestInfo
 * and the servant, and role lookups go to the ObjectAccessPolicy, keyed by operation name.
 */
package com.borland.security.csiv2;

import com.borland.security.shared.AccessControlContext;
import com.borland.security.spi.Resource;

import org.omg.PortableInterceptor.ServerRequestInfo;
import org.omg.PortableServer.Servant;

class CorbaAccessControlContext implements AccessControlContext {

  private ServerRequestInfo _info;
  private Servant _servant;
  private ObjectAccessPolicy _policy;

  CorbaAccessControlContext(Servant servant,
                            ServerRequestInfo request,
                            ObjectAccessPolicy policy) {
    _info = request;
    _servant = servant;
    _policy = policy;
  }

  public Resource getResource() {
    return new CorbaResource(_servant,
                             _info.adapter_id(),
                             _info.object_id(),
                             _info.target_most_derived_interface(),
                             _info.operation());
  }

  /**
   * For interface IDL:Bank/Account:1.0 and operation debit, this gives
   * CORBA:IDL:Bank/Account:1.0:debit.
   */
  public String getResourceName() {
    return "CORBA:"+_info.target_most_derived_interface()+":"+_info.operation();
  }

  /**
   * With no policy, both role lookups return null without consulting anything.
   */
  public String[] getRequiredRoles() {
    if (_policy != null)
      return _policy.getRequiredRoles(_info.operation());
    return null;
  }

  public String getRunAsRole() {
    if (_policy != null)
      return _policy.getRunAsRole(_info.operation());
    return null;
  }
}
