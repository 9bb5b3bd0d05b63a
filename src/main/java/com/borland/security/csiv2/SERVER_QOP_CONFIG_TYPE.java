package com.borland.security.csiv2;

/**
 * Integer constant in the IDL constant-interface style, exposed as value.
 */
public interface SERVER_QOP_CONFIG_TYPE
{
    public static final int value = 1447646098;
}
