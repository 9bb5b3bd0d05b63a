package com.borland.security.csiv2;

import org.omg.CORBA.portable.IDLEntity;

/**
 * Abstract interface, so it may travel as an object reference or as a value.
 */
public interface ObjectAccessPolicy extends IDLEntity{

    public String getRunAsRole(String objKey);

    /**
     * get the names of roles required to access this object
     */
    public String[] getRequiredRoles(String objKey);
}
