/*
 * Stand-in for the host ORB's response handler of colocated calls through a servant's invoke
 * handler: the reply and the exception reply go into the given streams.
 */
package com.mivotro.vbroker.orb;

import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.ResponseHandler;

public class VBResponseHandler {
  public static ResponseHandler getResponseHandler(final OutputStream reply, final OutputStream exceptionReply) {
    return new ResponseHandler() {
      public OutputStream createReply() {
        return reply;
      }

      public OutputStream createExceptionReply() {
        return exceptionReply;
      }
    };
  }
}
