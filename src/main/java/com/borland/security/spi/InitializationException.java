package com.borland.security.spi;

/**
 * This exception should be thrown for any error condition when an SPI
 * adapter initializes itself.
 *
 * @ocinclude
 *
 */

public class InitializationException extends java.lang.Exception {

    /**
     * Carries only a message; TrustImpl folds the cause into it as text.
     */
    public InitializationException(String message) {
        super(message);
    }
}
