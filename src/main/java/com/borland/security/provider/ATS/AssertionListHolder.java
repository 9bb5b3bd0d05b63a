package com.borland.security.provider.ATS;

/**
 * Support class for CORBA objects with out and inout parameters: primitives, non-recursive structs, and strings, or arrays of those.
 */
public final class AssertionListHolder implements org.omg.CORBA.portable.Streamable {

	/**
	 * Holder for AssertionList parameters; a null value makes _write throw BAD_PARAM.
	 */
	public com.borland.security.provider.ATS.Assertion[] value;

    public AssertionListHolder() {
    }

	public AssertionListHolder(com.borland.security.provider.ATS.Assertion[] value) {
        this.value = value;
    }

	public void _read(org.omg.CORBA.portable.InputStream stream) {
        // On empty input this holds the shared EMPTY_LIST instance rather than a fresh array.
        this.value = com.borland.security.provider.ATS.AssertionListHelper.read(stream);
    }

	public void _write(org.omg.CORBA.portable.OutputStream stream) {
		com.borland.security.provider.ATS.AssertionListHelper.write(stream, this.value);
    }

	public org.omg.CORBA.TypeCode _type() {
        return com.borland.security.provider.ATS.AssertionListHelper.type();
    }
}
