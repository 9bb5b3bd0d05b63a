package com.borland.security.spi;

/**
 * Specific role permission for AuthorizationService Domains supporting roles.
 */

public class RolePermission extends java.security.Permission {
    public RolePermission(String name) {
        super(name);
    }

    /**
     * Holds only for an equal RolePermission: "admin" does not imply "admin.read", and no
     * wildcards are recognised.
     */
    public boolean implies(java.security.Permission perm) {
        return this.equals(perm);
    }

    public String getActions() {
        return null;
    }

     /**
      * Matches any RolePermission, including a subclass, with the same name.
      */
     public boolean equals(Object obj) {
        if(obj instanceof RolePermission) {
            if(((RolePermission)obj).getName().equals(this.getName())) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Depends only on the name, so equal permissions, a subclass's included, give equal hashes.
     */
    public int hashCode() {
        return RolePermission.class.hashCode() | this.getName().hashCode();
    }

    public String toString() {
        return "RolePermission[" + getName() + "]";
    }

}
