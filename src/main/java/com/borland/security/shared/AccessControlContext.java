package com.borland.security.shared;

import com.borland.security.spi.Resource;

/**
 * An access controlled target has a resource,
 * an array of required roles for access to the resource
 * and a run as role that will be used for invocation on the target.
 *
 */
public interface AccessControlContext {
/**
 * This method will return an array of the required roles that are taken from the ACL for the target.
 * The roles in this array must be granted to this subject in order for the subject
 * to gain access to the target.
 *
 * @return The array of required roles needed to gain access to the target.
 */
    public String[] getRequiredRoles();

/**
 * This method will return the "RunAs" role associated with a particular target.
 * If this "RunAs" role is non-null, then any outgoing calls from this target should be
 * associated with a wallet that points to an identity assigned to this role.
 *
 * @return The RunAs role (if null, then don't change the caller role).
 */
    public String getRunAsRole();

/**
 * This method will return the name of the resource that this object is controlling.
 * The name is useful for logging information relating to role/permission failure.
 *
 * @return The name of the resource that this object is controlling.
 */
    public String getResourceName();

/**
 * Returns the IIOP resource to which this AccessControlContext is assigned
 *
 * @return  The resource for this AccessControlContext
 */
    public Resource getResource();
}
