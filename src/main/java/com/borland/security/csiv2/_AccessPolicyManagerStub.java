/*
 * Acts as the client-side proxy for the AccessPolicyManager CORBA interface, offering a
 * getAccessPolicy operation and a domain string read through the _get_domain operation. Each
 * method loops until it returns or throws. When the target is co-located, it borrows the servant
 * through _servant_preinvoke and either calls it directly or, if the servant is only an
 * InvokeHandler, marshals the arguments into an in-memory stream and dispatches by operation name.
 * Otherwise it builds a request with _request, sends it with _invoke and unmarshals the reply,
 * retrying on RemarshalException. Every successful preinvoke is matched by _servant_postinvoke,
 * and every reply stream is handed to _releaseReply.
 */
package com.borland.security.csiv2;

import com.mivotro.vbroker.CORBA.portable.ObjectImpl;
import com.mivotro.vbroker.orb.VBResponseHandler;

import org.omg.CORBA.NO_RESPONSE;
import org.omg.CORBA.OctetSeqHelper;
import org.omg.CORBA.UNKNOWN;
import org.omg.CORBA.portable.ApplicationException;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.InvokeHandler;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.RemarshalException;
import org.omg.CORBA.portable.ServantObject;
import org.omg.CORBA.portable.ServantObjectExt;
import org.omg.PortableServer.ObjectIdHelper;
import org.omg.PortableServer.Servant;
import org.omg.PortableServer.ServantHelper;

public class _AccessPolicyManagerStub extends ObjectImpl implements AccessPolicyManager {
  /**
   * Passed to _servant_preinvoke on each local call as the expected operations type of the
   * servant.
   */
  public static final Class _opsClass = AccessPolicyManager.class;
  
  /**
   * The single repository ID reported by _ids(), naming the one interface this stub represents;
   * the array is static, so all instances share it.
   */
  private static String[] __ids = new String[] { "IDL:borland.com/csiv2/AccessPolicyManager:1.0" };
  
  public String[] _ids() {
    return _AccessPolicyManagerStub.__ids;
  }
  
  /**
   * Arguments are marshaled in the fixed order servant, objectId, octets on both the
   * local-dispatch and remote paths, so the receiving side must read them in that same order.
   */
  public ObjectAccessPolicy getAccessPolicy(Servant servant, byte[] objectId, byte[] octets) {
    ServantObject servantObject;
    while (true) {
      if (_is_local()) {
        servantObject = _servant_preinvoke("getAccessPolicy", _AccessPolicyManagerStub._opsClass);
        // A null ServantObject means no servant was handed out for this attempt; the loop then
        // checks _is_local() again instead of going on with a null servant.
        if (servantObject == null)
          continue; 
        AccessPolicyManager manager;
        try {
          manager = (AccessPolicyManager)servantObject.servant;
        } catch (ClassCastException classCastException) {
          // servant is not a typed implementation; dispatch through its InvokeHandler
          InputStream inputStream = null;
          try {
            try {
              OutputStream outputStream = _orb().create_output_stream();
              // The response handler gives the InvokeHandler a place to write its reply; the
              // stream it returns is turned into an input stream so the result can be read as if
              // it had come off the wire.
              VBResponseHandler handler = VBResponseHandler.getResponseHandler(_orb().create_output_stream(), _orb().create_output_stream());
              ServantHelper.write(outputStream, servant);
              ObjectIdHelper.write(outputStream, objectId);
              OctetSeqHelper.write(outputStream, octets);
              inputStream = ((InvokeHandler)servantObject.servant)._invoke("getAccessPolicy", outputStream.create_input_stream(), handler).create_input_stream();
              ObjectAccessPolicy objectAccessPolicy = ObjectAccessPolicyHelper.read(inputStream);
              // Only ServantObjectExt carries completion hooks, so a plain ServantObject skips the
              // notification; exceptions are reported the same way before being rethrown
              // unchanged.
              if (servantObject instanceof ServantObjectExt)
                ((ServantObjectExt)servantObject).normalCompletion(); 
              return objectAccessPolicy;
            } catch (RuntimeException runtimeException) {
              if (servantObject instanceof ServantObjectExt)
                ((ServantObjectExt)servantObject).exceptionalCompletion(runtimeException); 
              throw runtimeException;
            } catch (Error error) {
              if (servantObject instanceof ServantObjectExt)
                ((ServantObjectExt)servantObject).exceptionalCompletion(error); 
              throw error;
            } 
          } finally {
            // Runs on success and failure alike; inputStream is still null if _invoke threw before
            // assignment, and that null is what _releaseReply then receives.
            _servant_postinvoke(servantObject);
            _releaseReply(inputStream);
          } 
        } 
        // Reached only when the cast succeeded, because the catch branch above always returns or
        // throws.
        try {
          ObjectAccessPolicy objectAccessPolicy = manager.getAccessPolicy(servant, objectId, octets);
          if (servantObject instanceof ServantObjectExt)
            ((ServantObjectExt)servantObject).normalCompletion(); 
          return objectAccessPolicy;
        } catch (RuntimeException runtimeException) {
          if (servantObject instanceof ServantObjectExt)
            ((ServantObjectExt)servantObject).exceptionalCompletion(runtimeException); 
          throw runtimeException;
        } catch (Error error) {
          if (servantObject instanceof ServantObjectExt)
            ((ServantObjectExt)servantObject).exceptionalCompletion(error); 
          throw error;
        } finally {
          _servant_postinvoke(servantObject);
        } 
      } 
      InputStream inputStream = null;
      try {
        // The true flag asks for a response; the arguments must be written into this stream before
        // _invoke sends it.
        OutputStream outputStream = _request("getAccessPolicy", true);
        ServantHelper.write(outputStream, servant);
        ObjectIdHelper.write(outputStream, objectId);
        OctetSeqHelper.write(outputStream, octets);
        inputStream = _invoke(outputStream);
        // A normal reply is read as an object reference; the NO_RESPONSE case below yields null
        // instead, so callers must allow for a null policy.
        return ObjectAccessPolicyHelper.read(inputStream);
      } catch (ApplicationException applicationException) {
        // The operation declares no user exceptions, so any application exception is reported as a
        // CORBA UNKNOWN system exception carrying the exception's repository ID.
        String id = applicationException.getId();
        throw new UNKNOWN("Unexpected User Exception: " + id);
      } catch (NO_RESPONSE noResponse) {
        // no reply to read for this minor code
        if (noResponse.minor == 1330446435)
          return null; 
        throw noResponse;
      } catch (RemarshalException remarshalException) {
        // send the request again
      } finally {
        // Releases the reply on every exit, including a remarshal, so each pass of the loop starts
        // without holding the previous reply.
        _releaseReply(inputStream);
      } 
    } 
  }
  
  /**
   * Follows the same local-then-remote pattern as getAccessPolicy, but there are no arguments to
   * marshal, only a string result to read.
   */
  public String domain() {
    ServantObject servantObject;
    while (true) {
      if (_is_local()) {
        servantObject = _servant_preinvoke("_get_domain", _AccessPolicyManagerStub._opsClass);
        if (servantObject == null)
          continue; 
        AccessPolicyManager manager;
        try {
          manager = (AccessPolicyManager)servantObject.servant;
        } catch (ClassCastException classCastException) {
          // servant is not a typed implementation; dispatch through its InvokeHandler
          InputStream inputStream = null;
          try {
            try {
              // Left empty because the operation takes no arguments; its input stream is what the
              // InvokeHandler reads.
              OutputStream outputStream = _orb().create_output_stream();
              VBResponseHandler handler = VBResponseHandler.getResponseHandler(_orb().create_output_stream(), _orb().create_output_stream());
              inputStream = ((InvokeHandler)servantObject.servant)._invoke("_get_domain", outputStream.create_input_stream(), handler).create_input_stream();
              String result = inputStream.read_string();
              if (servantObject instanceof ServantObjectExt)
                ((ServantObjectExt)servantObject).normalCompletion(); 
              return result;
            } catch (RuntimeException runtimeException) {
              if (servantObject instanceof ServantObjectExt)
                ((ServantObjectExt)servantObject).exceptionalCompletion(runtimeException); 
              throw runtimeException;
            } catch (Error error) {
              if (servantObject instanceof ServantObjectExt)
                ((ServantObjectExt)servantObject).exceptionalCompletion(error); 
              throw error;
            } 
          } finally {
            _servant_postinvoke(servantObject);
            _releaseReply(inputStream);
          } 
        } 
        try {
          String domain = manager.domain();
          if (servantObject instanceof ServantObjectExt)
            ((ServantObjectExt)servantObject).normalCompletion(); 
          return domain;
        } catch (RuntimeException runtimeException) {
          if (servantObject instanceof ServantObjectExt)
            ((ServantObjectExt)servantObject).exceptionalCompletion(runtimeException); 
          throw runtimeException;
        } catch (Error error) {
          if (servantObject instanceof ServantObjectExt)
            ((ServantObjectExt)servantObject).exceptionalCompletion(error); 
          throw error;
        } finally {
          _servant_postinvoke(servantObject);
        } 
      } 
      InputStream inputStream = null;
      try {
        OutputStream outputStream = _request("_get_domain", true);
        inputStream = _invoke(outputStream);
        return inputStream.read_string();
      } catch (ApplicationException applicationException) {
        String id = applicationException.getId();
        throw new UNKNOWN("Unexpected User Exception: " + id);
      } catch (NO_RESPONSE noResponse) {
        // no reply to read for this minor code
        if (noResponse.minor == 1330446435)
          return null; 
        // Any other NO_RESPONSE minor code propagates to the caller.
        throw noResponse;
      } catch (RemarshalException remarshalException) {
        // send the request again
      } finally {
        _releaseReply(inputStream);
      } 
    } 
  }
}
