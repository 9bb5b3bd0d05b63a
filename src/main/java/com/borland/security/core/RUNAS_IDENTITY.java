package com.borland.security.core;

/**
 *  Secure association context element type for a RUNAS identity, which is associated with an alias.
 *  The buffer contains a marshaled value of the struct type
 *  com.borland.security.core.RunAsIdentity
 */
public interface RUNAS_IDENTITY {
    /**
     * Context element type tag that tells a reader the buffer holds a marshaled RunAsIdentity; it
     * must differ from SYSTEM_IDENTITY's 0.
     */
    public static final short value = (short) (1L);
}
