/*
 * Holds a vault as marker bytes, a short version and an array of tagged VaultEntry items, kept as
 * public fields that the constructor assigns without copying. toString prints the three fields in
 * that order and nests each entry's own toString. equals compares the fields in the same order and
 * stops at the first difference. Both methods use a lazily created per-instance table keyed by the
 * current thread, so that a call re-entering on the same object and thread ends early instead of
 * looping.
 */
package com.borland.security.core;

/**
 *   A versioned bag of tagged vault entries, marked with a magic value.
 */

public final class Vault
    implements org.omg.CORBA.portable.IDLEntity {
    /**
     * Magic marker bytes. Equality compares them byte by byte.
     */
    public byte[] magic;

    /**
     * Compared by plain value in equals and printed as a decimal number.
     */
    public short version;

    /**
     * Both the array and any of its slots may be null; equals and toString handle each case.
     */
    public com.borland.security.core.VaultEntry[] entries;

    /**
     * Leaves magic and entries null and the version at zero.
     */
    public Vault() {
    }


    public Vault(byte[] _magic,
                 short _version,
                 com.borland.security.core.VaultEntry[] _entries) {
        magic = _magic;
        version = _version;
        entries = _entries;
    }

    /**
     * Maps each thread currently inside toString to this instance, so that a re-entrant print on
     * that thread can be detected.
     */
    private transient java.util.Hashtable _printMap = null;

    public java.lang.String toString() {
        StringBuffer sb =
            new StringBuffer("struct com.borland.security.core.Vault {");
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
        // Only when the table existed before this call can this thread already be printing this
        // vault; the nested call then emits ...} to stop.
        if (_created == false && _printMap.get(_current) != null) {
            sb.append("...}");
            return sb.toString();
        }
        _printMap.put(_current, this);
        sb.append("\n");
        sb.append("byte[] magic=");
        sb.append("{");
        if (magic == null) {
            // A null magic array prints as {null}.
            sb.append(magic);
        } else {
            for (int __counter = 0; __counter < magic.length; __counter++) {
                sb.append(magic[__counter]);
                if (__counter < magic.length - 1)
                    sb.append(",");
            }
        }
        sb.append("}");
        sb.append(",\n");
        sb.append("short version=");
        // A short appends as a signed decimal, for example version=2.
        sb.append(version);
        sb.append(",\n");
        sb.append("com.borland.security.core.VaultEntry[] entries=");
        sb.append("{");
        if (entries == null) {
            sb.append(entries);
        } else {
            for (int __counter = 0; __counter < entries.length; __counter++) {
                // Each slot prints through its entry's toString, or as null for an empty slot;
                // VaultEntry guards its own recursion the same way.
                sb.append(entries[__counter]);
                if (__counter < entries.length - 1)
                    sb.append(",");
            }
        }
        sb.append("}");
        sb.append("\n");
        // Clears this thread's mark before the closing brace, so that later prints are not cut
        // short.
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
        // A nested compare of this vault on the same thread answers by identity with the recorded
        // object, which breaks cycles through the entries.
        if (!_created) {
            _value = _cmpMap.get(_current);
            if (_value != null)
                return (_value == obj);
        }
        if (!(obj instanceof com.borland.security.core.Vault))
            return false;
        // Records the other object for this thread before comparing; the record is removed once
        // the entry loop finishes.
        _cmpMap.put(_current, obj);
        com.borland.security.core.Vault _cmp =
            (com.borland.security.core.Vault) obj;
        {
            // Compares magic, then version, then entries, and stops at the first mismatch. Null
            // magic or entries arrays are equal only to each other.
            _result = magic == null || _cmp.magic == null ? magic == _cmp.magic : magic.length == _cmp.magic.length;
            if (_result && magic != null) {
                for (int i = 0;
                     _result && i < magic.length;
                     i++) {
                    _result = _result &&
                        magic[i] == _cmp.magic[i];
                }
            }
        }
        // The version is checked only when the magic bytes matched.
        if (_result)
            _result = version == _cmp.version;
        if (_result) {
            // Entry arrays that are both null are equal, one null array is unequal to any other,
            // and otherwise the lengths must match before the slots are compared.
            _result = entries == null || _cmp.entries == null ? entries == _cmp.entries : entries.length == _cmp.entries.length;
            if (_result && entries != null) {
                for (int i = 0;
                     _result && i < entries.length;
                     i++) {
                    // A slot matches when both hold the same reference, or when both are non-null
                    // and VaultEntry.equals holds; for example, null against null matches and null
                    // against an entry does not.
                    _result = _result &&
                        (entries[i] == _cmp.entries[i] ||
                         entries[i] != null && _cmp.entries[i] != null &&
                         entries[i].equals(_cmp.entries[i]));
                }
            }
        }
        // Drops this thread's record so that the next comparison starts fresh.
        _cmpMap.remove(_current);
        return _result;
    }
}
