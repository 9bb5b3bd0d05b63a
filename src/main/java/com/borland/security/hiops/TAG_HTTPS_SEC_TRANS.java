/*
 * Holds the tagged-component id that marks this transport's component in profiles.
 */
package com.borland.security.hiops;

public interface TAG_HTTPS_SEC_TRANS {

    public static final int value = 1447645954;
}
