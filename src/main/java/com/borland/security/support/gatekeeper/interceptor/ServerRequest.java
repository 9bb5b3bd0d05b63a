/*
 * Server request interceptor that copies the gatekeeper peer information from each incoming
 * request into a PortableInterceptor slot, so later processing of the same request can read it.
 * Only receive_request_service_contexts does any work. It decodes the service context with the
 * given codec as a PeerInfo-typed Any and stores that Any at the slot index fixed in the
 * constructor. Every other interception point is empty.
 */
package com.borland.security.support.gatekeeper.interceptor;

import com.borland.security.support.gatekeeper.PeerInfoHelper;
import com.borland.security.support.gatekeeper.VISGatekeeperCSI;
import com.mivotro.vbroker.CORBA.Any;
import com.mivotro.vbroker.orb.ORB;

import org.omg.CORBA.LocalObject;
import org.omg.IOP.Codec;
import org.omg.IOP.ServiceContext;
import org.omg.PortableInterceptor.ForwardRequest;
import org.omg.PortableInterceptor.ServerRequestInfo;
import org.omg.PortableInterceptor.ServerRequestInterceptor;

public class ServerRequest extends LocalObject implements ServerRequestInterceptor {

  private ORB _orb;

  /**
   * Index of the slot the decoded Any is written to; it is passed in at construction and not
   * checked here.
   */
  private int _slot;

  private Codec _codec12;

  public ServerRequest(final ORB orb, final Codec codec, final int slot) {
    _orb = orb;
    _codec12 = codec;
    _slot = slot;
  }

  public void receive_request_service_contexts(final ServerRequestInfo ri) throws ForwardRequest {

    // Any failure, such as a missing context, a decode error or a bad slot, is swallowed. The slot
    // is then left unset and the request proceeds normally.
    try {

      final ServiceContext servCont = ri.get_request_service_context(VISGatekeeperCSI.value);

      final Any cdr = (Any) _codec12.decode_value(servCont.context_data, PeerInfoHelper.type());

      ri.set_slot(_slot, cdr);

    }
    catch (final Exception exc) {
    }

  }

  // Implementation of org.omg.PortableInterceptor.ServerRequestInterceptorOperations interface
  public void receive_request(final ServerRequestInfo ri) throws ForwardRequest {

  }

  public void send_reply(final ServerRequestInfo ri) {

  }

  public void send_exception(final ServerRequestInfo ri) throws ForwardRequest {

  }

  public void send_other(final ServerRequestInfo ri) throws ForwardRequest {

  }

  // Methods from org.omg.PortableInterceptor.InterceptorOperations
  public String name() {
    // Fixed name that identifies this interceptor.
    return "ServerRequest";
  }

  public void destroy() {

  }

}
