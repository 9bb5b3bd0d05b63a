package com.borland.security.spi;

/**
 *
 * Target
 * Similar to org.omg.GSSUP.TargetName
 * This is a target of AuthenticationMechanism.
 * Synchronization - deeply immutable, because of returning .getName() as a String,
 * it cannot be altered through StringBuffer
 *
 */

public interface Target extends java.security.Principal{

    /**
     * Overrides Principal.getName; the immutability note above relies on String being immutable.
     */
    public String getName();

// to return byte[] for the OID, typically for some ASN encoding,
// like entry to X.509, TLS or X/Open GSS-API
    public byte[] getOid();
    /**
     * The binary name that MechanismAdapter.getTarget(byte[]) resolves.
     */
    public byte[] getEncodedName();

}
