package com.borland.security.csiv2;

import com.borland.security.shared.SecurityServiceProvider;

import org.omg.CORBA.LocalObject;
import org.omg.IOP.CodecFactory;
import org.omg.PortableInterceptor.ORBInitInfo;
import org.omg.PortableInterceptor.ServerRequestInfo;
import org.omg.PortableInterceptor.ServerRequestInterceptor;

/**
 * The target security service of the POAs whose IORs carry CSIv2 components: CSIV2IORInterceptor
 * adds it to each of them.
 */
public class CSIV2ServerRequestInterceptor extends LocalObject implements ServerRequestInterceptor
{
  public CSIV2ServerRequestInterceptor(ORBInitInfo info, CodecFactory codecFactory, SecurityServiceProvider ssp)
  {
  }

  public void receive_request_service_contexts(ServerRequestInfo ri) { }
  public void receive_request(ServerRequestInfo ri) { }
  public void send_reply(ServerRequestInfo ri) { }
  public void send_exception(ServerRequestInfo ri) { }
  public void send_other(ServerRequestInfo ri) { }

  public String name()
  {
    return "CSIV2ServerRequestInterceptor";
  }

  public void destroy()
  {
  }
}
