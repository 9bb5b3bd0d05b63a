package com.borland.security.hiops;

/**
 * Marks the parts of the HTTPS tunnelling transport (HIOPS).
 */
public interface HIOPSTransport
{
}
