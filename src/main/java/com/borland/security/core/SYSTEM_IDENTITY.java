package com.borland.security.core;

/**
 *  Secure association context element type for a SYSTEM identity.
 *  The buffer contains a marshaled value of the struct type
 *  com.borland.security.core.SystemIdentity
 */

public interface SYSTEM_IDENTITY {
    /**
     * Context element type tag meaning the buffer holds a marshaled SystemIdentity; must differ
     * from RUNAS_IDENTITY's 1.
     */
    public static final short value = (short)(0L);
}
