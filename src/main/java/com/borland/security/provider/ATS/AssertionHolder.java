package com.borland.security.provider.ATS;

/** 
 * Support class for CORBA objects with out and inout parameters: primitives, non-recursive structs, and strings, or arrays of those.
 */
public final class AssertionHolder implements org.omg.CORBA.portable.Streamable {

  /**
   * Holder for Assertion out and inout parameters; _read and _write delegate to AssertionHelper.
   */
  public Assertion value;

  public AssertionHolder () {
  }

  public AssertionHolder (final Assertion value) {
    this.value = value;
  }

  public void _read(final org.omg.CORBA.portable.InputStream stream) {
    // Replaces value with a freshly read struct rather than filling the existing one.
    value = AssertionHelper.read(stream);
  }

  public void _write(final org.omg.CORBA.portable.OutputStream stream) {
    AssertionHelper.write(stream, value);
  }

  public org.omg.CORBA.TypeCode _type() {
    return AssertionHelper.type();
  }

}
