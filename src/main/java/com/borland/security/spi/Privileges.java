package com.borland.security.spi;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.security.auth.Subject;

/**
 * Privileges bearer of an X.500-style Subject Name onto which
 * identity-given or user-defined set of attributes will be bound.
 * This is a mechanism/target independent bearer used so no matter what username,
 * password, realm, domain, group, role or whatever will be captured and accessed consistently.
 *
 * It is a generic replacement of SecurityAttribute, AccessPermissions classes
 * where attributeEntry would be of Subject or Targeted entries.
 *
 * ACL enforcement happens through :
 * 1. aggregation of Subject Roles attributes (isCallerInRole, ..)
 * 2. Targeted Permissions
 *
 * <p><b>Synchronization</b>:
 * <blockquote>MUST be synchronized externally. </blockquote>
 *
 */

public class Privileges implements javax.security.auth.Destroyable {

    private String _name;
    private Subject _subject;
    private Map _privileges;
    /**
     * Stays null until setDNAttributes receives a non-null map.
     */
    private Map _dnAttributes;

    /**
     * Initializes this Privileges with the given id name
     *
     * @param name    name (qualified) of the instance
     * @param subject the related subject
     */
    public Privileges(String name, Subject subject) {
        // No null check: a null subject makes isDestroyed true from the start.
        _name       = name;
        _subject    = subject;
        _privileges = new HashMap();
    }

    /**
     * Gets related Subject
     */
    public Subject getSubject() {
        return _subject;
    }

    /**
     * Gets the reified subject name
     */
    public String getSubjectName() {
        return _name;
    }

    /**
     * Get the generic attributes
     *
     */
    public Map getAttributes() {
        // Returns the live map, so changes made by the caller change these privileges. Returns
        // null after destroy.
        return _privileges;
    }

    /**
     * Sets the DNAttributes, with the keys in lower case
     *
     */
    public void setDNAttributes(Map dnAttrs) {
        // A null map leaves any earlier DN attributes in place.
        if (dnAttrs == null) {
            return;
        }

        HashMap tmp = new HashMap();
        String val = null;
        String key = null;

        for (Iterator iter=dnAttrs.keySet().iterator(); iter.hasNext();) {
            key = (String)iter.next();
            // Lower-casing can merge keys: "CN" and "cn" collide, and the one iterated last wins.
            // A key that is not a String throws ClassCastException.
            tmp.put(key.toLowerCase(), dnAttrs.get(key));
        }

        // A read-only view over a private copy, so later changes to dnAttrs do not show here.
        _dnAttributes = Collections.unmodifiableMap(tmp);
    }

    /**
     * Get the X.500 Name attributes from the Subject name
     *
     */
    public Map getDNAttributes() {
        return _dnAttributes;
    }

    /**
     * Destroyed status depends on the subject alone.
     */
    public boolean isDestroyed(){
        return _subject == null;
    }
    public void destroy() {
        // After this, toString prints "Privileges for null".
        _name = null;
        _subject = null;
        _privileges = null;
    }

    public String toString() {
        return "Privileges for " + getSubjectName();
    }
}
