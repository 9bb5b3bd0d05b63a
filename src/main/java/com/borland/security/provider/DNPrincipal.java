package com.borland.security.provider;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.naming.InvalidNameException;
import javax.naming.ldap.LdapName;
import javax.naming.ldap.Rdn;

/**
 * A user known by a distinguished name. Its attributes are the DN's attribute types in lower
 * case (a value, or a set of values for a type given more than once) and <code>dn</code>, the set
 * holding the DN.
 */
public class DNPrincipal extends UserPrincipal
{
  private Map _attributes = new HashMap();

  public DNPrincipal(String dn, GSSUPTarget target)
  {
    super(dn, target);
    try {
      for (Iterator i = new LdapName(dn).getRdns().iterator(); i.hasNext();) {
        Rdn rdn = (Rdn) i.next();
        // Types are lower-cased, so "CN" and "cn" share one key.
        String type = rdn.getType().toLowerCase();
        String value = rdn.getValue().toString();
        Object old = _attributes.get(type);
        if (old == null) {
          _attributes.put(type, value);
        } else {
          // A second value turns the entry into a mutable set, and equal values collapse. For
          // example, "cn=a,cn=b" gives cn -> {a, b}.
          Set values = old instanceof Set ? (Set) old : new HashSet(Set.of(old));
          values.add(value);
          _attributes.put(type, values);
        }
      }
    } catch (InvalidNameException e) {
      // Invalid text throws IllegalArgumentException, after the superclass has already taken the
      // DN.
      throw new IllegalArgumentException("Invalid DN " + dn + ": " + e.getMessage());
    }
    // "dn" is always a one-element set. It is put last, so it replaces any "dn" attribute type
    // parsed from the name.
    Set dnSet = new HashSet();
    dnSet.add(dn);
    _attributes.put("dn", dnSet);
  }

  /**
   * The DN made of the map's attribute types and values.
   */
  public DNPrincipal(Map attrs, GSSUPTarget target)
  {
    this(toDN(attrs), target);
  }

  private static String toDN(Map attrs)
  {
    StringBuffer dn = new StringBuffer();
    for (Iterator i = attrs.entrySet().iterator(); i.hasNext();) {
      Map.Entry e = (Map.Entry) i.next();
      // Values are escaped but keys are not; {cn: "a,b"} gives "cn=a\,b". The RDN order follows
      // the map's iteration order, and an empty map gives "".
      dn.append(dn.length() == 0 ? "" : ",").append(e.getKey()).append('=').append(Rdn.escapeValue(e.getValue()));
    }
    return dn.toString();
  }

  public String getName()
  {
    return getUserName();
  }

  public Map getAsMap()
  {
    // The copy is shallow: the value sets stay shared with this principal.
    return new HashMap(_attributes);
  }
}
