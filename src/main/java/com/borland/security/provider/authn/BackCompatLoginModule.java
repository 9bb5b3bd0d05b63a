/*
 * Checks a user name and password through a password back end found among the subject's private
 * credentials. The credential is converted into an identity and passed to the back end's
 * authenticate call. On success a user principal is created, and any primary groups the back end
 * left in the identity become the module's groups. initialize requires the back end to be present,
 * and setPBE can replace it afterwards; populateAttributes does nothing.
 */
package com.borland.security.provider.authn;

import com.borland.security.provider.PasswordCredential;
import com.mivotro.security.CORBAsec.IdentityHolder;
import com.mivotro.security.CORBAsec.UPUtil;
import com.mivotro.security.CORBAsec.UPident;
import com.mivotro.security.passwordbe.PasswordBackEndOperations;

import java.security.Principal;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

import javax.security.auth.Subject;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.login.LoginException;

import org.omg.CORBA.BAD_PARAM;

public class BackCompatLoginModule
extends RootLoginModule {
    private PasswordBackEndOperations _pbe = null;

    @Override
    public void initialize(Subject subject, CallbackHandler callbackHandler, Map sharedState, Map options) {
        super.initialize(subject, callbackHandler, sharedState, options);
        // Only the first PasswordBackEndOperations credential is used. A BAD_PARAM on the cast is
        // ignored and leaves _pbe null, so the check below throws IllegalArgumentException.
        Iterator it = this._subject.getPrivateCredentials(PasswordBackEndOperations.class).iterator();
        if (it.hasNext()) {
            try {
                this._pbe = (PasswordBackEndOperations)it.next();
            }
            catch (BAD_PARAM ex) {
            }
        }
        if (this._pbe == null) {
            throw new IllegalArgumentException("Missing PasswordBackEnd");
        }
    }

    public void setPBE(PasswordBackEndOperations pbe) {
        this._pbe = pbe;
    }

    @Override
    public Principal moduleLogin(PasswordCredential up) throws LoginException {
        Principal principal = null;
        IdentityHolder identity = new IdentityHolder();
        identity.value = UPUtil.convert(new UPident(up.username().toCharArray(), up.toCharArray(), null), null);
        // authenticate receives the holder, and the groups below are read from identity.value
        // after the call, so they come from whatever identity the back end leaves there. A failed
        // check returns a null principal.
        if (this._pbe.authenticate(identity)) {
            principal = this.createUserPrincipal(up);
            UPident uid = UPUtil.convert(identity.value);
            // Groups are set only when the back end returns a primary group array, and duplicates
            // collapse in the set.
            if (uid.primaryGroups != null) {
                HashSet<Object> groups = new HashSet<Object>();
                for (int i = 0; i < uid.primaryGroups.length; ++i) {
                    groups.add(uid.primaryGroups[i]);
                }
                this.setGroups(groups);
            }
        }
        return principal;
    }

    @Override
    public void populateAttributes(Principal identity) {
    }
}
