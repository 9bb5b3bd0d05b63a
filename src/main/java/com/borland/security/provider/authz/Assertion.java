package com.borland.security.provider.authz;

import java.util.Set;

/**
 * Asserts that an attribute has a value.
 */
public class Assertion
{
    String _attr;
    String _value;

    public Assertion(String attribute, String value)
    {
	_attr = attribute;
	_value = value;
    }

    public boolean matches(String value)
    {
	// _value must not be null; a null argument gives false.
	return _value.equals(value);
    }

    public boolean matches(Set values)
    {
	return values.contains(_value);
    }

    public boolean equals(Object other)
    {
	if (other == null || other.getClass() != getClass())
	    return false;
	Assertion that = (Assertion) other;
	return _attr.equals(that._attr) && _value.equals(that._value);
    }

    public int hashCode()
    {
	return _attr.hashCode() * 31 + _value.hashCode();
    }

    /**
     * Printed as the rolemap holds it: <code>attr=value</code>.
     */
    public String toString()
    {
	// Only a StarAssertion prints a bare *; a plain value "*" is quoted so it reads back as a
	// literal, not a wildcard.
	return _attr + "=" + (this instanceof StarAssertion ? "*" : quote(_value));
    }

    /**
     * A value that holds a separator, a quote, a backslash, outer blanks or nothing, or that
     * reads as the wildcard, is written in double quotes, with <code>\</code> before each quote
     * and backslash.
     */
    static String quote(String value)
    {
	// For example a,b is written as "a,b", x"y as "x\"y", and the empty value as "".
	if (value.length() > 0 && !value.equals("*") && value.equals(value.trim())
	    && value.indexOf(',') < 0 && value.indexOf(')') < 0
	    && value.indexOf('"') < 0 && value.indexOf('\\') < 0)
	    return value;
	return "\"" + value.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}
