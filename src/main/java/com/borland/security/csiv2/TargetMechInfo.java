package com.borland.security.csiv2;

/**
 * What a client needs to establish a security context with a target: the mechanism chosen for it.
 */
public class TargetMechInfo
{
}
