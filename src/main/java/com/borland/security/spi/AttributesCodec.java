package com.borland.security.spi;

import java.util.Map;

import org.omg.CSIIOP.ServiceConfiguration;

/**
 * Attributes Codec - a glorified set of attributes. These attribute packages
 * are bundles of attributes assigned to target in SecurityConfiguration policies.
 * An SecurityServiceProvider can have a collection of these attribute packages
 * which it uses for helping in policy enforcement.
 *
 */
public interface AttributesCodec {
    /**
     * Initializes the Codec with the configuration.
     * This method is called before any other method is called.
     */
    public void initialize (String name, Map sysProps) throws InitializationException;

    /**
     * Returns the name of this codec; initialize receives a name as its first argument.
     */
    public String getName();

    /**
     * gets the PAS, for propagated enforcement of EC, for the services
     * deployed in each service domain.
     *
     */
    public ServiceConfiguration[] getPrivilegeAuthorities();

    /**
      * Depending on what attributes are supported by this codec, such as :
      * RoleUUID,
      * Realmess,
      * Targetess,
      * Assertion
      * ,etc
      * an appropraite encoding will be returned
     */
    public int getSupportedEncoding();

    // attribute encode/decode

    /**
     * Support for client propagation
     */
    public boolean supportsClientDelegation();

    /**
     * Encodes the privileges into authorization elements.
     *
     * @param authoritiesArray The privilege authorities of the target.
     * @param inprivs The incoming privileges.
     * @param outprivs The outgoing privileges.
     */
    // order of elements is not part of encoding
    public org.omg.CSI.AuthorizationElement[] encode(ServiceConfiguration[] authoritiesArray,
                                Privileges inprivs,
                                Privileges outprivs) throws com.borland.security.spi.NoDelegatePermissionException;



    /**
     * Counterpart of encode: fills sink from the coded elements, reading source for the other
     * side. It throws NoDelegatePermissionException when the authorization scheme refuses
     * delegation.
     */
    public void decode(org.omg.CSI.AuthorizationElement[] codedPrivileges, Privileges sink,
                        Privileges source) throws com.borland.security.spi.NoDelegatePermissionException;






}
