/*
 * Negated attribute test: a single value matches when it differs from the configured value, and a
 * set matches when it lacks that value; it prints as attribute!=quoted value.
 */
package com.borland.security.provider.authz;

import java.util.Set;

/**
 * Represents an assertion that attribute must not equal value.
 */
public class NotAssertion extends Assertion
{
    public NotAssertion(String attribute, String value) {
        super(attribute, value);
    }

    public boolean equals(Object other)
    {
        if (this == other) return true;
        if (!(other instanceof NotAssertion)) return false;
        NotAssertion that = (NotAssertion) other;
        return _attr.equals(that._attr) && _value.equals(that._value);
    }

    public boolean matches(String value) {
        return !_value.equals(value);
    }

    public boolean matches(Set values) {
        // An empty set always matches, since it cannot contain the value.
        return !values.contains(_value);
    }

    public String toString()
    { return _attr + "!=" + quote(_value); }
}
