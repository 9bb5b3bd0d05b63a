package com.borland.security.spi;

/**
 * This should be thrown when the authorization scheme refuses to delegate outgoing
 * priviliges for the prospective call.
 *
 */

public class NoDelegatePermissionException extends java.security.GeneralSecurityException {

    /**
     * A GeneralSecurityException, so handlers that catch that type also catch this one.
     */
    public NoDelegatePermissionException(String message) {
        super(message);
    }
}
