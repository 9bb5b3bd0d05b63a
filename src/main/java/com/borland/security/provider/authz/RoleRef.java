/*
 * Wraps a Role so it can stand as an Element, for example inside another role; finish, hashing and
 * equality pass through to the referenced role, and write prints a ROLE line with its name.
 */
package com.borland.security.provider.authz;

import java.io.IOException;
import java.io.PrintWriter;

public class RoleRef extends Element
{
    public Role _role;
    public RoleRef(Role role)
    {
	_role = role;
    }

    void finish() throws IllegalRuleException
    {
	_role.finish();
    }

    public int hashCode()
    {
	return _role.hashCode();
    }

    public boolean equals(Object obj)
    {
	if (obj instanceof Role)
	    return _role.equals(obj);
	else if (obj instanceof RoleRef)
	{
	    RoleRef rref = (RoleRef) obj;
	    return _role.equals(rref._role);
	}
	return false;

    }

    public void write(PrintWriter writer) throws IOException
    {
	super.write(writer);
	writer.println("  ROLE = " + _role._name);
    }
}
