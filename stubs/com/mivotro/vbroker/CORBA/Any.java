/*
 * Stand-in for the host ORB's Any: an org.omg.CORBA.Any that hands every call on to a JacORB Any,
 * plus the host's extract_Streamable, which reads a holder from the value's stream, and values
 * inserted with the TypeCode of their repository id.
 */
package com.mivotro.vbroker.CORBA;

public class Any extends org.omg.CORBA.Any {
  private final org.omg.CORBA.Any delegate;

  public Any(org.omg.CORBA.Any delegate) { this.delegate = delegate; }

  public void extract_Streamable(org.omg.CORBA.portable.Streamable holder) {
    holder._read(delegate.create_input_stream());
  }

  public boolean equal(org.omg.CORBA.Any other) {
    return delegate.equal(other instanceof Any ? ((Any) other).delegate : other);
  }

  public org.omg.CORBA.TypeCode type() { return delegate.type(); }
  public void type(org.omg.CORBA.TypeCode a0) { delegate.type(a0); }
  public void read_value(org.omg.CORBA.portable.InputStream a0, org.omg.CORBA.TypeCode a1) { delegate.read_value(a0, a1); }
  public void write_value(org.omg.CORBA.portable.OutputStream a0) { delegate.write_value(a0); }
  public org.omg.CORBA.portable.OutputStream create_output_stream() { return delegate.create_output_stream(); }
  public org.omg.CORBA.portable.InputStream create_input_stream() { return delegate.create_input_stream(); }
  public short extract_short() { return delegate.extract_short(); }
  public void insert_short(short a0) { delegate.insert_short(a0); }
  public int extract_long() { return delegate.extract_long(); }
  public void insert_long(int a0) { delegate.insert_long(a0); }
  public long extract_longlong() { return delegate.extract_longlong(); }
  public void insert_longlong(long a0) { delegate.insert_longlong(a0); }
  public short extract_ushort() { return delegate.extract_ushort(); }
  public void insert_ushort(short a0) { delegate.insert_ushort(a0); }
  public int extract_ulong() { return delegate.extract_ulong(); }
  public void insert_ulong(int a0) { delegate.insert_ulong(a0); }
  public long extract_ulonglong() { return delegate.extract_ulonglong(); }
  public void insert_ulonglong(long a0) { delegate.insert_ulonglong(a0); }
  public float extract_float() { return delegate.extract_float(); }
  public void insert_float(float a0) { delegate.insert_float(a0); }
  public double extract_double() { return delegate.extract_double(); }
  public void insert_double(double a0) { delegate.insert_double(a0); }
  public boolean extract_boolean() { return delegate.extract_boolean(); }
  public void insert_boolean(boolean a0) { delegate.insert_boolean(a0); }
  public char extract_char() { return delegate.extract_char(); }
  public void insert_char(char a0) { delegate.insert_char(a0); }
  public char extract_wchar() { return delegate.extract_wchar(); }
  public void insert_wchar(char a0) { delegate.insert_wchar(a0); }
  public byte extract_octet() { return delegate.extract_octet(); }
  public void insert_octet(byte a0) { delegate.insert_octet(a0); }
  public org.omg.CORBA.Any extract_any() { return delegate.extract_any(); }
  public void insert_any(org.omg.CORBA.Any a0) { delegate.insert_any(a0); }
  public org.omg.CORBA.Object extract_Object() { return delegate.extract_Object(); }
  public void insert_Object(org.omg.CORBA.Object a0) { delegate.insert_Object(a0); }
  public java.io.Serializable extract_Value() { return delegate.extract_Value(); }
  /** An abstract interface value: an object reference, or a value with that TypeCode. */
  public void insert_Abstract(java.lang.Object value, org.omg.CORBA.TypeCode type) {
    if (value instanceof org.omg.CORBA.Object)
      delegate.insert_Object((org.omg.CORBA.Object) value, type);
    else
      delegate.insert_Value((java.io.Serializable) value, type);
  }

  public java.lang.Object extract_Abstract() {
    return delegate.type().kind() == org.omg.CORBA.TCKind.tk_objref ? delegate.extract_Object() : delegate.extract_Value();
  }

  /** A value with the value TypeCode of its repository id (its first truncatable id). */
  public void insert_Value(java.io.Serializable a0) {
    String id = a0 instanceof org.omg.CORBA.portable.ValueBase ? ((org.omg.CORBA.portable.ValueBase) a0)._truncatable_ids()[0]
        : "RMI:" + a0.getClass().getName() + ":0";
    delegate.insert_Value(a0, org.omg.CORBA.ORB.init().create_value_tc(id, a0.getClass().getSimpleName(),
        org.omg.CORBA.VM_NONE.value, null, new org.omg.CORBA.ValueMember[0]));
  }
  public void insert_Value(java.io.Serializable a0, org.omg.CORBA.TypeCode a1) { delegate.insert_Value(a0, a1); }
  public void insert_Object(org.omg.CORBA.Object a0, org.omg.CORBA.TypeCode a1) { delegate.insert_Object(a0, a1); }
  public String extract_string() { return delegate.extract_string(); }
  public void insert_string(String a0) { delegate.insert_string(a0); }
  public String extract_wstring() { return delegate.extract_wstring(); }
  public void insert_wstring(String a0) { delegate.insert_wstring(a0); }
  public org.omg.CORBA.TypeCode extract_TypeCode() { return delegate.extract_TypeCode(); }
  public void insert_TypeCode(org.omg.CORBA.TypeCode a0) { delegate.insert_TypeCode(a0); }
  public void insert_Streamable(org.omg.CORBA.portable.Streamable a0) { delegate.insert_Streamable(a0); }
}
