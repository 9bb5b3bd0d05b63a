package com.borland.security.provider.ATS;

/**
 * Support class for CORBA objects with out and inout parameters: primitives, non-recursive structs, and strings, or arrays of those.
 */
public final class MagicPadHolder implements org.omg.CORBA.portable.Streamable {

	/**
	 * Holder for MagicPad parameters; write rejects a null value or one longer than 6 bytes.
	 */
	public byte[] value;

    public MagicPadHolder() {
    }

	public MagicPadHolder(byte[] value) {
        this.value = value;
    }

	public void _read(org.omg.CORBA.portable.InputStream stream) {
        // On a zero count this holds the shared empty array.
        this.value = com.borland.security.provider.ATS.MagicPadHelper.read(stream);
    }

	public void _write(org.omg.CORBA.portable.OutputStream stream) {
		com.borland.security.provider.ATS.MagicPadHelper.write(stream, this.value);
    }

	public org.omg.CORBA.TypeCode _type() {
        return com.borland.security.provider.ATS.MagicPadHelper.type();
    }
}
