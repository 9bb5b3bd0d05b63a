package com.borland.security.spi;

/**
 * Thrown when no credentials are available.
 *
 * @ocinclude
 *
 */

public class NoCredentialsException extends java.lang.Exception {

    /**
     * Carries only a message; no cause is kept.
     */
    public NoCredentialsException(String message) {
        super(message);
    }
}
