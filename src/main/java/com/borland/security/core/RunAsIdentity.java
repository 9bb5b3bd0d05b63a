/*
 * Holds a run-as identity as an alias string plus a raw authentication token byte array, in the
 * plain public-field form that RunAsIdentityHelper reads and writes. The second constructor stores
 * the given array reference as is, with no copy. toString and equals each keep a per-instance
 * table keyed by the current thread. The table is created lazily under a lock on the instance, so
 * that a call re-entering on the same object and thread stops instead of recursing.
 */
package com.borland.security.core;

public final class RunAsIdentity implements org.omg.CORBA.portable.IDLEntity {
    public java.lang.String alias;

    public byte[] client_authn_token;

    /**
     * Starts alias as an empty string and leaves the token null, so that a helper read can fill
     * both fields afterwards.
     */
    public RunAsIdentity() {
        alias = "";
    }

    public RunAsIdentity(java.lang.String _alias, byte[] _client_authn_token) {
        alias = _alias;
        client_authn_token = _client_authn_token;
    }

    /**
     * Maps each thread that is currently inside toString to this instance; it is transient, so it
     * is not part of any serialized state.
     */
    private transient java.util.Hashtable _printMap = null;

    public java.lang.String toString() {
        StringBuffer sb = new StringBuffer("struct com.borland.security.core.RunAsIdentity {");
        boolean _created = false;
        Thread _current = Thread.currentThread();
        if (_printMap == null) {
            synchronized (this) {
                if (_printMap == null) {
                    _created = true;
                    _printMap = new java.util.Hashtable();
                }
            }
        }
        // This thread can be mid-print of this object only if the table existed before this call;
        // in that case the nested call emits ...} to cut the cycle.
        if (_created == false && _printMap.get(_current) != null) {
            sb.append("...}");
            return sb.toString();
        }
        _printMap.put(_current, this);
        sb.append("\n");
        sb.append("java.lang.String alias=");
        // A null alias prints as null, otherwise it is quoted; for example, alias x gives
        // alias="x".
        sb.append((alias != null) ? ("\"" + alias + "\"") : null);
        sb.append(",\n");
        sb.append("byte[] client_authn_token=");
        sb.append("{");
        if (client_authn_token == null) {
            sb.append(client_authn_token);
        } else {
            // Bytes print as signed decimals separated by commas, for example {1,-2,3}; a null
            // array prints as {null}.
            for (int __counter = 0; __counter < client_authn_token.length; __counter++) {
                sb.append(client_authn_token[__counter]);
                if (__counter < client_authn_token.length - 1)
                    sb.append(",");
            }
        }
        sb.append("}");
        sb.append("\n");
        // The mark is cleared before returning, so that a later call on this thread prints in full
        // again.
        _printMap.remove(_current);
        sb.append("}");
        return sb.toString();
    }

    private transient java.util.Hashtable _cmpMap = null;

    public boolean equals(Object obj) {

        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        boolean _created = false;
        boolean _result = true;
        Thread _current = Thread.currentThread();
        Object _value = null;
        if (_cmpMap == null) {
            synchronized (this) {
                if (_cmpMap == null) {
                    _created = true;
                    _cmpMap = new java.util.Hashtable();
                }
            }
        }
        // When this call created the table, no nested compare can be running; otherwise a nested
        // compare on the same thread answers by identity with the object recorded for that thread,
        // which ends cycles.
        if (!_created) {
            _value = _cmpMap.get(_current);
            if (_value != null) {
                return (_value == obj);
            }
        }
        if (!(obj instanceof com.borland.security.core.RunAsIdentity)) {
            return false;
        }
        // Records the other object for this thread before the fields are compared; the entry is
        // removed again just before returning.
        _cmpMap.put(_current, obj);
        com.borland.security.core.RunAsIdentity _cmp = (com.borland.security.core.RunAsIdentity) obj;
        // Aliases match when both are null, or when both are non-null and equal by String.equals.
        _result = alias == _cmp.alias ||
                alias != null && _cmp.alias != null && alias.equals(_cmp.alias);
        if (_result) {
            // A null token is equal only to another null token.
            _result = client_authn_token == null || _cmp.client_authn_token == null ? client_authn_token == _cmp.client_authn_token : client_authn_token.length == _cmp.client_authn_token.length;
            if (_result && client_authn_token != null) {
                for (int i = 0; _result && i < client_authn_token.length; i++) {
                    // The lengths already match here, so both arrays can be indexed; the loop
                    // stops at the first unequal byte, for example {1,2} against {1,3} fails at
                    // index 1.
                    _result = _result && client_authn_token[i] == _cmp.client_authn_token[i];
                }
            }
        }
        _cmpMap.remove(_current);
        return _result;
    }
}
