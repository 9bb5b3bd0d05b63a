/*
 * Checks a user name and password against Active Directory through the parent LDAP module's
 * validateUP, then finds the user's DN. The module reads that entry's attributes and runs each
 * configured attribute query. A "role" attribute becomes roles on the subject, and every other
 * attribute goes into the shared _attributes map. The bind name is either user@domain or the given
 * name taken as a DN. When no search base is configured, it is derived from the domain name.
 */
package com.borland.security.provider.authn;

import com.borland.security.provider.DNPrincipal;
import com.borland.security.provider.PasswordCredential;

import java.security.Principal;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.naming.NamingEnumeration;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.SearchResult;
import javax.security.auth.login.LoginException;

public class ADLoginModule
extends LDAPLoginModule {
    /**
     * Filled by getLoginName when login names are DNs, otherwise by the getDN search after a bind,
     * which only runs while this is null or blank.
     */
    private String _userDN = null;
    private String _userName;
    private String _domainName;

    /**
     * A missing search base is built from the "domainname" option, so that option must then be
     * set, because formatBaseName splits it.
     */
    @Override
    protected void getOptions() throws Exception {
        super.getOptions();
        this._domainName = (String)this._options.get("domainname");
        if (this._searchBase == null) {
            this._searchBase = this.formatBaseName();
        }
    }

    /**
     * Returns null for a null credential or a failed bind. It throws when no DN can be found or
     * when reading attributes fails, and otherwise returns a DNPrincipal for the DN and target.
     */
    @Override
    protected Principal moduleLogin(PasswordCredential up) throws LoginException {
        if (up != null) {
            this._userName = this.getLoginName(up.username());
            this._ctx = this.validateUP(this._contextFactory, this._providerUrl, this._userName, up.toCharArray(), true);
            if (this._ctx != null) {
                if (this._debug) {
                    System.out.println("ADLoginModule: authentication succeeded");
                }
                if (this._userDN == null || this._userDN.trim().equals("")) {
                    this._userDN = this.getDN(this._ctx);
                }
                if (this._userDN == null) throw new LoginException("Failed to get DN!");
                DNPrincipal identity = null;
                try {
                    identity = new DNPrincipal(this._userDN, up.target());
                    this.populateAttributes(this._ctx, this._userDN);
                }
                catch (Exception exc) {
                    if (this._debug) {
                        exc.printStackTrace();
                    }
                    // A LoginException passes through unchanged, and any other failure is wrapped
                    // with its message.
                    if (exc instanceof LoginException) {
                        throw (LoginException)exc;
                    }
                    throw new LoginException("Failed to retrieve attributes [" + exc.getMessage() + "]");
                }
                if (!this._debug) return identity;
                System.out.println("ADLoginModule: getAttributes succeeded");
                return identity;
            }
            if (this._debug) {
                System.out.println("ADLoginModule: authentication failed");
            }
        }
        return null;
    }

    /**
     * Finds the user by userPrincipalName and joins the first match's relative name to the search
     * base; for example, "CN=u1,OU=Staff" with base "DC=a,DC=b" gives "CN=u1,OU=Staff, DC=a,DC=b".
     * No match or any error returns null, which moduleLogin turns into "Failed to get DN!".
     */
    private String getDN(InitialDirContext contxt) {
        String dn = null;
        String query = "userPrincipalName={0}";
        try {
            NamingEnumeration ne = contxt.search(this._searchBase, query, new Object[]{this._userName}, this.getSearchControls(2, new String[]{"dn"}));
            if (ne.hasMore()) {
                SearchResult searchItem = (SearchResult)ne.next();
                dn = searchItem.getName() + ", " + this._searchBase;
            }
            ne.close();
        }
        catch (Exception ex) {
            if (this._debug) {
                ex.printStackTrace();
            }
        }
        return dn;
    }

    /**
     * Keys are lowercased, so a "Role" attribute still matches the "role" lookup below. On any
     * failure the connection is closed through Close() and the exception is rethrown to
     * moduleLogin.
     */
    private void populateAttributes(InitialDirContext contxt, String userDN) throws Exception {
        // The user's own entry, read with a base-object search on its DN
        String query = "(objectClass=*)";
        try {
            NamingEnumeration answer = contxt.search(userDN, query, this.getSearchControls(0, this._userAttrs));
            if (answer == null) {
                return;
            }
            HashMap<String, Object> attrmap = new HashMap<String, Object>();
            while (answer.hasMore()) {
                SearchResult sr = (SearchResult)answer.next();
                Attributes attributes = sr.getAttributes();
                if (attributes == null || attributes.size() == 0) continue;
                NamingEnumeration ae = attributes.getAll();
                while (ae.hasMore()) {
                    Attribute attr = (Attribute)ae.next();
                    String key = attr.getID().toLowerCase();
                    // Multi-valued attributes are stored as a HashSet of their values, while
                    // single values are stored as the bare object.
                    if (attr.size() > 1) {
                        NamingEnumeration vals = attr.getAll();
                        HashSet<Object> vals2 = new HashSet<Object>();
                        while (vals.hasMore()) {
                            Object o = vals.next();
                            vals2.add(o);
                        }
                        vals.close();
                        attrmap.put(key, vals2);
                        continue;
                    }
                    Object val = attr.get();
                    attrmap.put(key, val);
                }
                ae.close();
            }
            answer.close();
            // Each configured query yields the "cn" values of the entries it matches for this user
            for (Map.Entry entry : (Set<Map.Entry>)this._attrsquery.entrySet()) {
                String key = ((String)entry.getKey()).toLowerCase();
                // {0} is given to the directory as a filter argument, which escapes the DN's
                // special characters
                NamingEnumeration answer2 = contxt.search(this._searchBase, (String)entry.getValue(), new Object[]{userDN}, this.getSearchControls(2, new String[]{"cn"}));
                if (answer2 == null) continue;
                HashSet<Object> vals = new HashSet<Object>();
                while (answer2.hasMore()) {
                    SearchResult sr2 = (SearchResult)answer2.next();
                    Attributes attributes2 = sr2.getAttributes();
                    if (attributes2 == null || attributes2.size() == 0) continue;
                    Attribute cn = attributes2.get("cn");
                    if (cn == null) continue;
                    vals.add(cn.get());
                }
                answer2.close();
                // A query's result replaces any entry attribute of the same name, even when the
                // query matched nothing and the set is empty.
                attrmap.put(key, vals);
            }
            // A Set or String "role" value is handed to setRoles and taken out of the map, so it
            // is not copied into _attributes; a value of any other type stays in the map.
            Object roleObj = attrmap.get("role");
            if (roleObj != null) {
                Set initRoles = null;
                if (roleObj instanceof Set) {
                    initRoles = (Set)roleObj;
                } else if (roleObj instanceof String) {
                    initRoles = new HashSet();
                    initRoles.add(roleObj);
                }
                if (initRoles != null) {
                    this.setRoles(initRoles, this._subject);
                    attrmap.remove("role");
                }
            }
            this._attributes.putAll(attrmap);
        }
        catch (Exception ex) {
            this.Close();
            throw ex;
        }
    }

    private String getLoginName(String name) throws LoginException {
        if (this._userNameAttribute == null) {
            return name + "@" + this._domainName;
        }
        if (this._userNameAttribute.equalsIgnoreCase("DN")) {
            this._userDN = name;
            return name;
        }
        throw new LoginException("Bad username attribute in configuration");
    }

    /**
     * Each dot-separated label becomes a DC component and the trailing comma is cut off, so
     * "a.b.c" gives "DC=a,DC=b,DC=c".
     */
    private String formatBaseName() {
        StringBuffer basename = new StringBuffer();
        String[] tempDC = this._domainName.split("\\.");
        for (int i = 0; i < tempDC.length; ++i) {
            basename.append("DC=" + tempDC[i] + ",");
        }
        return basename.substring(0, basename.length() - 1);
    }
}
