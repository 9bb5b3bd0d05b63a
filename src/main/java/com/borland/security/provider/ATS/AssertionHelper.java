package com.borland.security.provider.ATS;

/**
 * Marshalling, Any and TypeCode support for the Assertion struct; read and write must keep the
 * field order name then values.
 */
public final class AssertionHelper {

	private static org.omg.CORBA.TypeCode _type;

	private static org.omg.CORBA.ORB _orb() {
		return org.omg.CORBA.ORB.init();
	}

	/**
	 * Read Assertion from a marshalled stream.
	 * @param _in the stream
	 * @return the newly create Assertion
	 */
	public static com.borland.security.provider.ATS.Assertion read(org.omg.CORBA.portable.InputStream _in) {
		Assertion result = new com.borland.security.provider.ATS.Assertion();
		result.name = _in.read_string();
		// The values field is read as a long count followed by that many strings, in the same
		// order write uses.
		result.values = AssertionValuesHelper.read(_in);
		return result;
	}

	/**
	 * Write the Assertion into a marshalled stream.
	 * @param _out the stream
	 * @param value the Assertion
	 */
	public static void write(org.omg.CORBA.portable.OutputStream _out, com.borland.security.provider.ATS.Assertion value) {
		// A null values array fails in AssertionValuesHelper.write with BAD_PARAM, after name is
		// already written.
		_out.write_string(value.name);
		AssertionValuesHelper.write(_out, value.values);
	}

	/**
	 * Inserts Assertion into an any
	 * @param any the CORBA Any
	 * @param value the Assertion for the Any
	 */
	public static void insert(org.omg.CORBA.Any any, com.borland.security.provider.ATS.Assertion value) {
		any.insert_Streamable(new com.borland.security.provider.ATS.AssertionHolder(value));
	}
	
	/**
	 * Extracts Assertion from an any
	 * @param any the CORBA Any containing the Assertion
	 * @return the extracted Assertion
	 */
	public static com.borland.security.provider.ATS.Assertion extract(org.omg.CORBA.Any any) {
		// VisiBroker Anys hand back the stored streamable directly; any other Any is decoded by
		// reading from its stream.
		if (any instanceof com.mivotro.vbroker.CORBA.Any) {
			com.borland.security.provider.ATS.AssertionHolder holder = new com.borland.security.provider.ATS.AssertionHolder();
			((com.mivotro.vbroker.CORBA.Any)any).extract_Streamable(holder);
			return holder.value;
		}
		return read(any.create_input_stream());
	}

	private static boolean _initializing = false;

	/** Create it in a thread safe way (double-checked locking) **/
	public static org.omg.CORBA.TypeCode type() {
		if (_type == null) {
			// Every helper locks on the same TypeCode Class object, so TypeCode creation across
			// helpers is serialised.
			synchronized (org.omg.CORBA.TypeCode.class) {
				if (_type == null) {
					// Guards against re-entry while the struct TypeCode is being built by
					// returning a recursive reference to this id.
					if (_initializing) {
						return _orb().create_recursive_tc(id());
					}
					_initializing = true;
					org.omg.CORBA.StructMember[] members = new org.omg.CORBA.StructMember[2];
					members[0] = new org.omg.CORBA.StructMember("name",
						_orb().get_primitive_tc(org.omg.CORBA.TCKind.tk_string),
						null);
					members[1] = new org.omg.CORBA.StructMember("values",
						AssertionValuesHelper.type(),
						null);
					_type = _orb().create_struct_tc(id(), "Assertion", members);
					// The flag is reset only on normal completion; if a create call throws, later
					// calls in the same state get a recursive TypeCode.
					_initializing = false;
				}
			}
		}
		return _type;
	}

	public static String id() {
		return "IDL:borland.com/ATS/Assertion:1.0";
	}

}
