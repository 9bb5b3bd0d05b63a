package com.borland.security.provider.ATS;

/**
 * Support class for CORBA objects with out and inout parameters: primitives, non-recursive structs, and strings, or arrays of those.
 */
public final class AssertionValuesHolder implements org.omg.CORBA.portable.Streamable {

	/**
	 * Holder for AssertionValues parameters; the array is stored as passed, not copied.
	 */
	public String[] value;

    public AssertionValuesHolder() {
    }

	public AssertionValuesHolder(String[] value) {
        this.value = value;
    }

	public void _read(org.omg.CORBA.portable.InputStream stream) {
        // When the count is zero this holds the shared EMPTY_LIST array.
        this.value = com.borland.security.provider.ATS.AssertionValuesHelper.read(stream);
    }

	public void _write(org.omg.CORBA.portable.OutputStream stream) {
		com.borland.security.provider.ATS.AssertionValuesHelper.write(stream, this.value);
    }

	public org.omg.CORBA.TypeCode _type() {
        return com.borland.security.provider.ATS.AssertionValuesHelper.type();
    }
}
