/*
 * Stand-in for the host ORB's response handler of colocated calls through a servant's invoke
 * handler: the reply and the exception reply go into the given streams.
 */
package com.mivotro.vbroker.orb;

import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.ResponseHandler;

public class VBResponseHandler implements ResponseHandler {
  private final OutputStream _reply;
  private final OutputStream _exceptionReply;

  private VBResponseHandler(OutputStream reply, OutputStream exceptionReply) {
    _reply = reply;
    _exceptionReply = exceptionReply;
  }

  public static VBResponseHandler getResponseHandler(OutputStream reply, OutputStream exceptionReply) {
    return new VBResponseHandler(reply, exceptionReply);
  }

  public OutputStream createReply() {
    return _reply;
  }

  public OutputStream createExceptionReply() {
    return _exceptionReply;
  }
}
