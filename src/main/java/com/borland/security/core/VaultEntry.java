/*
 * Holds one vault entry, a short tag and a raw byte array, as public fields that the constructor
 * assigns without copying. toString prints the tag and then the bytes, and equals compares them in
 * the same order. Each method keeps a lazily created per-instance table keyed by the current
 * thread, so that a call re-entering on the same object and thread ends early instead of
 * recursing.
 */
package com.borland.security.core;

/**
 * A tagged VaultEntry
 */

public final class VaultEntry
    implements org.omg.CORBA.portable.IDLEntity {
    /**
     * Compared first in equals and printed as a signed decimal.
     */
    public short tag;

    /**
     * May be null; a null array is equal only to another null array.
     */
    public byte[] entry;

    public VaultEntry() {
    }


    public VaultEntry(short _tag, byte[] _entry) {
        tag = _tag;
        entry = _entry;
    }

    /**
     * Maps each thread that is inside toString to this instance.
     */
    private transient java.util.Hashtable _printMap = null;

    public java.lang.String toString() {
        StringBuffer sb =
            new StringBuffer("struct com.borland.security.core.VaultEntry {");
        boolean _created = false;
        java.lang.Thread _current = java.lang.Thread.currentThread();
        if (_printMap == null) {
            synchronized (this) {
                if (_printMap == null) {
                    _created = true;
                    _printMap = new java.util.Hashtable();
                }
            }
        }
        // A nested print of this entry on the same thread can only happen once the table already
        // exists, and it is cut short with ...}.
        if (_created == false && _printMap.get(_current) != null) {
            sb.append("...}");
            return sb.toString();
        }
        _printMap.put(_current, this);
        sb.append("\n");
        sb.append("short tag=");
        sb.append(tag);
        sb.append(",\n");
        sb.append("byte[] entry=");
        sb.append("{");
        if (entry == null) {
            sb.append(entry);
        } else {
            for (int __counter = 0; __counter < entry.length; __counter++) {
                // Bytes print as signed decimals separated by commas, for example tag=3 and
                // entry={0,-7}.
                sb.append(entry[__counter]);
                if (__counter < entry.length - 1)
                    sb.append(",");
            }
        }
        sb.append("}");
        sb.append("\n");
        // Clears the mark so that later prints from this thread run in full.
        _printMap.remove(_current);
        sb.append("}");
        return sb.toString();
    }

    private transient java.util.Hashtable _cmpMap = null;

    public boolean equals(java.lang.Object obj) {

        if (this == obj)
            return true;
        if (obj == null)
            return false;
        boolean _created = false;
        boolean _result = true;
        java.lang.Thread _current = java.lang.Thread.currentThread();
        java.lang.Object _value = null;
        if (_cmpMap == null) {
            synchronized (this) {
                if (_cmpMap == null) {
                    _created = true;
                    _cmpMap = new java.util.Hashtable();
                }
            }
        }
        // A nested compare on the same thread answers by identity with the recorded object instead
        // of recursing.
        if (!_created) {
            _value = _cmpMap.get(_current);
            if (_value != null)
                return (_value == obj);
        }
        if (!(obj instanceof com.borland.security.core.VaultEntry))
            return false;
        // Records the other object for this thread; the record is removed before returning.
        _cmpMap.put(_current, obj);
        com.borland.security.core.VaultEntry _cmp =
            (com.borland.security.core.VaultEntry) obj;
        {
            // The bytes are compared only when the tags match, so tags 1 and 2 give false without
            // reading either array.
            _result = tag == _cmp.tag;
        }
        if (_result) {
            // A null entry is equal only to another null entry.
            _result = entry == null || _cmp.entry == null ? entry == _cmp.entry : entry.length == _cmp.entry.length;
            if (_result && entry != null) {
                for (int i = 0;
                     _result && i < entry.length;
                     i++) {
                    // The lengths already match here; the loop ends at the first unequal byte.
                    _result = _result &&
                        entry[i] == _cmp.entry[i];
                }
            }
        }
        _cmpMap.remove(_current);
        return _result;
    }
}
