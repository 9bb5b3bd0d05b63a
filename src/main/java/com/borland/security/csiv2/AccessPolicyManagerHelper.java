/*
 * Converts between AccessPolicyManager values and CORBA object references, streams and Any
 * containers. Remote references are wrapped in an _AccessPolicyManagerStub that takes over the
 * reference's delegate, while local implementations are passed back as they are. Values travel as
 * abstract interfaces, so read and write accept only the CORBA 2.3 stream subclasses and reject
 * any other stream with BAD_PARAM. The TypeCode is built lazily once through a default ORB and
 * cached in a static field shared by every caller.
 */
package com.borland.security.csiv2;

import com.mivotro.vbroker.CORBA.BindOptions;

public final class AccessPolicyManagerHelper {
    private static org.omg.CORBA.TypeCode _type;

    public AccessPolicyManagerHelper() {
    }

    /**
     * A local implementation is returned directly, and any other CORBA object goes through the
     * checked narrow, so a reference failing the _is_a test raises BAD_PARAM; null matches neither
     * branch and also raises BAD_PARAM, unlike the private narrow, which returns null.
     */
    public static AccessPolicyManager narrow(Object obj) {
        if(obj instanceof AccessPolicyManager)
            return (AccessPolicyManager)obj;
        else if(obj instanceof org.omg.CORBA.Object)
            return narrow((org.omg.CORBA.Object)obj, false);

        throw new org.omg.CORBA.BAD_PARAM();
    }

    /**
     * Skips the _is_a check, so any non-null reference is wrapped in a stub without asking the
     * target for its type.
     */
    public static AccessPolicyManager unchecked_narrow(org.omg.CORBA.Object obj) {
        return narrow(obj, true);
    }
    
    private static AccessPolicyManager narrow(org.omg.CORBA.Object obj, boolean unchecked) {
    org.omg.CORBA.portable.ObjectImpl o;
    
        if(obj == null)
            return null;
        else if(obj instanceof AccessPolicyManager)
            return ((AccessPolicyManager)obj);
        
        // Only the checked form asks the object whether it supports id(); the cast below then
        // assumes every reference reaching it is an ObjectImpl.
        if(!unchecked && !obj._is_a(id()))
            throw new org.omg.CORBA.BAD_PARAM();
        
        o = (org.omg.CORBA.portable.ObjectImpl)obj;
        
        // The stub takes the original reference's delegate, so it addresses the same target as obj
        // without another lookup.
        _AccessPolicyManagerStub s = new _AccessPolicyManagerStub();
        s._set_delegate(o._get_delegate());
        
        return s;
    }

    public static AccessPolicyManager bind(org.omg.CORBA.ORB orb) {
        return bind(orb, null, null, null);
    }
    
    public static AccessPolicyManager bind(org.omg.CORBA.ORB orb, String instanceName) {
        return bind(orb, instanceName, null, null);
    }
    
    public static AccessPolicyManager bind(org.omg.CORBA.ORB orb, String instanceName, String host, BindOptions opt) {
        // Binding relies on the vendor ORB's bind method, so any other ORB is rejected with
        // BAD_PARAM.
        if(!(orb instanceof com.mivotro.vbroker.CORBA.ORB))
            throw new org.omg.CORBA.BAD_PARAM();
        
        // The result is narrowed unchecked because the bind call was already given this
        // interface's repository id.
        return narrow(((com.mivotro.vbroker.CORBA.ORB)orb).bind(id(), instanceName, host, opt), true);
    }
    
    public static AccessPolicyManager bind(org.omg.CORBA.ORB orb, String instanceName, byte[] objKey) {
        return bind(orb, instanceName, objKey, null, null);
    }
    
    public static AccessPolicyManager bind(org.omg.CORBA.ORB orb, String instanceName, byte[] objKey, String host, BindOptions opt) {
        if(!(orb instanceof com.mivotro.vbroker.CORBA.ORB))
            throw new org.omg.CORBA.BAD_PARAM();
        
        // This lookup goes by instance name and object key with no repository id, and the result
        // is still narrowed without an _is_a check.
        return narrow(((com.mivotro.vbroker.CORBA.ORB)orb).bind(instanceName, objKey, host, opt), true);
    }
    
    public Object read_Object(org.omg.CORBA.portable.InputStream in) {
        return read(in);
    }
    
    /**
     * Anything not implementing AccessPolicyManager, including null, is rejected before delegating
     * to the static write.
     */
    public void write_Object(org.omg.CORBA.portable.OutputStream out, Object obj) {
        if(!(obj instanceof AccessPolicyManager))
            throw new org.omg.CORBA.BAD_PARAM();
        
        write(out, (AccessPolicyManager)obj);
    }
    
    public String get_id() {
        return id();
    }
        
    public org.omg.CORBA.TypeCode get_type() {
        return type();
    }
    
    /**
     * ORB.init() with no arguments yields the singleton ORB, used here only as a factory for the
     * TypeCode.
     */
    private static org.omg.CORBA.ORB _orb() {
      return org.omg.CORBA.ORB.init();
    }

    public static AccessPolicyManager read(org.omg.CORBA.portable.InputStream in) {
        if (in instanceof org.omg.CORBA_2_3.portable.InputStream) {
                org.omg.CORBA_2_3.portable.InputStream _is = (org.omg.CORBA_2_3.portable.InputStream)in;
                // An abstract interface arrives either as an object reference or as a value:
                // references are narrowed unchecked, values must already implement
                // AccessPolicyManager, and anything else, including a null result, raises MARSHAL.
                Object obj = _is.read_abstract_interface();
                if (obj instanceof org.omg.CORBA.portable.ObjectImpl) {
                        return AccessPolicyManagerHelper.narrow((org.omg.CORBA.Object) obj, true);
                } else {
                    if (obj instanceof com.borland.security.csiv2.AccessPolicyManager)
                            return (com.borland.security.csiv2.AccessPolicyManager) obj;
                    else
                            throw new org.omg.CORBA.MARSHAL();
                }
        } else {
            throw new org.omg.CORBA.BAD_PARAM();
        }
    }
    
    public static void write(org.omg.CORBA.portable.OutputStream out, AccessPolicyManager val) {
        if (out instanceof org.omg.CORBA_2_3.portable.OutputStream) {
                org.omg.CORBA_2_3.portable.OutputStream _os = (org.omg.CORBA_2_3.portable.OutputStream)out;
                // Writing as an abstract interface lets val go out as either a reference or a
                // value, which read mirrors.
                _os.write_abstract_interface(val);
        } else {
            throw new org.omg.CORBA.BAD_PARAM();
        }
    
    }
    
    public static void insert(org.omg.CORBA.Any a, AccessPolicyManager val) {
        // The vendor Any stores the abstract value directly; a plain Any gets it by writing val to
        // its own output stream and reading that back with type().
        if (a instanceof com.mivotro.vbroker.CORBA.Any) {
                ((com.mivotro.vbroker.CORBA.Any)a).insert_Abstract(val, type());
        } else {
                org.omg.CORBA.portable.OutputStream _os = a.create_output_stream();
                write(_os, val);
                a.read_value(_os.create_input_stream(), type());
        }               
                
    }
                                    
    public static AccessPolicyManager extract(org.omg.CORBA.Any a) {
        Object val = null;
        AccessPolicyManager ret;

        if (a instanceof com.mivotro.vbroker.CORBA.Any) {
                val = ((com.mivotro.vbroker.CORBA.Any)a).extract_Abstract();
        } else {
                val = read(a.create_input_stream());
        }

        // The public narrow is used here, so an object reference gets the checked _is_a test,
        // unlike the unchecked narrow inside read.
        if(val instanceof org.omg.CORBA.portable.ObjectImpl)
            ret = AccessPolicyManagerHelper.narrow((org.omg.CORBA.Object)val);
        else if(val instanceof AccessPolicyManager)
            ret = (AccessPolicyManager)val;
        else
            throw new org.omg.CORBA.BAD_PARAM();
        
        return ret;
    }
                    
    public static org.omg.CORBA.TypeCode type() {
        // Double-checked locking on the TypeCode class object: the first caller builds and caches
        // the TypeCode, later callers skip the lock.
        if(_type == null)
            synchronized(org.omg.CORBA.TypeCode.class) {
                if(_type == null) {
                    _type = _orb().create_abstract_interface_tc(id(), "AccessPolicyManager");
                }
            }
        
        return _type;
    }
    
    /**
     * Repository id used for the _is_a check, for bind and for the TypeCode.
     */
    public static String id() {
        return "IDL:borland.com/csiv2/AccessPolicyManager:1.0";
    }
}
