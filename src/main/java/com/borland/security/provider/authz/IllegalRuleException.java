package com.borland.security.provider.authz;

/**
 * This exception is thrown for an illegal entry in a role map.
 */
public class IllegalRuleException extends java.lang.Exception
{
    public IllegalRuleException() {}

    public IllegalRuleException(String s) { super(s); }
}
