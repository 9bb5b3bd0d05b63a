/*
 * Client-side proxy for a password back end that lists users and groups, checks group membership
 * and authenticates an identity. Each of the five operations takes the same path: when the target
 * object is remote, it marshals the arguments into a request, invokes it and unmarshals the reply.
 * When the target is in the same process, it asks the ORB for the local servant and calls it
 * directly. If that servant does not implement the operations interface, the arguments go through
 * the servant's invoke handler using in-memory streams instead. Every local call sits between
 * _servant_preinvoke and _servant_postinvoke, and the only state the methods share is the static
 * repository id array and the operations class.
 */
package com.mivotro.security.passwordbe;

/**
 * Extends ObjectImpl, so _request, _invoke, _releaseReply, _is_local, _orb and the servant
 * pre/post-invoke calls all come from the base class and its delegate; the stub itself holds no
 * per-call fields.
 */
public class _PasswordBackEndStub extends com.mivotro.vbroker.CORBA.portable.ObjectImpl implements com.mivotro.security.passwordbe.PasswordBackEnd {

  /**
   * Single repository id of the interface this proxy stands for, handed out by _ids().
   */
  private static java.lang.String __ids[] =
  { "IDL:mivotro.com/passwordbe/PasswordBackEnd:1.0"
};

  /**
   * Returns the static array itself rather than a copy, so a caller that writes into it changes
   * the ids seen by every instance of this stub.
   */
  public java.lang.String[] _ids() {
    return __ids;
  }
  /**
   * Passed to _servant_preinvoke as the type the local servant is expected to implement.
   */
  public static final java.lang.Class _opsClass = PasswordBackEndOperations.class;



/**
 * Returns the user names for one group, read from the reply as a string sequence via
 * SeqOfStringsHelper.
 */
public java.lang.String[] getUsers(java.lang.String group) {
            org.omg.CORBA.portable.ServantObject _so;
            // Each pass re-checks _is_local(), so a remarshal, or a local servant the ORB declines
            // to hand out, sends control back here to pick the remote or local path again.
            while(true) { // Used to handle remarshaling and forwarding
                // Remote path: the request is built, sent and decoded inside this block, and the
                // block returns or throws on every outcome except a remarshal.
                if (! _is_local()) {
                    org.omg.CORBA.portable.InputStream _is= null;
                    org.omg.CORBA.portable.OutputStream _os=null;
                    try {
                        // The second argument true asks for a reply; without it _invoke would
                        // return no stream to read the result from.
                        _os = _request("getUsers",true);
                        // The argument order written here must match the order the servant reads,
                        // since the wire carries no names.
                        _os.write_string(group);
                        _is = _invoke(_os);
                        // The reply body is just the string sequence; no out parameters follow it.
                        java.lang.String _result[] = com.mivotro.security.passwordbe.SeqOfStringsHelper.read(_is);

                        return _result;
                    } catch(org.omg.CORBA.portable.ApplicationException _ex) {
                        // Unexpected user exception
                        java.lang.String id = _ex.getId();
                        // No user exceptions are declared for this operation, so any
                        // ApplicationException is turned into the system exception UNKNOWN that
                        // carries its repository id.
                        throw new org.omg.CORBA.UNKNOWN("Unexpected User Exception: " + id);
                    } catch (org.omg.CORBA.portable.RemarshalException _rm) {
                        // Retry the request
                        continue;
                    } catch (org.omg.CORBA.NO_RESPONSE nr) {
                        // No reply for this minor code; return the default value
                        if (nr.minor == 1330446435)
                            return null;
                        // Only NO_RESPONSE with the one minor code checked above is swallowed as a
                        // null result; any other minor code reaches the caller unchanged.
                        throw nr;
                    } finally {
                        // Runs on success, on exception and before a remarshal retry; _is is still
                        // null if the failure came before _invoke returned.
                        _releaseReply(_is);
                    }
                }
                // Local path: a null ServantObject means the servant cannot be used in-process
                // right now, so the loop goes round again instead of dereferencing it.
                _so = _servant_preinvoke("getUsers",_opsClass);
                if (_so != null)
                    break;
            }
            // Holds the servant once it is known to implement the operations interface; only the
            // direct call below uses it.
            com.mivotro.security.passwordbe.PasswordBackEndOperations _self;
            try {
                // A failing cast is not an error here: the catch block below handles servants that
                // expose only an invoke handler.
                _self = ( com.mivotro.security.passwordbe.PasswordBackEndOperations)_so.servant;
            } catch (java.lang.ClassCastException __ex) {
                // Servant does not implement the operations interface; go through its invoke handler
                org.omg.CORBA.portable.InputStream input = null;
                // Fallback for a servant without the operations interface: it simulates a remote
                // call entirely in memory.
                try {
                    org.omg.CORBA.portable.OutputStream output = null;
                    org.omg.CORBA.portable.ResponseHandler handler = null;
                    // The argument stream is written first and then turned into an input stream,
                    // so the servant unmarshals exactly what a remote client would send.
                    output = _orb().create_output_stream();
                    // The handler is given fresh output streams from the ORB, and the servant
                    // writes its reply into the stream the handler gives it.
                    handler =com.mivotro.vbroker.orb.VBResponseHandler.getResponseHandler(_orb().create_output_stream(),_orb().create_output_stream());
                    output.write_string(group);
                    // The stream returned by the servant is turned into an input stream so the
                    // result can be read back with the same helper as the remote path.
                    input=
((org.omg.CORBA.portable.InvokeHandler)_so.servant)._invoke("getUsers",output.create_input_stream(),handler).create_input_stream();
                    java.lang.String _result[] =  com.mivotro.security.passwordbe.SeqOfStringsHelper.read(input);
                    // The completion notice is sent only when the ORB's ServantObject supports the
                    // extended interface; plain ServantObjects get no notice.
                    if (_so instanceof org.omg.CORBA.portable.ServantObjectExt)
                        ((org.omg.CORBA.portable.ServantObjectExt)_so).normalCompletion();
                    return _result;
                } catch(java.lang.RuntimeException e){
                    // The exception is reported to the ServantObject before being rethrown
                    // unchanged, so the caller sees the servant's own exception, not a wrapped
                    // one.
                    if (_so instanceof org.omg.CORBA.portable.ServantObjectExt)
                        ((org.omg.CORBA.portable.ServantObjectExt)_so).exceptionalCompletion(e);
                    throw e;
                } catch(java.lang.Error e){
                    // Errors get the same treatment as runtime exceptions; checked exceptions
                    // cannot arise here because none are declared.
                    if (_so instanceof org.omg.CORBA.portable.ServantObjectExt)
                        ((org.omg.CORBA.portable.ServantObjectExt)_so).exceptionalCompletion(e);
                    throw e;
                } finally {
                    // Must run once for every non-null result of _servant_preinvoke, whatever the
                    // outcome, or the ORB's per-call servant state is left open.
                    _servant_postinvoke(_so);
                    // Releases the simulated reply stream; input is null if the failure happened
                    // before the servant answered.
                    _releaseReply(input);
                }
            }
            try {
                // Direct Java call with no marshaling: the group string and the returned array are
                // shared by reference between caller and servant.
                java.lang.String _result[] = _self.getUsers(group);
                if (_so instanceof org.omg.CORBA.portable.ServantObjectExt)
                    ((org.omg.CORBA.portable.ServantObjectExt)_so).normalCompletion();
                return _result;
            } catch(java.lang.RuntimeException e){
                if (_so instanceof org.omg.CORBA.portable.ServantObjectExt)
                    ((org.omg.CORBA.portable.ServantObjectExt)_so).exceptionalCompletion(e);
                throw e;
            } catch(java.lang.Error e){
                if (_so instanceof org.omg.CORBA.portable.ServantObjectExt)
                    ((org.omg.CORBA.portable.ServantObjectExt)_so).exceptionalCompletion(e);
                throw e;
            } finally {
                // Pairs with the _servant_preinvoke that produced _so, on both normal and
                // exceptional exit.
                _servant_postinvoke(_so);
            }
  }  

/**
 * Returns every group name; same control flow as getUsers, but with no arguments to marshal.
 */
public java.lang.String[] getAllGroups() {
            org.omg.CORBA.portable.ServantObject _so;
            while(true) { // Used to handle remarshaling and forwarding
                if (! _is_local()) {
                    org.omg.CORBA.portable.InputStream _is= null;
                    org.omg.CORBA.portable.OutputStream _os=null;
                    try {
                        // The operation has no parameters, so the request body stays empty before
                        // being sent.
                        _os = _request("getAllGroups",true);

                        _is = _invoke(_os);
                        java.lang.String _result[] = com.mivotro.security.passwordbe.SeqOfStringsHelper.read(_is);

                        return _result;
                    } catch(org.omg.CORBA.portable.ApplicationException _ex) {
                        // Unexpected user exception
                        java.lang.String id = _ex.getId();
                        // As in getUsers, an undeclared user exception surfaces as UNKNOWN
                        // carrying the exception's id.
                        throw new org.omg.CORBA.UNKNOWN("Unexpected User Exception: " + id);
                    } catch (org.omg.CORBA.portable.RemarshalException _rm) {
                        // Retry the request
                        continue;
                    } catch (org.omg.CORBA.NO_RESPONSE nr) {
                        // No reply for this minor code; return the default value
                        if (nr.minor == 1330446435)
                            return null;
                        // Other NO_RESPONSE minor codes are rethrown; the matched one yields a
                        // null array, not an empty one.
                        throw nr;
                    } finally {
                        _releaseReply(_is);
                    }
                }
                // Same null-means-retry rule for the local servant as in getUsers.
                _so = _servant_preinvoke("getAllGroups",_opsClass);
                if (_so != null)
                    break;
            }
            com.mivotro.security.passwordbe.PasswordBackEndOperations _self;
            try {
                _self = ( com.mivotro.security.passwordbe.PasswordBackEndOperations)_so.servant;
            } catch (java.lang.ClassCastException __ex) {
                // Servant does not implement the operations interface; go through its invoke handler
                org.omg.CORBA.portable.InputStream input = null;
                try {
                    org.omg.CORBA.portable.OutputStream output = null;
                    org.omg.CORBA.portable.ResponseHandler handler = null;
                    // Even with no arguments an output stream is created, because the invoke
                    // handler still expects an input stream to read from.
                    output = _orb().create_output_stream();
                    handler =com.mivotro.vbroker.orb.VBResponseHandler.getResponseHandler(_orb().create_output_stream(),_orb().create_output_stream());

                    input=
((org.omg.CORBA.portable.InvokeHandler)_so.servant)._invoke("getAllGroups",output.create_input_stream(),handler).create_input_stream();
                    // The servant's reply is a string sequence read back through
                    // SeqOfStringsHelper, the same way as the remote path.
                    java.lang.String _result[] =  com.mivotro.security.passwordbe.SeqOfStringsHelper.read(input);
                    if (_so instanceof org.omg.CORBA.portable.ServantObjectExt)
                        ((org.omg.CORBA.portable.ServantObjectExt)_so).normalCompletion();
                    return _result;
                } catch(java.lang.RuntimeException e){
                    if (_so instanceof org.omg.CORBA.portable.ServantObjectExt)
                        ((org.omg.CORBA.portable.ServantObjectExt)_so).exceptionalCompletion(e);
                    throw e;
                } catch(java.lang.Error e){
                    if (_so instanceof org.omg.CORBA.portable.ServantObjectExt)
                        ((org.omg.CORBA.portable.ServantObjectExt)_so).exceptionalCompletion(e);
                    throw e;
                } finally {
                    // Post-invoke, then release of the simulated reply, in the same order as in
                    // the other fallback blocks.
                    _servant_postinvoke(_so);
                    _releaseReply(input);
                }
            }
            try {
                // Direct call on the co-located servant; the array it returns goes back to the
                // caller as is.
                java.lang.String _result[] = _self.getAllGroups();
                if (_so instanceof org.omg.CORBA.portable.ServantObjectExt)
                    ((org.omg.CORBA.portable.ServantObjectExt)_so).normalCompletion();
                return _result;
            } catch(java.lang.RuntimeException e){
                if (_so instanceof org.omg.CORBA.portable.ServantObjectExt)
                    ((org.omg.CORBA.portable.ServantObjectExt)_so).exceptionalCompletion(e);
                throw e;
            } catch(java.lang.Error e){
                if (_so instanceof org.omg.CORBA.portable.ServantObjectExt)
                    ((org.omg.CORBA.portable.ServantObjectExt)_so).exceptionalCompletion(e);
                throw e;
            } finally {
                _servant_postinvoke(_so);
            }
  }  

/**
 * Returns every user name; structure matches getAllGroups, only the operation name differs.
 */
public java.lang.String[] getAllUsers() {
            org.omg.CORBA.portable.ServantObject _so;
            while(true) { // Used to handle remarshaling and forwarding
                if (! _is_local()) {
                    org.omg.CORBA.portable.InputStream _is= null;
                    org.omg.CORBA.portable.OutputStream _os=null;
                    try {
                        // The operation name passed here must match the name the servant
                        // dispatches on, because the request carries no other selector.
                        _os = _request("getAllUsers",true);

                        _is = _invoke(_os);
                        java.lang.String _result[] = com.mivotro.security.passwordbe.SeqOfStringsHelper.read(_is);

                        return _result;
                    } catch(org.omg.CORBA.portable.ApplicationException _ex) {
                        // Unexpected user exception
                        java.lang.String id = _ex.getId();
                        throw new org.omg.CORBA.UNKNOWN("Unexpected User Exception: " + id);
                    } catch (org.omg.CORBA.portable.RemarshalException _rm) {
                        // Retry the request
                        continue;
                    } catch (org.omg.CORBA.NO_RESPONSE nr) {
                        // No reply for this minor code; return the default value
                        if (nr.minor == 1330446435)
                            return null;
                        // Only the one matched minor code becomes a null result; the rest are
                        // rethrown.
                        throw nr;
                    } finally {
                        _releaseReply(_is);
                    }
                }
                // Local lookup keyed by the same operation name as the remote request.
                _so = _servant_preinvoke("getAllUsers",_opsClass);
                if (_so != null)
                    break;
            }
            com.mivotro.security.passwordbe.PasswordBackEndOperations _self;
            try {
                _self = ( com.mivotro.security.passwordbe.PasswordBackEndOperations)_so.servant;
            } catch (java.lang.ClassCastException __ex) {
                // Servant does not implement the operations interface; go through its invoke handler
                org.omg.CORBA.portable.InputStream input = null;
                try {
                    org.omg.CORBA.portable.OutputStream output = null;
                    org.omg.CORBA.portable.ResponseHandler handler = null;
                    output = _orb().create_output_stream();
                    // The handler gets its own output streams, separate from the argument stream
                    // created just above.
                    handler =com.mivotro.vbroker.orb.VBResponseHandler.getResponseHandler(_orb().create_output_stream(),_orb().create_output_stream());

                    input=
((org.omg.CORBA.portable.InvokeHandler)_so.servant)._invoke("getAllUsers",output.create_input_stream(),handler).create_input_stream();
                    // Reads the sequence the servant wrote into its reply stream.
                    java.lang.String _result[] =  com.mivotro.security.passwordbe.SeqOfStringsHelper.read(input);
                    if (_so instanceof org.omg.CORBA.portable.ServantObjectExt)
                        ((org.omg.CORBA.portable.ServantObjectExt)_so).normalCompletion();
                    return _result;
                } catch(java.lang.RuntimeException e){
                    if (_so instanceof org.omg.CORBA.portable.ServantObjectExt)
                        ((org.omg.CORBA.portable.ServantObjectExt)_so).exceptionalCompletion(e);
                    throw e;
                } catch(java.lang.Error e){
                    if (_so instanceof org.omg.CORBA.portable.ServantObjectExt)
                        ((org.omg.CORBA.portable.ServantObjectExt)_so).exceptionalCompletion(e);
                    throw e;
                } finally {
                    _servant_postinvoke(_so);
                    _releaseReply(input);
                }
            }
            try {
                // No marshaling on this path, so the returned array is the very object the servant
                // built.
                java.lang.String _result[] = _self.getAllUsers();
                if (_so instanceof org.omg.CORBA.portable.ServantObjectExt)
                    ((org.omg.CORBA.portable.ServantObjectExt)_so).normalCompletion();
                return _result;
            } catch(java.lang.RuntimeException e){
                if (_so instanceof org.omg.CORBA.portable.ServantObjectExt)
                    ((org.omg.CORBA.portable.ServantObjectExt)_so).exceptionalCompletion(e);
                throw e;
            } catch(java.lang.Error e){
                if (_so instanceof org.omg.CORBA.portable.ServantObjectExt)
                    ((org.omg.CORBA.portable.ServantObjectExt)_so).exceptionalCompletion(e);
                throw e;
            } finally {
                _servant_postinvoke(_so);
            }
  }  

/**
 * Asks whether a user belongs to a group and returns a boolean; on the matched NO_RESPONSE minor
 * code it returns false instead of null.
 */
public boolean isUserInGroup(java.lang.String user, java.lang.String group) {
            org.omg.CORBA.portable.ServantObject _so;
            while(true) { // Used to handle remarshaling and forwarding
                if (! _is_local()) {
                    org.omg.CORBA.portable.InputStream _is= null;
                    org.omg.CORBA.portable.OutputStream _os=null;
                    try {
                        _os = _request("isUserInGroup",true);
                        // User is written before group; the servant reads them in this same order,
                        // so swapping the two lines would swap their meaning.
                        _os.write_string(user);
                        _os.write_string(group);
                        _is = _invoke(_os);
                        // The reply is a single boolean, with no out or inout values after it.
                        boolean _result = _is.read_boolean();

                        return _result;
                    } catch(org.omg.CORBA.portable.ApplicationException _ex) {
                        // Unexpected user exception
                        java.lang.String id = _ex.getId();
                        throw new org.omg.CORBA.UNKNOWN("Unexpected User Exception: " + id);
                    } catch (org.omg.CORBA.portable.RemarshalException _rm) {
                        // Retry the request
                        continue;
                    } catch (org.omg.CORBA.NO_RESPONSE nr) {
                        // No reply for this minor code; return the default value
                        if (nr.minor == 1330446435)
                            return false;
                        // A false result from the matched minor code looks the same to the caller
                        // as a genuine "not a member".
                        throw nr;
                    } finally {
                        _releaseReply(_is);
                    }
                }
                // Falls back to the remote path on the next pass if the ORB hands out no local
                // servant.
                _so = _servant_preinvoke("isUserInGroup",_opsClass);
                if (_so != null)
                    break;
            }
            com.mivotro.security.passwordbe.PasswordBackEndOperations _self;
            try {
                _self = ( com.mivotro.security.passwordbe.PasswordBackEndOperations)_so.servant;
            } catch (java.lang.ClassCastException __ex) {
                // Servant does not implement the operations interface; go through its invoke handler
                org.omg.CORBA.portable.InputStream input = null;
                try {
                    org.omg.CORBA.portable.OutputStream output = null;
                    org.omg.CORBA.portable.ResponseHandler handler = null;
                    output = _orb().create_output_stream();
                    handler =com.mivotro.vbroker.orb.VBResponseHandler.getResponseHandler(_orb().create_output_stream(),_orb().create_output_stream());
                    // The fallback writes the arguments in the same order as the remote path,
                    // because the servant's invoke handler cannot tell the two apart.
                    output.write_string(user);
                    output.write_string(group);
                    input=
((org.omg.CORBA.portable.InvokeHandler)_so.servant)._invoke("isUserInGroup",output.create_input_stream(),handler).create_input_stream();
                    // Reads the boolean the servant wrote into its simulated reply.
                    boolean _result =  input.read_boolean();
                    if (_so instanceof org.omg.CORBA.portable.ServantObjectExt)
                        ((org.omg.CORBA.portable.ServantObjectExt)_so).normalCompletion();
                    return _result;
                } catch(java.lang.RuntimeException e){
                    if (_so instanceof org.omg.CORBA.portable.ServantObjectExt)
                        ((org.omg.CORBA.portable.ServantObjectExt)_so).exceptionalCompletion(e);
                    throw e;
                } catch(java.lang.Error e){
                    if (_so instanceof org.omg.CORBA.portable.ServantObjectExt)
                        ((org.omg.CORBA.portable.ServantObjectExt)_so).exceptionalCompletion(e);
                    throw e;
                } finally {
                    _servant_postinvoke(_so);
                    _releaseReply(input);
                }
            }
            try {
                // Strings go straight to the servant without being copied.
                boolean _result = _self.isUserInGroup(user, group);
                if (_so instanceof org.omg.CORBA.portable.ServantObjectExt)
                    ((org.omg.CORBA.portable.ServantObjectExt)_so).normalCompletion();
                return _result;
            } catch(java.lang.RuntimeException e){
                if (_so instanceof org.omg.CORBA.portable.ServantObjectExt)
                    ((org.omg.CORBA.portable.ServantObjectExt)_so).exceptionalCompletion(e);
                throw e;
            } catch(java.lang.Error e){
                if (_so instanceof org.omg.CORBA.portable.ServantObjectExt)
                    ((org.omg.CORBA.portable.ServantObjectExt)_so).exceptionalCompletion(e);
                throw e;
            } finally {
                _servant_postinvoke(_so);
            }
  }  

/**
 * Authenticates the identity held in an inout holder: the identity is sent, and on return the
 * holder is refilled with the identity in the reply.
 */
public boolean authenticate(com.mivotro.security.CORBAsec.IdentityHolder withIdent) {
            org.omg.CORBA.portable.ServantObject _so;
            while(true) { // Used to handle remarshaling and forwarding
                if (! _is_local()) {
                    org.omg.CORBA.portable.InputStream _is= null;
                    org.omg.CORBA.portable.OutputStream _os=null;
                    try {
                        _os = _request("authenticate",true);
                        // A null identity is rejected with BAD_PARAM before anything is marshaled,
                        // so no request reaches the target; otherwise the identity is written with
                        // IdentityHelper.
                        if (withIdent.value == null) throw new org.omg.CORBA.BAD_PARAM("Invalid array length");com.mivotro.security.CORBAsec.IdentityHelper.write(_os,withIdent.value);
                        _is = _invoke(_os);
                        // The reply holds the boolean first and the updated identity second;
                        // reading them in another order would corrupt both.
                        boolean _result = _is.read_boolean();
                        // fill in the return and inout value holders afterwards
                        withIdent.value = com.mivotro.security.CORBAsec.IdentityHelper.read(_is);
                        return _result;
                    } catch(org.omg.CORBA.portable.ApplicationException _ex) {
                        // Unexpected user exception
                        java.lang.String id = _ex.getId();
                        // As in the other operations, an undeclared user exception comes back as
                        // UNKNOWN.
                        throw new org.omg.CORBA.UNKNOWN("Unexpected User Exception: " + id);
                    } catch (org.omg.CORBA.portable.RemarshalException _rm) {
                        // Retry the request
                        continue;
                    } catch (org.omg.CORBA.NO_RESPONSE nr) {
                        // No reply for this minor code; return the default value
                        if (nr.minor == 1330446435)
                            return false;
                        // On the matched minor code the method returns false and leaves
                        // withIdent.value as it was before the call.
                        throw nr;
                    } finally {
                        _releaseReply(_is);
                    }
                }
                // Local lookup; the servant may update the caller's holder directly on the
                // direct-call path below.
                _so = _servant_preinvoke("authenticate",_opsClass);
                if (_so != null)
                    break;
            }
            com.mivotro.security.passwordbe.PasswordBackEndOperations _self;
            try {
                _self = ( com.mivotro.security.passwordbe.PasswordBackEndOperations)_so.servant;
            } catch (java.lang.ClassCastException __ex) {
                // Servant does not implement the operations interface; go through its invoke handler
                org.omg.CORBA.portable.InputStream input = null;
                try {
                    org.omg.CORBA.portable.OutputStream output = null;
                    org.omg.CORBA.portable.ResponseHandler handler = null;
                    output = _orb().create_output_stream();
                    handler =com.mivotro.vbroker.orb.VBResponseHandler.getResponseHandler(_orb().create_output_stream(),_orb().create_output_stream());
                    // Same null check and marshaling as the remote path, so a co-located servant
                    // behind an invoke handler sees the same bytes.
                    if (withIdent.value == null) throw new org.omg.CORBA.BAD_PARAM("Invalid array length");com.mivotro.security.CORBAsec.IdentityHelper.write(output,withIdent.value);
                    input=
((org.omg.CORBA.portable.InvokeHandler)_so.servant)._invoke("authenticate",output.create_input_stream(),handler).create_input_stream();
                    boolean _result =  input.read_boolean();
                    // The holder gets the identity decoded from the simulated reply, a fresh
                    // object and not the one that was sent.
                    withIdent.value = com.mivotro.security.CORBAsec.IdentityHelper.read(input);
                    if (_so instanceof org.omg.CORBA.portable.ServantObjectExt)
                        ((org.omg.CORBA.portable.ServantObjectExt)_so).normalCompletion();
                    return _result;
                } catch(java.lang.RuntimeException e){
                    if (_so instanceof org.omg.CORBA.portable.ServantObjectExt)
                        ((org.omg.CORBA.portable.ServantObjectExt)_so).exceptionalCompletion(e);
                    throw e;
                } catch(java.lang.Error e){
                    if (_so instanceof org.omg.CORBA.portable.ServantObjectExt)
                        ((org.omg.CORBA.portable.ServantObjectExt)_so).exceptionalCompletion(e);
                    throw e;
                } finally {
                    _servant_postinvoke(_so);
                    // Release of the simulated reply comes after post-invoke, as in every other
                    // fallback block.
                    _releaseReply(input);
                }
            }
            try {
                // The holder object itself is passed, so any change the servant makes to
                // withIdent.value is seen by the caller with no unmarshaling, unlike the other two
                // paths, which replace the value with a decoded copy.
                boolean _result = _self.authenticate(withIdent);
                if (_so instanceof org.omg.CORBA.portable.ServantObjectExt)
                    ((org.omg.CORBA.portable.ServantObjectExt)_so).normalCompletion();
                return _result;
            } catch(java.lang.RuntimeException e){
                if (_so instanceof org.omg.CORBA.portable.ServantObjectExt)
                    ((org.omg.CORBA.portable.ServantObjectExt)_so).exceptionalCompletion(e);
                throw e;
            } catch(java.lang.Error e){
                if (_so instanceof org.omg.CORBA.portable.ServantObjectExt)
                    ((org.omg.CORBA.portable.ServantObjectExt)_so).exceptionalCompletion(e);
                throw e;
            } finally {
                // Ends the local call whatever the servant did to the holder or threw.
                _servant_postinvoke(_so);
            }
  }  

}
