package com.borland.security.spi;

/**
 * A generic entity that is guarded by an AuthorizationDomain
 *
 */
public interface Resource {

    /**
     * The name of the guarded entity.
     */
    public String getName();

}
