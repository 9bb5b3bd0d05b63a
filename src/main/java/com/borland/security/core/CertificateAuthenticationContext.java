/*
 * Tags a certificate-based authentication context with a short type, and attaches such contexts to
 * or detaches them from a Subject's private credentials.
 */
package com.borland.security.core;

import com.borland.security.spi.IdentityAdapter;

import java.security.PrivilegedAction;
import java.util.Iterator;
import java.util.Set;

import javax.security.auth.Subject;

public class CertificateAuthenticationContext extends AuthenticationContext {

	short _type = 2;

	public CertificateAuthenticationContext(Subject subj, IdentityAdapter adapter, short type) {
		super(subj, adapter);
		_type = type;
	}

	public short type() {
		return _type;
	}

	/**
	 * Scans the subject's live credential set and removes through its iterator, so only the first
	 * context with the given type leaves the subject; returns that context, or null if none
	 * matches.
	 */
	public static CertificateAuthenticationContext remove(final Subject subj, short type) {
		Object creds = java.security.AccessController.doPrivileged(new PrivilegedAction() {
			public Object run() {
				return subj.getPrivateCredentials();
			}
		});

		Iterator it = ((Set) creds).iterator();
		Object crt = null;
		while (it.hasNext()) {
			crt = it.next();
			if (crt instanceof CertificateAuthenticationContext) {
				CertificateAuthenticationContext crtac = (CertificateAuthenticationContext) crt;
				if ( crtac.type() == type) {
					it.remove();
					return crtac;
				}
			}
		}
		return null;
	}

	/**
	 * The new context is added inside doPrivileged, after which the parent's static get(subj) may
	 * return it.
	 */
	public static AuthenticationContext add(final Subject subj, IdentityAdapter adapter, short type){

		final CertificateAuthenticationContext ac = new CertificateAuthenticationContext(subj,adapter, type);

		java.security.AccessController.doPrivileged(new PrivilegedAction() {
			public Object run() {
				Set set = subj.getPrivateCredentials();
				set.add(ac);
				return null;
			}
		});
		return ac;
	}

}
