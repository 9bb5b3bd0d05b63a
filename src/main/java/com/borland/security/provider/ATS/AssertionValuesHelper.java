package com.borland.security.provider.ATS;

/**
 * Helper for AssertionValues, an alias of an unbounded sequence of strings.
 */
public final class AssertionValuesHelper {
    private static org.omg.CORBA.TypeCode _type;

	public static final String[] EMPTY_LIST = new String[0];

	private static org.omg.CORBA.ORB _orb() {
		return org.omg.CORBA.ORB.init();
	}

    /**
     * Read AssertionValues from a marshalled stream.
	 * @param _in the stream
	 * @return the newly create AssertionValues
     */
	public static String[] read(org.omg.CORBA.portable.InputStream _in) {
        String[] result;
		// A count of 3 is followed by three strings; zero returns the shared EMPTY_LIST.
		int length = _in.read_long();
		if (length != 0) {
			result = new String[length];
			for (int i = 0; i < length; i++) {
                result[i] = _in.read_string();
            }
        } else {
            result = EMPTY_LIST;
        }
        return result;
    }

    /**
     * Write the AssertionValues into a marshalled stream.
	 * @param _out the stream
	 * @param value the AssertionValues
     */
	public static void write(org.omg.CORBA.portable.OutputStream _out, String[] value) {
        // Only a null array is rejected; null elements are passed straight to write_string.
        if (value == null) {
			throw new org.omg.CORBA.BAD_PARAM("Null parameter");
		}
        // Length is written first so read can size the array before reading the strings.
        _out.write_long(value.length);
        for (int i = 0; i < value.length; i++) {
			_out.write_string(value[i]);
        }
    }

    /**
	 * Inserts AssertionValues into an any
	 * @param any the CORBA Any
	 * @param value the AssertionValues for the Any
	 */
	public static void insert(org.omg.CORBA.Any any, String[] value) {
        any.type(type());
		any.insert_Streamable(new com.borland.security.provider.ATS.AssertionValuesHolder(value));
	}
	
	/**
	 * Extracts AssertionValues from an any
	 * @param any the CORBA Any containing the AssertionValues
	 * @return the extracted AssertionValues
	 */
	public static String[] extract(org.omg.CORBA.Any any) {
		if (any instanceof com.mivotro.vbroker.CORBA.Any) {
			com.borland.security.provider.ATS.AssertionValuesHolder holder = new com.borland.security.provider.ATS.AssertionValuesHolder();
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
                    // Bound 0 means the sequence is unbounded.
                    __tc = _orb().create_sequence_tc(0, _orb().get_primitive_tc(org.omg.CORBA.TCKind.tk_string));
                    _type = _orb().create_alias_tc(id(), "AssertionValues", __tc);
                }
            }
        }
        return _type;
    }

	public static String id() {
		return "IDL:borland.com/ATS/AssertionValues:1.0";
    }
}
