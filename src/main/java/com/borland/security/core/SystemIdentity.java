/*
 * Holds a system identity, which carries only a raw authentication token byte array, in the
 * public-field form that SystemIdentityHelper marshals. The constructor keeps the given array
 * reference as is. toString and equals each track the current thread in a lazily created
 * per-instance table, so that a call re-entering on the same object and thread ends early rather
 * than recursing.
 */
package com.borland.security.core;

public final class SystemIdentity
    implements org.omg.CORBA.portable.IDLEntity {
    public byte[] client_authn_token;

    /**
     * Leaves the token null until a helper read or a caller sets it.
     */
    public SystemIdentity() {}


    public SystemIdentity(byte[] _client_authn_token) {
        client_authn_token = _client_authn_token;
    }

    /**
     * Maps each thread currently inside toString to this instance, so that a re-entrant print can
     * be detected.
     */
    private transient java.util.Hashtable _printMap = null;

    public java.lang.String toString() {
        StringBuffer sb =
            new StringBuffer("struct com.borland.security.core.SystemIdentity {");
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
        // A thread can already be printing this object only if the table existed before this call;
        // that nested call prints ...} and returns.
        if (_created == false && _printMap.get(_current) != null) {
            sb.append("...}");
            return sb.toString();
        }
        _printMap.put(_current, this);
        sb.append("\n");
        sb.append("byte[] client_authn_token=");
        sb.append("{");
        if (client_authn_token == null) {
            // A null token appends null, which gives {null}.
            sb.append(client_authn_token);
        } else {
            for (int __counter = 0; __counter < client_authn_token.length;
                 __counter++) {
                // Each byte prints as a signed decimal with commas between, for example {5,-1}.
                sb.append(client_authn_token[__counter]);
                if (__counter < client_authn_token.length - 1)
                    sb.append(",");
            }
        }
        sb.append("}");
        sb.append("\n");
        // Clears this thread's mark so that later calls print in full.
        _printMap.remove(_current);
        sb.append("}");
        return sb.toString();
    }

    private transient java.util.Hashtable _cmpMap = null;

    public boolean equals(java.lang.Object obj) {

        if (this == obj)
            return true;
        if(obj == null)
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
        // If this thread is already comparing this instance, the nested call answers by identity
        // with the recorded object instead of recursing.
        if (!_created) {
            _value = _cmpMap.get(_current);
            if (_value != null)
                return (_value == obj);
        }
        if (!(obj instanceof com.borland.security.core.SystemIdentity))
            return false;
        // Records the other object for this thread; it is removed after the token comparison.
        _cmpMap.put(_current, obj);
        com.borland.security.core.SystemIdentity _cmp =
            (com.borland.security.core.SystemIdentity) obj;
        {
            // A null token is equal only to another null token.
            _result = client_authn_token == null || _cmp.client_authn_token == null ? client_authn_token == _cmp.client_authn_token : client_authn_token.length == _cmp.client_authn_token.length;
            // The lengths already match here, so both arrays can be indexed; the loop ends at the
            // first unequal byte.
            if (_result && client_authn_token != null) {
                for (int i = 0;
                     _result && i < client_authn_token.length;
                     i++) {
                    _result = _result &&
                        client_authn_token[i] == _cmp.client_authn_token[i];
                }
            }
        }
        _cmpMap.remove(_current);
        return _result;
    }
}
