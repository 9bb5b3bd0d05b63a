/*
 * Marshals ObjectAccessPolicy as a CORBA abstract interface, which on the wire is either an object
 * reference or a value. read turns a received reference into a stub with the unchecked narrow and
 * casts a received value. insert and extract use the ORB's own Any subclass directly when they get
 * one; otherwise they round-trip through the Any's streams. The bind overloads ask that ORB
 * subclass for a server object and wrap the result in a stub without a remote type check.
 */
package com.borland.security.csiv2;

import org.omg.CORBA.Any;
import org.omg.CORBA.ORB;
import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;

///
/// Helper class for : ObjectAccessPolicy
///
public final class ObjectAccessPolicyHelper
{
	/**
	 * Lazily built abstract-interface type code.
	 */
	private static TypeCode _type;

	private static ORB _orb() {
		return ORB.init();
	}

	public static void write(final OutputStream out,
			final ObjectAccessPolicy value) {
		if (out instanceof org.omg.CORBA_2_3.portable.OutputStream) {
			((org.omg.CORBA_2_3.portable.OutputStream)out).write_abstract_interface(value);
		}
		else {
			throw new org.omg.CORBA.BAD_PARAM();
		}
	}

	public static void insert(final Any that, final ObjectAccessPolicy value) {
		// The ORB-specific Any stores the abstract value directly. Any other Any is filled by
		// writing the value to a scratch stream and reading it back with this type code.
		if (that instanceof com.mivotro.vbroker.CORBA.Any) {
			((com.mivotro.vbroker.CORBA.Any)that).insert_Abstract(value, type());
		} else {
			final org.omg.CORBA.portable.OutputStream out = that.create_output_stream();
			ObjectAccessPolicyHelper.write(out, value);
			that.read_value(out.create_input_stream(), type());
		}
	}

	public static ObjectAccessPolicy extract(final Any that) {
		Object obj;
		ObjectAccessPolicy result;

		if (that instanceof com.mivotro.vbroker.CORBA.Any) {
			obj = ((com.mivotro.vbroker.CORBA.Any)that).extract_Abstract();
		} else {
			org.omg.CORBA.portable.InputStream in;
			in = that.create_input_stream();
			obj = ObjectAccessPolicyHelper.read(in);
		}

		// A reference goes through the checked narrow, which may make a remote _is_a call. A local
		// implementation is simply cast. Anything else is BAD_PARAM.
		if (obj instanceof org.omg.CORBA.portable.ObjectImpl) {
			// Narrow the object.
			result = ObjectAccessPolicyHelper.narrow((org.omg.CORBA.Object)obj);
		} else if (obj instanceof ObjectAccessPolicy) {
			result = (ObjectAccessPolicy)obj;
		} else {
			throw new org.omg.CORBA.BAD_PARAM();
		}

		return result;
	}

	public static TypeCode type() {
		// Double-checked build under a lock on TypeCode.class, so only one thread creates the type
		// code.
		if (_type == null) {
			// the TypeCode class serves as the lock while the type code is built
			synchronized (TypeCode.class) {
				if (_type == null) {
					_type = _orb().create_abstract_interface_tc(ObjectAccessPolicyHelper.id(),"ObjectAccessPolicy");
				}
			}
		}
		return _type;
	}

	public static String id() {
		return _id;
	}

	private static final String _id = "IDL:borland.com/csiv2/ObjectAccessPolicy:1.0";

	public static ObjectAccessPolicy read(final InputStream in) {
		ObjectAccessPolicy result;
		// Only CORBA 2.3 streams can read abstract interfaces. A reference is narrowed unchecked,
		// a value is cast, and anything else is a MARSHAL error.
		if (in instanceof org.omg.CORBA_2_3.portable.InputStream) {
			Object obj;
			obj = ((org.omg.CORBA_2_3.portable.InputStream)in).read_abstract_interface();
			if (obj instanceof org.omg.CORBA.portable.ObjectImpl) {
				result = ObjectAccessPolicyHelper.narrow((org.omg.CORBA.Object)obj, true);
			} else if (obj instanceof ObjectAccessPolicy){
				result = (ObjectAccessPolicy)obj;
			} else {
				throw new org.omg.CORBA.MARSHAL();
			}
		} else {
			throw new org.omg.CORBA.BAD_PARAM();
		}
		return result;
	}

	/**
	 * Instance methods in the streamable-helper style that delegate to the static ones.
	 * write_Object rejects values of any other type with BAD_PARAM.
	 */
	public Object read_Object(final InputStream in) {
		return ObjectAccessPolicyHelper.read(in);
	}

	public void write_Object(final OutputStream out, final Object value) {
		if (value instanceof ObjectAccessPolicy) {
			ObjectAccessPolicyHelper.write(out,(ObjectAccessPolicy)value);
		} else {
			throw new org.omg.CORBA.BAD_PARAM();
		}
	}

	public String get_id() {
		return ObjectAccessPolicyHelper.id();
	}

	public TypeCode get_type() {
		return ObjectAccessPolicyHelper.type();
	}


    //
    // Narrow Methods
    //
    private static ObjectAccessPolicy narrow(final org.omg.CORBA.Object obj, final boolean unchecked) {
        // A null reference narrows to null. An object that already implements the interface is
        // returned unchanged. Otherwise, checked mode asks the object through _is_a and throws
        // BAD_PARAM on a mismatch.
        if (obj == null)
            return null;
        if (obj instanceof ObjectAccessPolicy)
            return (ObjectAccessPolicy)obj;

        if (!unchecked && !obj._is_a(id()))
            throw new org.omg.CORBA.BAD_PARAM();

        // The new stub shares the source reference's delegate, so its calls reach the same remote
        // object.
        _ObjectAccessPolicyStub stub = new _ObjectAccessPolicyStub();
        stub._set_delegate(((org.omg.CORBA.portable.ObjectImpl)obj)._get_delegate());
        return stub;
    }


    /**
     * Public narrow accepts any Object. Non-CORBA objects that do not implement the interface are
     * rejected with BAD_PARAM.
     */
    public static ObjectAccessPolicy narrow(final Object value) {
        if (value instanceof ObjectAccessPolicy)
            return (ObjectAccessPolicy)value;
        if (value instanceof org.omg.CORBA.Object)
            return narrow((org.omg.CORBA.Object)value, false);
        throw new org.omg.CORBA.BAD_PARAM();
    }


    /**
     * Skips the _is_a check, so a wrong type surfaces only when a call is made.
     */
    public static ObjectAccessPolicy unchecked_narrow(final org.omg.CORBA.Object obj) {
        return narrow(obj, true);
   }


    //
    // Bind Methods
    //
    public static ObjectAccessPolicy bind(org.omg.CORBA.ORB orb) {
      // The shorter bind overloads pass null for the instance name, server address and bind
      // options.
      return bind(orb, null, null, null);
   }

    public static ObjectAccessPolicy bind(org.omg.CORBA.ORB orb, String instanceName) {
        return bind(orb, instanceName, null, null);
   }

    public static ObjectAccessPolicy bind(org.omg.CORBA.ORB orb, String instanceName, String serverAddr, com.mivotro.vbroker.CORBA.BindOptions options) {
        // Binding needs the ORB's own subclass. Any other ORB gives BAD_PARAM, and the bound
        // reference is narrowed without a type check.
        if (!(orb instanceof com.mivotro.vbroker.CORBA.ORB))
            throw new org.omg.CORBA.BAD_PARAM();
        com.mivotro.vbroker.CORBA.ORB localOrb = (com.mivotro.vbroker.CORBA.ORB)orb;
        return narrow(localOrb.bind(id(), instanceName, serverAddr, options), true);
  }

    public static ObjectAccessPolicy bind(org.omg.CORBA.ORB orb, String poaName, byte[] poaServerId) {
        // POA-based variant: it locates the object by POA name and server id instead of by
        // instance name.
        return bind(orb, poaName, poaServerId, null, null);
  }

    public static ObjectAccessPolicy bind(org.omg.CORBA.ORB orb, String poaName, byte[] poaServerId, String serverAddr, com.mivotro.vbroker.CORBA.BindOptions options) {
        if (!(orb instanceof com.mivotro.vbroker.CORBA.ORB))
            throw new org.omg.CORBA.BAD_PARAM();
        com.mivotro.vbroker.CORBA.ORB localOrb = (com.mivotro.vbroker.CORBA.ORB)orb;
        return narrow(localOrb.bind(poaName, poaServerId, serverAddr, options), true);
    }

}
