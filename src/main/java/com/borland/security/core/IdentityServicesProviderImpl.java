package com.borland.security.core;

import com.borland.security.Wallet;
import com.borland.security.csiv2.ASMechValue;
import com.borland.security.csiv2.SASMechValue;
import com.borland.security.csiv2.TargetMechInfo;
import com.borland.security.provider.GSSUPAuthenticationMechanism;
import com.borland.security.provider.GSSUPTarget;
import com.borland.security.provider.PasswordCredential;
import com.borland.security.provider.UserPrincipal;
import com.borland.security.shared.IdentityServicesProvider;
import com.borland.security.spi.InitializationException;
import com.borland.security.spi.NoCredentialsException;
import com.borland.security.spi.Privileges;
import com.borland.security.spi.Target;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.Principal;
import java.security.URIParameter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.security.auth.Subject;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.login.Configuration;
import javax.security.auth.login.LoginContext;
import javax.security.auth.login.LoginException;

import org.omg.CORBA.NO_IMPLEMENT;
import org.omg.CORBA.NO_PERMISSION;
import org.omg.CSI.AuthorizationElement;
import org.omg.CSI.ContextError;
import org.omg.CSI.GSSTokenHolder;
import org.omg.CSI.IdentityToken;

/**
 * The identities of this process: one logged-in Subject per realm, and the run-as identities by
 * alias. A realm is a JAAS entry of the login file, or <code>GSSUP#&lt;realm&gt;</code> for
 * credentials gathered to be sent to that realm. Every Subject it authenticates carries an
 * AuthenticationContext.
 */
public class IdentityServicesProviderImpl implements IdentityServicesProvider
{
  private final Map _identities = new LinkedHashMap();
  private final Map _runAs = new LinkedHashMap();
  private GSSUPAuthenticationMechanism _gssup;
  private Configuration _config;
  private final Subject _anonymous = new Subject();

  /**
   * @param jaasFile the JAAS login file, or null for the JDK's login configuration
   */
  void initialize(Map mechanismOptions, String jaasFile) throws InitializationException
  {
    _gssup = new GSSUPAuthenticationMechanism();
    _gssup.initialize("GSSUP", mechanismOptions);
    try {
      if (jaasFile != null)
        _config = Configuration.getInstance("JavaLoginConfig", new URIParameter(new File(jaasFile).toURI()));
    } catch (Exception e) {
      throw new InitializationException("Cannot read login file " + jaasFile + ": " + e);
    }
    _anonymous.getPrincipals().add(new UserPrincipal("anonymous", null));
    _anonymous.setReadOnly();
  }

  /**
   * Authenticates subject in the realm: through the realm's JAAS entry, or, for GSSUP#realm, by
   * gathering the client's credentials. Refused with NO_PERMISSION.
   */
  private Subject authenticate(String realm, Subject subject, CallbackHandler handler)
  {
    int hash = realm.indexOf('#');
    String name = realm.substring(hash + 1);
    GSSUPTarget target = new GSSUPTarget(name);
    if (hash < 0) {
      subject.getPublicCredentials().add(target);
      try {
        LoginContext lc = _config == null ? new LoginContext(name, subject, handler)
          : new LoginContext(name, subject, handler, _config);
        lc.login();
        AuthenticationContext.add(lc, _gssup, _gssup, target, true);
        return subject;
      } catch (LoginException e) {
        throw new NO_PERMISSION("Login to realm " + name + " failed: " + e.getMessage());
      }
    }
    if (!realm.substring(0, hash).equalsIgnoreCase("GSSUP"))
      throw new NO_PERMISSION("Unknown authentication mechanism in " + realm);
    subject = _gssup.acquireCredentials(name, handler);
    if (subject == null)
      throw new NO_PERMISSION("No credentials given for realm " + name);
    AuthenticationContext.add(subject, _gssup, _gssup, target, true);
    return subject;
  }

  public void login(String realm, CallbackHandler handler)
  {
    Subject subject = authenticate(realm, new Subject(), handler);
    logout(realm);
    synchronized (_identities) {
      _identities.put(realm, subject);
    }
  }

  public void login(Wallet wallet)
  {
    Subject subject = authenticate(wallet);
    logout(wallet.getTarget());
    synchronized (_identities) {
      _identities.put(wallet.getTarget(), subject);
    }
  }

  public void logout()
  {
    List realms;
    synchronized (_identities) {
      realms = new ArrayList(_identities.keySet());
    }
    for (Iterator i = realms.iterator(); i.hasNext();)
      logout((String) i.next());
  }

  public void logout(String realm)
  {
    Subject subject;
    synchronized (_identities) {
      subject = (Subject) _identities.remove(realm);
    }
    if (subject == null)
      return;
    AuthenticationContext ac = AuthenticationContext.get(subject);
    try {
      if (ac != null && ac.getLoginContext() != null)
        ac.getLoginContext().logout();
    } catch (LoginException e) {
      throw new NO_PERMISSION("Logout from realm " + realm + " failed: " + e.getMessage());
    }
    subject.getPrivateCredentials().removeAll(subject.getPrivateCredentials(AuthenticationContext.class));
  }

  public Subject getSubject(String realm) throws NoCredentialsException
  {
    Subject subject;
    synchronized (_identities) {
      subject = (Subject) _identities.get(realm);
    }
    if (subject == null)
      throw new NoCredentialsException("Not logged in to " + realm);
    return subject;
  }

  public Principal getPrincipal(Subject subject)
  {
    if (subject == null)
      return null;
    Principal p = _gssup.getPrincipal(subject);
    if (p == null && !subject.getPrincipals().isEmpty())
      p = (Principal) subject.getPrincipals().iterator().next();
    return p;
  }

  public Subject getAnonymous()
  {
    return _anonymous;
  }

  public Subject authenticate(Wallet wallet)
  {
    Subject subject = new Subject();
    wallet.populateSubject(subject);
    return authenticate(wallet.getTarget(), subject, null);
  }

  /**
   * The wallet's identity, taken as given: a Subject with the wallet's credentials and a
   * principal for each password credential, marked as imported.
   */
  public Subject importIdentity(Wallet wallet)
  {
    Subject subject = new Subject();
    wallet.populateSubject(subject);
    for (Iterator i = subject.getPrivateCredentials(PasswordCredential.class).iterator(); i.hasNext();) {
      PasswordCredential c = (PasswordCredential) i.next();
      subject.getPrincipals().add(new UserPrincipal(c.username(), c.target()));
    }
    AuthenticationContext.add(subject, _gssup);
    return subject;
  }

  /**
   * A principal that carries its Subject.
   */
  private static class WrappedPrincipal implements Principal
  {
    private final Subject _subject;
    private final String _name;

    WrappedPrincipal(Subject subject, String name)
    {
      _subject = subject;
      _name = name;
    }

    public String getName()
    {
      return _name;
    }

    public String toString()
    {
      return _name;
    }
  }

  public Principal getWrappedPrincipal(Subject subject)
  {
    if (subject == null)
      return null;
    Principal p = getPrincipal(subject);
    return new WrappedPrincipal(subject, p == null ? "" : p.getName());
  }

  /**
   * The Subject of a wrapped principal, or the logged-in Subject that holds the principal; null
   * for any other.
   */
  public Subject getSubjectFromWrappedPrincipal(Principal principal)
  {
    if (principal instanceof WrappedPrincipal)
      return ((WrappedPrincipal) principal)._subject;
    synchronized (_identities) {
      for (Iterator i = _identities.values().iterator(); i.hasNext();) {
        Subject s = (Subject) i.next();
        if (s.getPrincipals().contains(principal))
          return s;
      }
    }
    return null;
  }

  public void addRunAsIdentity(String alias, Wallet wallet)
  {
    Subject subject = authenticate(wallet);
    synchronized (_runAs) {
      _runAs.put(alias, subject);
    }
  }

  public Subject getRunAsIdentity(String alias)
  {
    synchronized (_runAs) {
      return (Subject) _runAs.get(alias);
    }
  }

  public void removeRunAsIdentity(String alias)
  {
    synchronized (_runAs) {
      _runAs.remove(alias);
    }
  }

  public List listRunAsIdentities()
  {
    synchronized (_runAs) {
      return new ArrayList(_runAs.keySet());
    }
  }

  public Privileges getPrivileges(Subject subject)
  {
    Iterator i = subject.getPublicCredentials(Privileges.class).iterator();
    return i.hasNext() ? (Privileges) i.next() : null;
  }

  public void loadVault(InputStream in, byte[] password, boolean dynamic) { throw new NO_IMPLEMENT("loadVault"); }
  public void genVault(byte[] password, OutputStream out) { throw new NO_IMPLEMENT("genVault"); }
  public Map get_ASContexts() { throw new NO_IMPLEMENT("get_ASContexts"); }
  public ASMechValue get_EmptyASContext() { throw new NO_IMPLEMENT("get_EmptyASContext"); }
  public ArrayList get_SASContexts() { throw new NO_IMPLEMENT("get_SASContexts"); }
  public SASMechValue get_EmptySASContext() { throw new NO_IMPLEMENT("get_EmptySASContext"); }
  public void dump(Subject subject) { throw new NO_IMPLEMENT("dump"); }
  public boolean hasIdentity() { throw new NO_IMPLEMENT("hasIdentity"); }
  public Subject getSubject(Target target) { throw new NO_IMPLEMENT("getSubject(Target)"); }
  public Target getDefaultRealm() { throw new NO_IMPLEMENT("getDefaultRealm"); }
  public Subject getAuthenticatedSubject(Object obj) { throw new NO_IMPLEMENT("getAuthenticatedSubject"); }
  public Target gss_import_target(ASMechValue target) { throw new NO_IMPLEMENT("gss_import_target"); }
  public Target get_target(Object obj) { throw new NO_IMPLEMENT("get_target"); }
  public Subject gss_import_identity(IdentityToken token) { throw new NO_IMPLEMENT("gss_import_identity"); }
  public IdentityToken gss_export_identity(Subject identity, TargetMechInfo info) { throw new NO_IMPLEMENT("gss_export_identity"); }
  public Object get_usable_authenticator(Target target) { throw new NO_IMPLEMENT("get_usable_authenticator"); }
  public Object acquire_authenticator(Map mechInfo, CallbackHandler handler) { throw new NO_IMPLEMENT("acquire_authenticator"); }
  public byte[] gss_init_context(Object session) { throw new NO_IMPLEMENT("gss_init_context"); }
  public void gss_delete_context(Object ctx, ContextError error, CallbackHandler handler) { throw new NO_IMPLEMENT("gss_delete_context"); }
  public Object process_context_error(Object ctx, ContextError error, CallbackHandler handler) { throw new NO_IMPLEMENT("process_context_error"); }
  public void gss_complete_context(Object session, byte[] token) { throw new NO_IMPLEMENT("gss_complete_context"); }
  public Subject gss_accept_context(GSSTokenHolder message) { throw new NO_IMPLEMENT("gss_accept_context"); }
  public boolean import_authorization_elements(AuthorizationElement[] tokens, Subject in, Subject out) { throw new NO_IMPLEMENT("import_authorization_elements"); }
  public AuthorizationElement[] export_authorization_elements(Subject identity, TargetMechInfo info) { throw new NO_IMPLEMENT("export_authorization_elements"); }
  public List mechanisms() { throw new NO_IMPLEMENT("mechanisms"); }
  public List realms() { throw new NO_IMPLEMENT("realms"); }
  public List listAvailableTargets() { throw new NO_IMPLEMENT("listAvailableTargets"); }
  public void addRunAsIdentity(String alias, String user, CallbackHandler handler) { throw new NO_IMPLEMENT("addRunAsIdentity(String, String, CallbackHandler)"); }
}
