package com.borland.security.shared;

import javax.security.auth.Subject;

/**
 * This callback is used when the container has a need to resolve the identity of the caller.
 *
 */
public interface CallerIdentityCallback {
    /**
     * Returns the subject that the container resolves as the current caller.
     */
    public Subject getCallerIdentity();
}
