/*
 * Acts as the client-side proxy for the ObjectAccessPolicy CORBA interface, answering two
 * questions about a named operation: which run-as role applies and which roles are required. Both
 * methods run a loop. For a co-located object, it obtains the servant with _servant_preinvoke and
 * either calls it as a typed ObjectAccessPolicy or marshals the operation name into a stream for
 * its InvokeHandler; otherwise it sends a remote request and unmarshals the reply. A
 * RemarshalException restarts the loop, and a null ServantObject makes it check locality again.
 * Each preinvoke is balanced by _servant_postinvoke in a finally block, and each reply stream goes
 * to _releaseReply.
 */
package com.borland.security.csiv2;

import com.mivotro.vbroker.CORBA.portable.ObjectImpl;
import com.mivotro.vbroker.orb.VBResponseHandler;

import org.omg.CORBA.NO_RESPONSE;
import org.omg.CORBA.StringSeqHelper;
import org.omg.CORBA.UNKNOWN;
import org.omg.CORBA.portable.ApplicationException;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.InvokeHandler;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.RemarshalException;
import org.omg.CORBA.portable.ServantObject;
import org.omg.CORBA.portable.ServantObjectExt;

public class _ObjectAccessPolicyStub extends ObjectImpl implements ObjectAccessPolicy {
  /**
   * Passed to _servant_preinvoke as the expected operations type of a local servant.
   */
  public static final Class _opsClass = ObjectAccessPolicy.class;
  
  /**
   * The sole repository ID returned by _ids(); the array is static and shared across every stub
   * instance.
   */
  private static String[] __ids = new String[] { "IDL:borland.com/csiv2/ObjectAccessPolicy:1.0" };
  
  public String[] _ids() {
    return _ObjectAccessPolicyStub.__ids;
  }
  
  /**
   * The operation name is the only argument and is written as a CORBA string on both the
   * local-dispatch and remote paths; the result is read back as a string.
   */
  public String getRunAsRole(String operation) {
    ServantObject servantObject;
    while (true) {
      if (_is_local()) {
        servantObject = _servant_preinvoke("getRunAsRole", _ObjectAccessPolicyStub._opsClass);
        // No servant was provided for this attempt, so the loop goes back to the _is_local()
        // check.
        if (servantObject == null)
          continue; 
        ObjectAccessPolicy policy;
        try {
          policy = (ObjectAccessPolicy)servantObject.servant;
        } catch (ClassCastException classCastException) {
          // servant is not a typed implementation; dispatch through its InvokeHandler
          InputStream inputStream = null;
          try {
            try {
              OutputStream outputStream = _orb().create_output_stream();
              // Two scratch output streams back the response handler into which the InvokeHandler
              // writes its reply; the returned stream is then converted for reading.
              VBResponseHandler handler = VBResponseHandler.getResponseHandler(_orb().create_output_stream(), _orb().create_output_stream());
              outputStream.write_string(operation);
              inputStream = ((InvokeHandler)servantObject.servant)._invoke("getRunAsRole", outputStream.create_input_stream(), handler).create_input_stream();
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
            // Paired with the preinvoke above and run even if reading fails; inputStream may still
            // be null when handed to _releaseReply.
            _servant_postinvoke(servantObject);
            _releaseReply(inputStream);
          } 
        } 
        try {
          // A direct Java call on the typed servant, reached only when the cast succeeded, since
          // the catch branch always leaves the method.
          String role = policy.getRunAsRole(operation);
          if (servantObject instanceof ServantObjectExt)
            ((ServantObjectExt)servantObject).normalCompletion(); 
          return role;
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
        OutputStream outputStream = _request("getRunAsRole", true);
        outputStream.write_string(operation);
        inputStream = _invoke(outputStream);
        return inputStream.read_string();
      } catch (ApplicationException applicationException) {
        String id = applicationException.getId();
        // No user exceptions are declared for this operation, so any ApplicationException is
        // mapped to UNKNOWN carrying its repository ID.
        throw new UNKNOWN("Unexpected User Exception: " + id);
      } catch (NO_RESPONSE noResponse) {
        // no reply to read for this minor code
        if (noResponse.minor == 1330446435)
          return null; 
        // NO_RESPONSE with any other minor code propagates to the caller.
        throw noResponse;
      } catch (RemarshalException remarshalException) {
        // send the request again
      } finally {
        _releaseReply(inputStream);
      } 
    } 
  }
  
  /**
   * The result is unmarshaled as a string sequence; under the NO_RESPONSE minor code below the
   * method returns null, not an empty array, so callers must check for both.
   */
  public String[] getRequiredRoles(String operation) {
    ServantObject servantObject;
    while (true) {
      if (_is_local()) {
        servantObject = _servant_preinvoke("getRequiredRoles", _ObjectAccessPolicyStub._opsClass);
        if (servantObject == null)
          continue; 
        ObjectAccessPolicy policy;
        try {
          policy = (ObjectAccessPolicy)servantObject.servant;
        } catch (ClassCastException classCastException) {
          // servant is not a typed implementation; dispatch through its InvokeHandler
          InputStream inputStream = null;
          try {
            try {
              OutputStream outputStream = _orb().create_output_stream();
              VBResponseHandler handler = VBResponseHandler.getResponseHandler(_orb().create_output_stream(), _orb().create_output_stream());
              outputStream.write_string(operation);
              inputStream = ((InvokeHandler)servantObject.servant)._invoke("getRequiredRoles", outputStream.create_input_stream(), handler).create_input_stream();
              // The sequence is read as a length followed by that many strings, so a zero length
              // gives an empty array.
              String[] roles = StringSeqHelper.read(inputStream);
              if (servantObject instanceof ServantObjectExt)
                ((ServantObjectExt)servantObject).normalCompletion(); 
              return roles;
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
          String[] roles = policy.getRequiredRoles(operation);
          if (servantObject instanceof ServantObjectExt)
            ((ServantObjectExt)servantObject).normalCompletion(); 
          return roles;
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
        // The true flag marks the request as expecting a reply, which _invoke returns as an input
        // stream.
        OutputStream outputStream = _request("getRequiredRoles", true);
        outputStream.write_string(operation);
        inputStream = _invoke(outputStream);
        return StringSeqHelper.read(inputStream);
      } catch (ApplicationException applicationException) {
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
        // Runs on every exit, including the remarshal case, before the loop retries.
        _releaseReply(inputStream);
      } 
    } 
  }
}
