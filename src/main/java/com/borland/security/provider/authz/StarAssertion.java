package com.borland.security.provider.authz;

import java.util.Set;

/**
 * Matches any value, but only if the attribute is present, because Rule.matches first rejects a
 * missing key.
 */
public class StarAssertion extends Assertion
{
    public StarAssertion(String attr)
    {
	super(attr, "*");
    }

    public boolean matches(String value)
    {
	// match any value
	return true;
    }
    public boolean matches(Set s)
    {
	// match any set of attributes of the underlying principal
	return true;
    }
}
