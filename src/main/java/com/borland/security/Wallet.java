package com.borland.security;

import javax.security.auth.Destroyable;
import javax.security.auth.Subject;

/**
 * A class implementing this interface is containing a set of credentials (cryptographic
 *  secrets) which can be added to a Subject after an authentication.
 */
public interface Wallet extends Destroyable {
    public String getTarget();
    public void populateSubject(Subject subject);
}
