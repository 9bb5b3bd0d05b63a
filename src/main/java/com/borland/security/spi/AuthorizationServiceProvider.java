package com.borland.security.spi;

import java.security.PermissionCollection;
import java.util.Map;

/**
 * This interface describes the AuthorizationServiceProvider extension for user
 * written AuthorizationServiceProviders.
 *
 */
public interface AuthorizationServiceProvider {
/**
 * Initializes the Authorizator with the configuration.
 * This method is called before any other method is called.  It will be called once for an
 * Authorizator - not once per identity.
 *
 */
    public void initialize(String name, Map sysProps) throws InitializationException;

    /**
     * Returns the name under which this provider was initialized.
     */
    public String getName();

/**
 * Get the run as alias from the authorizator for the current call.  This method must query
 * the call to establish who the caller is and if this caller(subject) or role has permission
 * to run as another identity.  In this case, the alias for the identity that this caller
 * is allowed to run as is returned to the caller in a String object.
 *
 */
    public String getRunAsAlias(String target);


    /**
     * Returns the permissions that the given privileges hold on the resource.
     */
    public PermissionCollection getPermissions(Resource resource, Privileges privileges);

}
