package com.borland.security.csiv2;

/**
 * Read access to a SAS mechanism's privilege authorities, encoded naming mechanisms, identity type
 * mask and SAS_ContextSec form.
 */
public interface SASMechValue extends Mechanism  {
    public org.omg.CSIIOP.ServiceConfiguration[] getPrivilegeAuthorities();
    public byte[][] getSupportedNamingMechanisms();
    public org.omg.CSIIOP.SAS_ContextSec toContext();
    public int getSupportedIdentityTypes();
    public String  prettyPrint();
}
