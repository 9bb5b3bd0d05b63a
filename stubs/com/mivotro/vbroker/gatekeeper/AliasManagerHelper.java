/*
 * Stand-in for the helper of the gatekeeper's alias manager: its id, and a client stub for a
 * reference to it.
 */
package com.mivotro.vbroker.gatekeeper;

import org.omg.CORBA.portable.ApplicationException;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.ObjectImpl;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.RemarshalException;

public final class AliasManagerHelper {
  public static String id() {
    return "IDL:vbroker/gatekeeper/AliasManager:1.0";
  }

  public static AliasManager narrow(org.omg.CORBA.Object obj) {
    if (obj == null || obj instanceof AliasManager)
      return (AliasManager) obj;
    // Unlike standard IDL helpers, there is no _is_a check here, so a wrong reference fails only
    // when called.
    Stub stub = new Stub();
    stub._set_delegate(((ObjectImpl) obj)._get_delegate());
    return stub;
  }

  static class Stub extends ObjectImpl implements AliasManager {
    public String[] _ids() {
      return new String[] {id()};
    }

    private InputStream invoke(OutputStream out) {
      try {
        return _invoke(out);
      } catch (ApplicationException e) {
        throw new org.omg.CORBA.UNKNOWN(e.toString());
      } catch (RemarshalException e) {
        throw new org.omg.CORBA.UNKNOWN(e.toString());
      }
    }

    public org.omg.IOP.TaggedProfile getCallbackEndpoint() {
      return org.omg.IOP.TaggedProfileHelper.read(invoke(_request("getCallbackEndpoint", true)));
    }

    public org.omg.CORBA.Object exportWebServerAs(org.omg.CORBA.Object obj, String[] repIds, int streamId) {
      OutputStream out = _request("exportWebServerAs", true);
      out.write_Object(obj);
      org.omg.CORBA.StringSeqHelper.write(out, repIds);
      out.write_long(streamId);
      return invoke(out).read_Object();
    }
  }
}
