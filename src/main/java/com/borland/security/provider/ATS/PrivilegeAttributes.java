/*
 * Carries a privilege record of a magic byte array, a short version, a subject string and an array
 * of Assertion entries, with a readable text form and field-by-field equality. As in Assertion,
 * toString and equals each keep a lazily created per-instance table keyed by thread, so a thread
 * re-entering the same instance mid-print or mid-compare stops short. Nested assertions are
 * printed and compared through Assertion's own methods, which guard themselves the same way.
 */
package com.borland.security.provider.ATS;

public final class PrivilegeAttributes implements org.omg.CORBA.portable.IDLEntity {
  
  public byte[] magic;
  public short version;
  public String subject;
  public Assertion[] assertions;
  
  /**
   * Only subject gets a default; magic and assertions stay null and version stays 0.
   */
  public PrivilegeAttributes () {
    this.subject = "";
  }
  
  public PrivilegeAttributes (final byte[] magic, final short version, final String subject, final Assertion[] assertions) {
    this.magic = magic;
    this.version = version;
    this.subject = subject;
    this.assertions = assertions;
  }

	/** Threads currently printing this struct, used to cut off cyclic references. */
	private transient java.util.Hashtable _printMap = null;

  public String toString () {
    final StringBuffer buffer = new StringBuffer("struct com.borland.security.provider.ATS.PrivilegeAttributes {");
    final java.lang.Thread currentThread = java.lang.Thread.currentThread();
    boolean nested = false;
    // The thread that creates the table sets nested so it skips the re-entry check below.
    if (_printMap == null) {
      synchronized (this) {
        if (_printMap == null) {
          nested = true; 
          _printMap = new java.util.Hashtable();
        }
      }
    }
    
    // A thread already printing this instance gets "...}" in place of the fields instead of
    // recursing.
    if (nested || _printMap.get(currentThread) == null) {
      _printMap.put(currentThread, this);
    }
    else {
      buffer.append("...}");
      return buffer.toString();
    }
    
    buffer.append("\n");
    buffer.append("byte[] magic=");
    buffer.append('{');
    if (magic == null) {
      buffer.append(magic);
    }
    else {
		// Bytes print as signed decimal numbers, so a magic of {1, -1} shows as {1,-1}; a null
		// array shows as {null}.
		for (int i = 0; i < magic.length; i++) {
			buffer.append(magic[i]);
			if (i < magic.length - 1) {
			buffer.append(",");
			}
		}
    }
    buffer.append('}');
    buffer.append(",\n");
    buffer.append("short version=");
    buffer.append(version);
    buffer.append(",\n");
    buffer.append("java.lang.String subject=");
    buffer.append((subject != null) ? ("\"" + subject + "\"") : null);
    buffer.append(",\n");
    buffer.append("com.borland.security.provider.ATS.Assertion[] assertions=");
    buffer.append('{');
    if (assertions == null) {
      buffer.append(assertions);
    }
    else {
		// Each element is printed through Assertion.toString, and a null element prints as null.
		for (int i = 0; i < assertions.length; i++) {
			buffer.append(assertions[i]);
			if (i < assertions.length - 1) {
			buffer.append(",");
			}
		}
    }
    buffer.append('}');
    buffer.append("\n");
    
    // Removing the entry lets this thread print this instance in full next time.
    _printMap.remove(currentThread);
    buffer.append("}");
    return buffer.toString();
  }

  /** Per-thread object currently being compared with this one, used to cut off cyclic references. */
  private transient java.util.Hashtable _cmpMap = null;

  public boolean equals (final java.lang.Object o) {
    if (this == o) {
      return true;
    }
    if (o == null) {
      return false;
    }
    final java.lang.Thread currentThread = java.lang.Thread.currentThread();
    boolean nested = false;
    if (_cmpMap == null) {
      synchronized (this) {
        if (_cmpMap == null) {
          nested = true;
          _cmpMap = new java.util.Hashtable();
        }
      }
    }
    // A thread already comparing this instance answers only whether it faces the same partner
    // again, which ends cyclic comparison.
    if (!nested) {
      final java.lang.Object obj = _cmpMap.get(currentThread);
      if (obj != null) {
        return (o == obj);
      }
    }
    if (o instanceof com.borland.security.provider.ATS.PrivilegeAttributes) {
      // The partner is recorded before the field checks so that re-entry from a nested comparison
      // is detected.
      _cmpMap.put(currentThread, o);
    }
    else {
      return false;
    }
    final PrivilegeAttributes col = (PrivilegeAttributes)o;
    // Fields are checked in the order magic, version, subject, assertions, and each later check
    // runs only while every earlier one matched.
    boolean equal = true;

    // Null magic arrays are equal only to each other.
    if (magic == null || col.magic == null) {
      equal = magic == col.magic;
    }
    else if (equal = magic.length == col.magic.length) {
      int i = 0;
      while (equal && (i<magic.length)) {
        equal = magic[i] == col.magic[i];
        ++i;
      }
    }
    

    if (equal) {
      equal = version == col.version;
    }
    
    
    if (equal) {
      // Subjects match when both are null or both are equal strings.
      equal = (subject == col.subject) || ((subject != null) && (col.subject != null) && subject.equals(col.subject));
    }
    

    if (equal) {
      // Null assertions arrays are equal only to each other; elements are compared null-aware
      // through Assertion.equals.
      if (assertions == null || col.assertions == null) {
        equal = assertions == col.assertions;
      }
      else if (equal = assertions.length == col.assertions.length) {
        int i = 0;
        while (equal && (i<assertions.length)) {
          // Elements match when they are the same reference or both non-null and equal under
          // Assertion.equals.
          equal = (assertions[i] == col.assertions[i]) || ((assertions[i] != null) && (col.assertions[i] != null) && assertions[i].equals(col.assertions[i]));
          ++i;
        }
      }
    }
    
    // The entry is removed before returning so the next comparison from this thread starts fresh
    // rather than hitting the re-entry shortcut.
    _cmpMap.remove(currentThread);
    return equal;
  }
}
