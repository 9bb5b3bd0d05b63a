/*
 * Ties an authenticated Subject to its mechanism, identity adapter, target and encoded OIDs, and
 * stores the context inside that Subject's private credential set. The static add methods build a
 * context and attach it, while get and remove find contexts by scanning those credentials inside
 * doPrivileged. destroy nulls the subject, which isDestroyed reads as the destroyed flag, and
 * toString resolves the principal lazily and caches it.
 */
package com.borland.security.core;

import com.borland.security.spi.AuthenticationMechanism;
import com.borland.security.spi.IdentityAdapter;
import com.borland.security.spi.MechanismAdapter;
import com.borland.security.spi.Target;
import com.borland.security.util.ObjectIdentifier;

import java.io.IOException;
import java.security.Principal;
import java.security.PrivilegedAction;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.security.auth.Destroyable;
import javax.security.auth.Subject;
import javax.security.auth.login.LoginContext;

public class AuthenticationContext implements Destroyable {

    private Subject _subject; // the authenticated subject for this identity
    private AuthenticationMechanism _mech; // authentication mechanism
    private LoginContext _lc; // login context
    private IdentityAdapter _adapter; // identity representation to store
    private Target _target; // authentication domain
    private byte[] _mechoid; // oid of the mechanism
    private byte[] _adapteroid; // oid of the identity adapter representation
    private boolean _vaultable = false;  // whether the context may be stored in a vault
    private Principal _principal; // cached principal, resolved lazily by toString
    private Map _state = new HashMap(); // states registered for this context

    /**
     * No argument is checked and mechanism, adapter, target and OIDs stay null; a null subject
     * makes the context report itself destroyed.
     */
    public AuthenticationContext(Subject subject) {
        _subject = subject;
    }

    /**
     * The adapter must be non-null, and only a MechanismAdapter yields an adapter OID; an
     * IOException from encoding becomes an IllegalArgumentException with its message. With no
     * mechanism or target, toString prints none and <imported>, and get(subj, target) never
     * matches this context.
     */
    public AuthenticationContext(Subject subject, IdentityAdapter adapter) {
        _subject = subject;
        if (adapter == null) {
            throw new IllegalArgumentException("Invalid Mechanism Adapter (null)");
        }
        try {
            _adapter = adapter;
            if (_adapter instanceof MechanismAdapter) {
                _adapteroid = ObjectIdentifier.oidtobytes(((MechanismAdapter) _adapter).getOid());
            }
        } catch (IOException ex) {
            throw new IllegalArgumentException(ex.getMessage());
        }
    }

    /**
     * The mechanism is mandatory but the adapter may be null, leaving no adapter OID; both OIDs
     * are encoded to bytes once, here.
     */
    public AuthenticationContext(Subject subject, IdentityAdapter adapter, AuthenticationMechanism mech, Target target, boolean vaultable) {
        _mech = mech;
        _subject = subject;
        _target = target;
        _vaultable = vaultable;
        if (_mech == null) {
            throw new IllegalArgumentException("Invalid Authentication Mechanism (null)");
        }
        try {
            _adapter = adapter;
            if (_adapter instanceof MechanismAdapter) {
                _adapteroid = ObjectIdentifier.oidtobytes(((MechanismAdapter) _adapter).getOid());
            }
            _mechoid = ObjectIdentifier.oidtobytes(_mech.getOid());
        } catch (IOException ex) {
            throw new IllegalArgumentException(ex.getMessage());
        }
    }

    /**
     * The subject is read from the login context once, at construction, so lc must not be null.
     */
    public AuthenticationContext(LoginContext lc, IdentityAdapter adapter, AuthenticationMechanism mech, Target target, boolean vaultable) {
        _mech = mech;
        _lc = lc;
        _subject = lc.getSubject();
        _target = target;
        _vaultable = vaultable;
        if (_mech == null) {
            throw new IllegalArgumentException("Invalid Authentication Mechanism (null)");
        }
        try {
            _adapter = adapter;
            if (_adapter instanceof MechanismAdapter) {
                _adapteroid = ObjectIdentifier.oidtobytes(((MechanismAdapter) _adapter).getOid());
            }
            _mechoid = ObjectIdentifier.oidtobytes(_mech.getOid());
        } catch (IOException ex) {
            throw new IllegalArgumentException(ex.getMessage());
        }
    }

    public IdentityAdapter getAdapter() {
        return _adapter;
    }

    public byte[] getAdapterOid() {
        return _adapteroid;
    }

    public byte[] getMechOid() {
        return _mechoid;
    }

    public Subject getSubject() {
        return _subject;
    }

    void setSubject(Subject subject) {
        _subject = subject;
    }

    public com.borland.security.spi.Target getTarget() {
        return _target;
    }

    public LoginContext getLoginContext() {
        return _lc;
    }

    public AuthenticationMechanism getAuthenticationMechanism() {
        return _mech;
    }


    public Object getState(Object key) {
        return _state.get(key);
    }


    public void putState(Object key, Object state) {
        _state.put(key, state);
    }

    /**
     * Returns the live map, so caller changes show up in getState and are wiped by destroy.
     */
    public Map getStates() {
        return _state;
    }

    public boolean canVault() {
        return _vaultable;
    }

    /**
     * Adding to the subject's private credential set makes the new context visible to the static
     * get lookups on that subject.
     */
    public static AuthenticationContext add(Subject subj, IdentityAdapter adapter, AuthenticationMechanism mech, Target target, boolean vaultable) {
        AuthenticationContext ac = new AuthenticationContext(subj, adapter, mech, target, vaultable);
        AuthenticationContext.getPrivateCreds(subj).add(ac);
        return ac;
    }

    public static AuthenticationContext add(LoginContext lc, IdentityAdapter adapter, AuthenticationMechanism mech, Target target, boolean vaultable) {
        AuthenticationContext ac = new AuthenticationContext(lc, adapter, mech, target, vaultable);
        AuthenticationContext.getPrivateCreds(lc.getSubject()).add(ac);
        return ac;
    }

    public static AuthenticationContext add(Subject subj, IdentityAdapter adapter) {
        AuthenticationContext ac = new AuthenticationContext(subj, adapter);
        AuthenticationContext.getPrivateCreds(subj).add(ac);
        return ac;
    }

    /**
     * Removes only the first context whose target equals the given one; contexts without a target
     * never match, and no match leaves the subject unchanged.
     */
    public static void remove(Subject subj, Target target) {
        AuthenticationContext ac = get(subj, target);
        if (null != ac) {
            AuthenticationContext.getPrivateCreds(subj).remove(ac);
            ac = null;
        }
    }

    /**
     * Callers add to and remove from the returned set directly, changing the subject's
     * credentials.
     */
    private static Set getPrivateCreds(final Subject subj) {
        // read the private credentials with privileges
        Object ret = java.security.AccessController.doPrivileged(new PrivilegedAction() {
            public Object run() {
                return subj.getPrivateCredentials();
            }
        });

        return (Set) ret;
    }

    private static Set getPrivateCreds(final Subject subj, final Class clazz) {
        // read the private credentials of the given class with privileges
        Object ret = java.security.AccessController.doPrivileged(new PrivilegedAction() {
            public Object run() {
                return subj.getPrivateCredentials(clazz);
            }
        });

        return (Set) ret;
    }

    /**
     * Subject's class filter also matches subclasses, so this may return a
     * CertificateAuthenticationContext; with several contexts the result depends on set iteration
     * order, and null means none is attached.
     */
    public static AuthenticationContext get(final Subject subj) {
        Object ac = java.security.AccessController.doPrivileged(new PrivilegedAction() {
            public Object run() {
                Iterator it = subj.getPrivateCredentials(AuthenticationContext.class).iterator();
                if (it.hasNext()) {
                    return it.next();
                }
                return null;
            }
        });
        return (AuthenticationContext) ac;
    }

    /**
     * Returns null when no attached context has an equal target, including when target is null.
     */
    public static AuthenticationContext get(final Subject subj, final Target target) {
        Object ac = java.security.AccessController.doPrivileged(new PrivilegedAction() {
            public Object run() {
                AuthenticationContext ret = null;
                Iterator it = subj.getPrivateCredentials(AuthenticationContext.class).iterator();
                while (it.hasNext()) {
                    AuthenticationContext ac = (AuthenticationContext) it.next();
                    // imported contexts carry no target
                    if (ac.getTarget() != null && ac.getTarget().equals(target)) {
                        ret = ac;
                        break;
                    }
                }
                return ret;
            }
        });
        return (AuthenticationContext) ac;
    }

    /**
     * Builds mechanism:adapter:target:principal; for example, no mechanism, an adapter named A, no
     * target and no resolvable principal give none:A:<imported>:<unknown>. The principal is asked
     * of the adapter first, then the mechanism, and cached once found; a null result is retried on
     * the next call. A destroyed context still prints its target, because destroy keeps it.
     */
    public String toString() {
        StringBuffer buf = new StringBuffer();
        if (isDestroyed()) {
            buf.append("Destroyed authentication context for " + _target);
            return buf.toString();
        }
        buf.append(_mech == null ? "none" : _mech.getName());
        buf.append(":" + (_adapter == null ? "none" : _adapter.getName()) + ":");
        buf.append(_target != null ? _target.getName() : "<imported>");
        if (_principal == null) {
            if (_adapter != null) {
                _principal = _adapter.getPrincipal(_subject);
            } else if (_mech != null) {
                _principal = _mech.getPrincipal(_subject);
            }
        }
        buf.append(":" + (_principal != null ? _principal.getName() : "<unknown>"));
        return buf.toString();
    }

    public boolean isDestroyed() {
        return _subject == null;
    }

    /**
     * Keeps the target, login context, cached principal and vaultable flag, and does not detach
     * this context from the subject's credentials.
     */
    public void destroy() {
        // destroy the credentials
        _subject = null;
        _mech = null;
        _adapter = null;
        _adapteroid = null;
        _mechoid = null;
        _state.clear();
    }

    /**
     * The subject is copied only if this context has none, while mechanism, login context, adapter
     * and target are overwritten even with nulls. Each OID array is duplicated only when the
     * source has one, otherwise this context keeps its own; states are merged, the source winning
     * on equal keys.
     */
    public void cloning(AuthenticationContext ac) {

        if (_subject == null) {
            _subject = ac._subject;
        }
        _mech = ac._mech;
        _lc = ac._lc;

        _adapter = ac._adapter;
        _target = ac._target;

        if (ac._mechoid != null) {
            _mechoid = new byte[ac._mechoid.length];
            System.arraycopy(ac._mechoid, 0, _mechoid, 0, ac._mechoid.length);
        }
        if (ac._adapteroid != null) {
            _adapteroid = new byte[ac._adapteroid.length];
            System.arraycopy(ac._adapteroid, 0, _adapteroid, 0, ac._adapteroid.length);
        }
        _vaultable = ac._vaultable;
        _principal = ac._principal;
        _state.putAll(ac._state);
    }

}
