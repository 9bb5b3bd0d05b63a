package com.borland.security.provider.ATS;

/**
 * Helper for MagicPad, an alias of an octet sequence bounded to 6 elements.
 */
public final class MagicPadHelper {
    private static org.omg.CORBA.TypeCode _type;

	public static final byte[] EMPTY_LIST = new byte[0];

	private static org.omg.CORBA.ORB _orb() {
		return org.omg.CORBA.ORB.init();
	}

    /**
     * Read MagicPad from a marshalled stream.
	 * @param _in the stream
	 * @return the newly create MagicPad
     */
	public static byte[] read(org.omg.CORBA.portable.InputStream _in) {
        byte[] result;
		// The bound of 6 declared in the TypeCode is enforced as in write.
		int length = _in.read_long();
		if (length > 6) {
			throw new org.omg.CORBA.MARSHAL("Invalid sequence length");
		}
		if (length != 0) {
			result = new byte[length];
			// The octets are read in bulk straight into the new array.
			_in.read_octet_array(result, 0, length);
        } else {
            result = EMPTY_LIST;
        }
        return result;
    }

    /**
     * Write the MagicPad into a marshalled stream.
	 * @param _out the stream
	 * @param value the MagicPad
     */
	public static void write(org.omg.CORBA.portable.OutputStream _out, byte[] value) {
        if (value == null) {
			throw new org.omg.CORBA.BAD_PARAM("Null parameter");
		}
		// Enforces the bound declared in the TypeCode: 6 bytes pass, 7 throw MARSHAL before
		// anything is written.
		if (value.length > 6) {
			throw new org.omg.CORBA.MARSHAL("Invalid sequence length");
		}
		_out.write_long(value.length);
		_out.write_octet_array(value, 0, value.length);
    }

    /**
	 * Inserts MagicPad into an any
	 * @param any the CORBA Any
	 * @param value the MagicPad for the Any
	 */
	public static void insert(org.omg.CORBA.Any any, byte[] value) {
        any.type(type());
		any.insert_Streamable(new com.borland.security.provider.ATS.MagicPadHolder(value));
	}
	
	/**
	 * Extracts MagicPad from an any
	 * @param any the CORBA Any containing the MagicPad
	 * @return the extracted MagicPad
	 */
	public static byte[] extract(org.omg.CORBA.Any any) {
		if (any instanceof com.mivotro.vbroker.CORBA.Any) {
			com.borland.security.provider.ATS.MagicPadHolder holder = new com.borland.security.provider.ATS.MagicPadHolder();
			((com.mivotro.vbroker.CORBA.Any)any).extract_Streamable(holder);
			return holder.value;
		}
		return read(any.create_input_stream());
	}

    /**
     * Create it in a thread safe way (double-checked locking)
     **/
    public static org.omg.CORBA.TypeCode type() {
        if (_type == null) {
            synchronized (org.omg.CORBA.TypeCode.class) {
                if (_type == null) {
                    org.omg.CORBA.TypeCode __tc;
                    // Bound 6 must stay in step with the length check in write.
                    __tc = _orb().create_sequence_tc(6, _orb().get_primitive_tc(org.omg.CORBA.TCKind.tk_octet));
                    _type = _orb().create_alias_tc(id(), "MagicPad", __tc);
                }
            }
        }
        return _type;
    }

	public static String id() {
		return "IDL:borland.com/ATS/MagicPad:1.0";
    }
}
