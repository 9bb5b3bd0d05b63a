package com.borland.security.provider.authn;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

import javax.naming.Context;
import javax.naming.NamingException;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.SearchControls;
import javax.security.auth.Subject;
import javax.security.auth.callback.CallbackHandler;

/**
 * The base of the directory login modules: binds to an LDAP directory with the user's name and
 * password. Options: <code>url</code> (the directory), <code>contextfactory</code> (the JNDI
 * factory, by default the JDK's LDAP one), <code>searchbase</code>, <code>usernameattribute</code>,
 * <code>userattributes</code> (comma separated; all when absent) and <code>query.&lt;name&gt;</code>
 * (a search filter whose matches' <code>cn</code> values become the attribute &lt;name&gt;;
 * <code>{0}</code> stands for the user's DN).
 */
public class LDAPLoginModule extends RootLoginModule
{
  protected InitialDirContext _ctx;
  protected String _contextFactory;
  protected String _providerUrl;
  protected String _searchBase;
  protected String[] _userAttrs;
  protected Map _attrsquery;
  protected String _userNameAttribute;

  public void initialize(Subject subject, CallbackHandler callbackHandler, Map sharedState, Map options)
  {
    super.initialize(subject, callbackHandler, sharedState, options);
    try {
      // An option error only shows up when debugging; fields set before the failure stay, the rest
      // stay null.
      getOptions();
    } catch (Exception e) {
      if (_debug)
        e.printStackTrace();
    }
  }

  protected void getOptions() throws Exception
  {
    _providerUrl = (String) _options.get("url");
    _contextFactory = (String) _options.get("contextfactory");
    if (_contextFactory == null)
      _contextFactory = "com.sun.jndi.ldap.LdapCtxFactory";
    _searchBase = (String) _options.get("searchbase");
    _userNameAttribute = (String) _options.get("usernameattribute");
    String attrs = (String) _options.get("userattributes");
    // " cn , mail" becomes {"cn", "mail"}; null means all attributes are asked for.
    _userAttrs = attrs == null ? null : attrs.trim().split("\\s*,\\s*");
    _attrsquery = new HashMap();
    for (Iterator i = _options.entrySet().iterator(); i.hasNext();) {
      Map.Entry e = (Map.Entry) i.next();
      String key = (String) e.getKey();
      // The prefix is cut off, so query.groups maps the attribute "groups" to its filter.
      if (key.startsWith("query."))
        _attrsquery.put(key.substring("query.".length()), e.getValue());
    }
  }

  /**
   * Binds as the user; an empty password is refused without asking the directory.
   *
   * @return the bound context (closed unless keepOpen), or null when the bind fails
   */
  protected InitialDirContext validateUP(String ctxFactory, String url, String user, char[] pwd, boolean keepOpen)
  {
    // LDAP servers commonly treat a simple bind with an empty password as an anonymous bind and
    // report success, so it must never reach the directory.
    if (user == null || pwd == null || pwd.length == 0)
      return null;
    Hashtable env = new Hashtable();
    env.put(Context.INITIAL_CONTEXT_FACTORY, ctxFactory);
    env.put(Context.PROVIDER_URL, url);
    env.put(Context.SECURITY_AUTHENTICATION, "simple");
    env.put(Context.SECURITY_PRINCIPAL, user);
    env.put(Context.SECURITY_CREDENTIALS, new String(pwd));
    try {
      InitialDirContext ctx = new InitialDirContext(env);
      // The context is returned even after close; a non-null result only means the bind succeeded.
      if (!keepOpen)
        ctx.close();
      return ctx;
    } catch (NamingException e) {
      if (_debug)
        e.printStackTrace();
      return null;
    }
  }

  protected SearchControls getSearchControls(int scope, String[] attrs)
  {
    // A count limit and time limit of 0 mean no limit; entries come back without objects and links
    // are not followed.
    return new SearchControls(scope, 0, 0, attrs, false, false);
  }

  /**
   * _ctx is cleared even when close fails.
   */
  protected void Close()
  {
    try {
      if (_ctx != null)
        _ctx.close();
    } catch (NamingException e) {
      if (_debug)
        e.printStackTrace();
    }
    _ctx = null;
  }
}
