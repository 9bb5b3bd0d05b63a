package com.borland.security.provider.authz;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Keeps roles in two structures: a map keyed by lower-cased name for lookup, and a list of names
 * as given, which fixes the order that write() prints them in.
 */
public class RoleMap {
	
    private HashMap _roles = new HashMap();
    private List _orderedRoles = new ArrayList();

    public static RoleMap read(Reader reader) throws ParseException {
	return new RoleDBParser(reader).parse();
    }

    public static RoleMap read(Reader reader, String filename) throws ParseException {
	return new RoleDBParser(reader, filename).parse();
    }


    public Role get(String name) {
	return (Role) _roles.get(name.toLowerCase());
    }

    // inserts newRole into the table immediately
    // after existingRole
    public void insertAfter(Role newRole, Role existingRole) throws IllegalRuleException {
    // check for existence of new role. If already exists, throw a IllegalRuleException
    if (_roles.get(newRole._name.toLowerCase()) != null) {
        throw new IllegalRuleException("Role " + newRole._name + " already exists in rolemap");
	}
	// now add the new role to hashmap 
	_roles.put(newRole._name.toLowerCase(), newRole);
	// now inject this new role into the ordered list of roles
	// immediately after the specified existing role
	int index = _orderedRoles.indexOf(existingRole._name);
	// The new role is already in the map by this point, so this failure leaves it in the map but
	// not in the ordered list.
	if ( index == -1 ) {
	   throw new IllegalArgumentException("Cannot insert after Role " + existingRole._name + ". Role does not exist" );
	}
	_orderedRoles.add(index + 1,newRole._name); 
    }

    public void add(Role role) throws IllegalRuleException {
    // check if the role already exists
    if (_roles.containsKey(role._name.toLowerCase())) {
		throw new IllegalRuleException("Role " + role._name + " already exists in rolemap");
    }

	// Names differing only in case count as the same role, because the map key is lower-cased.
	_roles.put(role._name.toLowerCase(), role);
	_orderedRoles.add(role._name);// add to ordered list
    }

    public void remove(Role role) {
	_roles.remove(role._name.toLowerCase());
	// The list removal is case-sensitive, while the map removal above is not.
	_orderedRoles.remove(role._name);// remove from ordered list
	// Now remove any reference to the Role from other roles (both plain
	// roles and inherited roles)
	for (Iterator i = _roles.entrySet().iterator(); i.hasNext();) {
	    Map.Entry entry = (Map.Entry) i.next();
	    Role trole = (Role) entry.getValue();
	    trole.remove(role);
	    // After a reference is dropped, each role is finished again, and any rule error this
	    // raises is ignored so the removal still completes.
	    try {
		trole.finish();
	    } catch (IllegalRuleException e) {
	    }
	}
    }

    public Role[] listRoles() {
	// Returns null rather than an empty array when there are no roles.
	if (_roles.size() == 0)
	    return null;

	Role[] results = new Role[_roles.size()];
	_roles.values().toArray(results);
	return results;
    }


    public boolean write(Writer w) throws IOException {
	if (w == null)
	    return false;

	PrintWriter writer = new PrintWriter(w);
    // iterate through the list of ordered roles
    for ( Iterator i = _orderedRoles.iterator(); i.hasNext(); ) {
    	String roleName = (String)i.next();
	    String roleKey = roleName.toLowerCase();
	    Role role = (Role)_roles.get(roleKey);
	    // Every name in the ordered list must have an entry in the map, or this throws a
	    // NullPointerException.
	    role.write(writer);
	    writer.println("");
    }
	// Closing the PrintWriter also closes the Writer the caller passed in.
	writer.close();
	return true;
    }


    public String toString() {
	StringWriter writer = new StringWriter();
	try {
	    write(writer);
	} catch (IOException e) {
	}
	return writer.toString();
    }


} // RoleMap
