/*
 * Parses a rolemap line by line into a RoleMap in two passes. The first pass builds roles with
 * their rules, ROLE references and RUNAS aliases, attaches any pending # comments to the next
 * element and records each element's line. After the whole file is read, references are resolved
 * by name and every role is finished, so a role may refer to one defined later and errors still
 * name the right line.
 */
package com.borland.security.provider.authz;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Reads a rolemap, one element a line:
 * <pre>
 * # a comment, kept with the element below it
 * Name {
 *   attr=value, attr=value              (rule: exactly these attributes)
 *   *attr=value                         (rule: at least this attribute)
 *   *(attr=value, attr!=value, attr=*)  (rule: at least these attributes)
 *   ROLE = Other                        (the members of Other belong here too)
 *   RUNAS = alias
 * }
 * </pre>
 * A value holding <code>,</code> or <code>)</code> is quoted, as <code>Assertion</code> prints it.
 */
class RoleDBParser
{
    private final BufferedReader _in;
    private final String _fileName;
    private int _line = 0;

    RoleDBParser(Reader reader)
    {
	this(reader, "rolemap");
    }

    RoleDBParser(Reader reader, String fileName)
    {
	_in = new BufferedReader(reader);
	_fileName = fileName;
    }

    RoleMap parse() throws ParseException
    {
	RoleMap map = new RoleMap();
	List refs = new ArrayList();   // RoleRef, the name it refers to
	Map lines = new IdentityHashMap(); // Element -> its line
	List roles = new ArrayList();
	Role role = null;
	String comment = null;
	String text;
	while ((text = readLine()) != null) {
	    String t = text.trim();
	    if (t.length() == 0)
		continue;
	    if (t.startsWith("#")) {
		// Comment lines keep their text and indentation and accumulate until an element takes
		// them, while a comment just before } is dropped.
		comment = (comment == null ? "" : comment) + text + "\n";
		continue;
	    }
	    Element e;
	    if (role == null) {
		// A lone { has no name and is rejected, and outside a role any line not ending in { fails
		// too.
		if (!t.endsWith("{") || t.length() == 1)
		    throw error(_line, "expected <role name> {");
		e = role = new Role(t.substring(0, t.length() - 1).trim());
		try {
		    map.add(role);
		} catch (IllegalRuleException x) {
		    throw error(_line, x.getMessage());
		}
		roles.add(role);
	    } else if (t.equals("}")) {
		role = null;
		comment = null;
		continue;
	    } else if (keyword(t, "ROLE") != null) {
		// The target is left null and filled in during the second pass, since the named role may
		// appear later in the file.
		e = new RoleRef(null);
		refs.add(new Object[] {e, keyword(t, "ROLE")});
		role.add(e);
	    } else if (keyword(t, "RUNAS") != null) {
		role.add(e = new RunAsAlias(keyword(t, "RUNAS")));
	    } else {
		role.add(e = rule(t));
	    }
	    e._comment = comment;
	    comment = null;
	    lines.put(e, Integer.valueOf(_line));
	}
	if (role != null)
	    throw error(_line, "missing } for role " + role._name);

	for (Iterator i = refs.iterator(); i.hasNext();) {
	    Object[] ref = (Object[]) i.next();
	    RoleRef rref = (RoleRef) ref[0];
	    // map.get gives null for an unknown name, which is reported at the ROLE line.
	    rref._role = map.get((String) ref[1]);
	    if (rref._role == null)
		throw error(((Integer) lines.get(rref)).intValue(), "unknown role " + ref[1]);
	}
	for (Iterator i = roles.iterator(); i.hasNext();) {
	    Role r = (Role) i.next();
	    try {
		// An IllegalRuleException from finish is reported at the line of the role's header.
		r.finish();
	    } catch (IllegalRuleException x) {
		throw error(((Integer) lines.get(r)).intValue(), x.getMessage());
	    }
	}
	return map;
    }

    private String readLine() throws ParseException
    {
	try {
	    String text = _in.readLine();
	    if (text != null)
		_line++;
	    return text;
	} catch (IOException x) {
	    throw error(_line, x.toString());
	}
    }

    private ParseException error(int line, String message)
    {
	return new ParseException(_fileName + ":" + line + ": " + message);
    }

    /**
     * The value of a <code>KEYWORD = value</code> line, or null for any other line.
     */
    private static String keyword(String t, String word)
    {
	// A line like ROLEX=a passes startsWith, but the rest X=a does not start with =, so it returns
	// null and the line is parsed as a rule.
	if (!t.startsWith(word))
	    return null;
	String rest = t.substring(word.length()).trim();
	return rest.startsWith("=") ? rest.substring(1).trim() : null;
    }

    private Rule rule(String t) throws ParseException
    {
	Rule rule = new Rule();
	// A leading * marks the rule as star, and the parentheses are optional, so *a=b and *(a=b)
	// parse alike.
	if (t.startsWith("*")) {
	    rule.star(true);
	    t = t.substring(1).trim();
	    if (t.startsWith("(")) {
		if (!t.endsWith(")"))
		    throw error(_line, "missing )");
		t = t.substring(1, t.length() - 1);
	    }
	}
	int i = 0;
	do {
	    int eq = t.indexOf('=', i);
	    if (eq < 0)
		throw error(_line, "expected attr=value");
	    // A ! before = makes a NotAssertion. For a!=b, eq is 2 and charAt(1) is !, so attr is a
	    // and the value is b.
	    boolean not = eq > i && t.charAt(eq - 1) == '!';
	    String attr = t.substring(i, not ? eq - 1 : eq).trim();
	    if (attr.length() == 0 || attr.indexOf(',') >= 0 || attr.indexOf('"') >= 0)
		throw error(_line, "expected an attribute name before =");
	    i = eq + 1;
	    while (i < t.length() && t.charAt(i) == ' ')
		i++;
	    String value;
	    boolean quoted = i < t.length() && t.charAt(i) == '"';
	    if (quoted) {
		StringBuffer sb = new StringBuffer();
		for (i++; i < t.length() && t.charAt(i) != '"'; i++) {
		    // Inside quotes a backslash takes the next character literally, so "a\"b" gives a"b.
		    if (t.charAt(i) == '\\' && i + 1 < t.length())
			i++;
		    sb.append(t.charAt(i));
		}
		if (i == t.length())
		    throw error(_line, "missing closing \"");
		value = sb.toString();
		i++;
		while (i < t.length() && t.charAt(i) == ' ')
		    i++;
	    } else {
		int end = t.indexOf(',', i);
		// An unquoted value runs to the next comma and is trimmed, so it can hold ) but not a
		// comma.
		value = t.substring(i, end < 0 ? t.length() : end).trim();
		i = end < 0 ? t.length() : end;
	    }
	    if (i < t.length() && t.charAt(i) != ',')
		throw error(_line, "expected , after the value of " + attr);
	    if (not)
		rule.add(new NotAssertion(attr, value));
	    else if (!quoted && value.equals("*"))
		rule.add(new StarAssertion(attr));
	    else
		rule.add(new Assertion(attr, value));
	    // Steps past the comma. A comma that ends the line, as in a=b, is an error rather than an
	    // empty assertion.
	    if (i < t.length() && ++i == t.length())
		throw error(_line, "expected attr=value after ,");
	} while (i < t.length());
	try {
	    rule.finish();
	} catch (IllegalRuleException x) {
	    throw error(_line, "invalid rule: " + x.getMessage());
	}
	return rule;
    }
}
