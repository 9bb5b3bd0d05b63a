package com.borland.security.provider.ATS;

/**
 * Helper for AssertionList, an alias of an unbounded sequence of Assertion.
 */
public final class AssertionListHelper {
    private static org.omg.CORBA.TypeCode _type;

	public static final com.borland.security.provider.ATS.Assertion[] EMPTY_LIST = new com.borland.security.provider.ATS.Assertion[0];

	private static org.omg.CORBA.ORB _orb() {
		return org.omg.CORBA.ORB.init();
	}

    /**
     * Read AssertionList from a marshalled stream.
	 * @param _in the stream
	 * @return the newly create AssertionList
     */
	public static com.borland.security.provider.ATS.Assertion[] read(org.omg.CORBA.portable.InputStream _in) {
        com.borland.security.provider.ATS.Assertion[] result;
		// The wire length is a CORBA long; a negative value makes the array allocation throw
		// NegativeArraySizeException.
		int length = _in.read_long();
		if (length != 0) {
			result = new com.borland.security.provider.ATS.Assertion[length];
			for (int i = 0; i < length; i++) {
                result[i] = com.borland.security.provider.ATS.AssertionHelper.read(_in);
            }
        } else {
            // Zero length returns the shared EMPTY_LIST, so callers must not store into the
            // returned array.
            result = EMPTY_LIST;
        }
        return result;
    }

    /**
     * Write the AssertionList into a marshalled stream.
	 * @param _out the stream
	 * @param value the AssertionList
     */
	public static void write(org.omg.CORBA.portable.OutputStream _out, com.borland.security.provider.ATS.Assertion[] value) {
        if (value == null) {
			throw new org.omg.CORBA.BAD_PARAM("Null parameter");
		}
        // The count is written before the elements, matching read, which consumes the count first.
        _out.write_long(value.length);
        for (int i = 0; i < value.length; i++) {
			// Null elements are rejected here, but by then the count and earlier elements are
			// already in the stream.
			if (value[i] == null) {
				throw new org.omg.CORBA.BAD_PARAM("Invalid array length");
			}
			com.borland.security.provider.ATS.AssertionHelper.write(_out, value[i]);
        }
    }

    /**
	 * Inserts AssertionList into an any
	 * @param any the CORBA Any
	 * @param value the AssertionList for the Any
	 */
	public static void insert(org.omg.CORBA.Any any, com.borland.security.provider.ATS.Assertion[] value) {
        // The alias TypeCode is set on the Any before the streamable is inserted.
        any.type(type());
		any.insert_Streamable(new com.borland.security.provider.ATS.AssertionListHolder(value));
	}
	
	/**
	 * Extracts AssertionList from an any
	 * @param any the CORBA Any containing the AssertionList
	 * @return the extracted AssertionList
	 */
	public static com.borland.security.provider.ATS.Assertion[] extract(org.omg.CORBA.Any any) {
		if (any instanceof com.mivotro.vbroker.CORBA.Any) {
			com.borland.security.provider.ATS.AssertionListHolder holder = new com.borland.security.provider.ATS.AssertionListHolder();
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
                    // Bound 0 gives an unbounded sequence whose element type is the Assertion
                    // struct TypeCode.
                    __tc = _orb().create_sequence_tc(0, com.borland.security.provider.ATS.AssertionHelper.type());
                    _type = _orb().create_alias_tc(id(), "AssertionList", __tc);
                }
            }
        }
        return _type;
    }

	public static String id() {
		return "IDL:borland.com/ATS/AssertionList:1.0";
    }
}
