package com.borland.security.provider.authz;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * A role: its rules, the roles whose members belong to it too, and its run-as alias, kept in
 * the order of the rolemap.
 */
public class Role extends Element
{
    public String _name;
    private List _elements = new ArrayList();
    /**
     * Set while finish() runs; being entered again before it ends means the elements lead back to
     * this role.
     */
    private boolean _finishing = false;

    public Role(String name)
    {
	_name = name;
    }

    public void add(Element element)
    {
	_elements.add(element);
    }

    /**
     * Finishes every element; a role that refers back to itself is refused.
     */
    void finish() throws IllegalRuleException
    {
	if (_finishing)
	    throw new IllegalRuleException("Role " + _name + " refers to itself");
	_finishing = true;
	try {
	    for (Iterator i = _elements.iterator(); i.hasNext();)
		((Element) i.next()).finish();
	} finally {
	    // Reset in finally so that a failed finish, or a role reached twice by separate paths, is
	    // not taken for a cycle.
	    _finishing = false;
	}
    }

    /**
     * Drops the references to a role.
     */
    public void remove(Role role)
    {
	for (Iterator i = _elements.iterator(); i.hasNext();) {
	    Object e = i.next();
	    // Only RoleRef elements are compared with the role; rules and the alias are kept.
	    if (e instanceof RoleRef && e.equals(role))
		i.remove();
	}
    }

    /**
     * True when a rule matches the attributes, or a referenced role does.
     */
    public boolean matches(Map attributes)
    {
	// The elements are tried in rolemap order and the first match wins. The recursion into
	// referenced roles ends because finish() refuses cycles.
	for (Iterator i = _elements.iterator(); i.hasNext();) {
	    Object e = i.next();
	    if (e instanceof Rule && ((Rule) e).matches(attributes))
		return true;
	    if (e instanceof RoleRef && ((RoleRef) e)._role.matches(attributes))
		return true;
	}
	return false;
    }

    public String getAlias()
    {
	// With several RUNAS lines the first one counts.
	for (Iterator i = _elements.iterator(); i.hasNext();) {
	    Object e = i.next();
	    if (e instanceof RunAsAlias)
		return ((RunAsAlias) e)._alias;
	}
	return null;
    }

    public void write(PrintWriter writer) throws IOException
    {
	super.write(writer);
	writer.println(_name + " {");
	for (Iterator i = _elements.iterator(); i.hasNext();)
	    ((Element) i.next()).write(writer);
	writer.println("}");
    }
}
