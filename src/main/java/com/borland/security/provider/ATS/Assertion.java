/*
 * Holds one named assertion, a name string plus an array of string values, and gives it a readable
 * text form and a field-by-field equality. Both toString and equals keep a lazily created
 * per-instance table keyed by the calling thread, so a thread that re-enters the same instance
 * while already printing or comparing it stops instead of recursing.
 */
package com.borland.security.provider.ATS;

public final class Assertion implements org.omg.CORBA.portable.IDLEntity {

	public String name;
	public String[] values;

	/**
	 * Only name gets a default here; values stays null and prints as {null}.
	 */
	public Assertion() {
		this.name = "";
	}

	public Assertion(String name, String[] values) {
		this.name = name;
		this.values = values;
	}

	/** Threads currently printing this struct, used to cut off cyclic references. */
	private transient java.util.Hashtable _printMap = null;

	public String toString() {
		StringBuffer __buffer = new StringBuffer();
		__buffer.append("struct com.borland.security.provider.ATS.Assertion {");
		java.lang.Thread __currentThread = java.lang.Thread.currentThread();
		boolean __nested = false;
		// Double-checked creation: the thread that creates the table sets __nested so it skips the
		// re-entry lookup below.
		if (_printMap == null) {
			synchronized (this) {
				if (_printMap == null) {
					__nested = true;
					_printMap = new java.util.Hashtable();
				}
			}
		}
		// An existing entry for this thread means this instance is already being printed further
		// up the same stack, so the output is cut to "...}".
		if (__nested || _printMap.get(__currentThread) == null) {
			_printMap.put(__currentThread, this);
		}
		else {
			__buffer.append("...}");
			return __buffer.toString();
		}
		__buffer.append("\n");
		__buffer.append("java.lang.String name=");
		// A non-null name is quoted; a null name appends the bare text null.
		__buffer.append((name != null) ? ("\"" + name + "\"")
			: null);
		__buffer.append(",\n");
		__buffer.append("java.lang.String[] values=");
		__buffer.append('{');
		if (values == null) {
			__buffer.append(values);
		}
			else {
				// Elements are quoted and comma-separated with no trailing comma, so {"a", null}
				// prints as {"a",null}.
				for (int i = 0; i < values.length; i++) {
					__buffer.append((values[i] != null) ? ("\"" +
					values[i] + "\"")
						: null);
					if (i < values.length - 1) {
						__buffer.append(",");
					}
				}
			}
		__buffer.append('}');
		__buffer.append("\n");
		// Without this removal the thread's next toString on this instance would print only
		// "...}".
		_printMap.remove(__currentThread);
		__buffer.append("}");
		return __buffer.toString();
	}

	/** Per-thread object currently being compared with this one, used to cut off cyclic references. */
	private transient java.util.Hashtable _cmpMap = null;

	public boolean equals(java.lang.Object __o) {
		boolean __equal = true;
		if (this == __o) {
			return true;
		}
		if (__o == null) {
			return false;
		}
		java.lang.Thread __currentThread = java.lang.Thread.currentThread();
		boolean __nested = false;
		if (_cmpMap == null) {
			synchronized (this) {
				if (_cmpMap == null) {
					__nested = true;
					_cmpMap = new java.util.Hashtable();
				}
			}
		}
		// A thread already comparing this instance answers only whether it meets the same partner
		// again, which ends a cycle.
		if (!__nested) {
			java.lang.Object __obj = _cmpMap.get(__currentThread);
			if (__obj != null) {
				return (__o == __obj);
			}
		}
		if (__o instanceof com.borland.security.provider.ATS.Assertion) {
			// The partner is recorded before any field is checked so the re-entry test above can
			// see it.
			_cmpMap.put(__currentThread, __o);
		}
		else {
			return false;
		}
		Assertion __col = (Assertion)__o;
		// Names match when both are null or both are equal strings.
		__equal = ((name == __col.name) || ((name != null) && (__col.name != null) && name.equals(__col.name)));
		if (__equal) {
			// Null values arrays are equal only to each other.
			if (values == null || __col.values == null) {
				__equal = values == __col.values;
			}
			else if (__equal = values.length == __col.values.length) {
				// Same-length arrays compare element by element and stop at the first mismatch;
				// {"a"} against {"a","b"} already fails on length.
				int __i = 0;
				while (__equal && (__i<values.length)) {
					__equal = (values[__i] == __col.values[__i]) || ((values[__i] != null) && (__col.values[__i] != null) && values[__i].equals(__col.values[__i]));
					__i++;
				}
			}
		}
		_cmpMap.remove(__currentThread);
		return __equal;
	}
}
