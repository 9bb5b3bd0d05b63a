package com.borland.security.provider.authz;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.security.auth.x500.X500Principal;

public class Rule extends Element implements Comparable
{

    /**
     * Assertions collect here; finish() copies them into _as, and equals, matches and write use
     * only that copy.
     */
    private ArrayList _assertions = new ArrayList(); // list of
						     // parsed/loaded
						     // assertions
    private boolean _star = false;
    private Assertion[] _as;

    public boolean equals(Object obj)
    {
	if (!(obj instanceof Rule))
	    return false;

	Rule rule = (Rule) obj;
	Assertion[] as = rule.assertions();
	// Calling this before finish() throws a NullPointerException because _as is still null.
	if (as.length != _as.length)
	    return false;

	// quick and dirty. should be improved.
	for (int i = 0; i < _as.length; i++)
	{
	    if (!_as[i].equals(as[i]))
		return false;
	}
	return true;
    }



    public void add(Assertion as)
    {
	_assertions.add(as);
    }

    public void remove(Assertion as)
    {
	_assertions.remove(as);
    }

    /**
     * Rules with more assertions sort first.
     */
    public int compareTo(Object obj)
    {
	if (!(obj instanceof Rule))
	    throw new ClassCastException();

	Rule rule = (Rule) obj;
	if (this._assertions.size() > rule.assertions().length)
	    return -1;
	else if (this._assertions.size() < rule.assertions().length)
	    return 1;
	return 0;
    }

    private void validate() throws IllegalRuleException
    {
	// trivial cases
	if (_as == null)
	    return;

	// check if any pair of assertions in the list of assertions
	// for this rule are in conflict with each other:
	// a value negated by a "!=" on the same attribute, or
	// different values for the same attribute.
	for (int i = 0; i < _as.length; i++)
	{
	    for (int j = i + 1; j < _as.length; j++)
	    {
		Assertion ai = _as[i];
		Assertion aj = _as[j];

		if (ai._attr.equals(aj._attr) && ai._value.equals(aj._value)
			&& (ai instanceof NotAssertion || aj instanceof NotAssertion))
		{

		    throw new IllegalRuleException(ai._attr + "=" + ai._value + " contradicts " + ai._attr + "!="
			    + ai._value);
		}

		// This test is always true for any Assertion, so two different values for one attribute
		// are rejected, including when one of them is a negation.
		if (ai._attr.equals(aj._attr) && !ai._value.equals(aj._value)
			&& ai instanceof Assertion && aj instanceof Assertion)
		    throw new IllegalRuleException("Multiple values " + ai._value + "," + aj._value
			    + " are not allowed for " + ai._attr);
	    }
	}
    }

    public void finish() throws IllegalRuleException
    {
	_as = (Assertion[]) _assertions.toArray(new Assertion[_assertions.size()]);
	validate();
    }

    public boolean matches(Map attributes)
    {
	// sanity check
	if (attributes == null)
	    return false;

        String dn = null;

        HashMap copyMap = new HashMap( attributes );
        
        // The "dn" entry is taken out, as is a dn assertion from the count of _as, so the count
        // check below compares the other assertions with the other attributes.
        Set dnSet = (Set)copyMap.remove( "dn" );
        if ( dnSet != null &&
             dnSet.size() > 0 )
        {
            dn = (String)dnSet.iterator().next();
        }
        
        Set entrySet = copyMap.entrySet();
        
        // * is used for "all".. "anything".
        int dnAssertions = ( _as.length == 1 && _as[ 0 ]._attr.equalsIgnoreCase("dn") ) ? 1 : 0;
        if ( !_star &&
             _as.length - dnAssertions != entrySet.size() )
        {
            return false;
        }
        
        // typically just one assertion in the rule and
        // the common case is a dn comparison...
        // do that here.
    	if (_as.length == 1)
        {
            Assertion a = _as[ 0 ];
            if ( a._attr.equalsIgnoreCase("dn") )
            {
                if ( dn == null )
                {
                    return false;
                }
                // Comparing as X500Principal ignores spelling differences such as case and
                // spacing. A malformed DN throws IllegalArgumentException.
                X500Principal dn1 = new X500Principal( dn );
                X500Principal dn2 = new X500Principal( a._value );
                return dn1.equals( dn2 );
            }
        }

    	for (int j = 0; j < _as.length; j++)
        {
            Assertion a = _as[ j ];
            // Map keys must be lower case to be found here.
            String key = a._attr.toLowerCase();
            Object value = copyMap.get( key );            
            if ( value == null )
            {
                return false;
            }

            boolean matches = false;
            
            // Values that are neither a Set nor a String never match.
            if ( value instanceof Set )
            {
                matches = a.matches( (Set)value );
            } 
            else if ( value instanceof String )
            {
                matches = a.matches( (String)value );
            }
            
            if ( !matches )
            {
                return false;
            }
        }

        return true;
    }

    public boolean star()
    {
	return _star;
    }

    public void star(boolean s)
    {
	_star = s;
    }

    public void write(PrintWriter writer) throws IOException
    {
	// A rule with no assertions writes nothing at all.
	if (_as.length == 0)
	    return;

	super.write(writer);
	writer.print("  ");

	if (_star)
	{
	    writer.print("*");
	    if (_as.length > 1)
		writer.print("(");
	}

	for (int i = 0; i < _as.length; i++)
        {
	    writer.print(_as[i].toString());
	    if (i != _as.length - 1)
		writer.print(", ");
	}

	if (_star && _as.length > 1)
	    writer.print(")");

	writer.println("");
	return;
    }

    public Assertion[] assertions()
    {
	return _as;
    }

}
