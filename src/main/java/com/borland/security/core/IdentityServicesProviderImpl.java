/*
 * Holds this process's logged-in identities, one Subject per realm string, plus named run-as
 * identities, and turns identities into and out of GSSUP tokens and an encrypted vault. initialize
 * must run first, because it sets up the GSSUP mechanism, the CDR codec used by genVault and
 * loadVault, and the optional login file that authenticate and realmOf read. Every login path
 * (login, authenticate(Wallet), restore, gss_accept_context) ends in the private authenticate,
 * which picks a JAAS login, a key-store certificate or GSSUP credentials by the part of the realm
 * before '#'. Each of the two maps is guarded by synchronizing on the map itself, and keep
 * replaces a realm's Subject only after logging out the old one.
 */
package com.borland.security.core;

import com.borland.security.Wallet;
import com.borland.security.csiv2.ASMechImpl;
import com.borland.security.csiv2.ASMechValue;
import com.borland.security.csiv2.GSSNTExportedNameImpl;
import com.borland.security.csiv2.GssOid;
import com.borland.security.csiv2.SASMechImpl;
import com.borland.security.csiv2.SASMechValue;
import com.borland.security.csiv2.TargetMechInfo;
import com.borland.security.provider.GSSUPAuthenticationMechanism;
import com.borland.security.provider.GSSUPTarget;
import com.borland.security.provider.PasswordCredential;
import com.borland.security.provider.UserPrincipal;
import com.borland.security.provider.X509Principal;
import com.borland.security.provider.authn.DataCollection;
import com.borland.security.shared.IdentityServicesProvider;
import com.borland.security.spi.InitializationException;
import com.borland.security.spi.NoCredentialsException;
import com.borland.security.spi.Privileges;
import com.borland.security.spi.Target;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.KeyStore;
import java.security.Principal;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.security.URIParameter;
import java.text.MessageFormat;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import javax.security.auth.Subject;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.ChoiceCallback;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.login.Configuration;
import javax.security.auth.login.LoginContext;
import javax.security.auth.login.LoginException;

import org.omg.CORBA.Any;
import org.omg.CORBA.INTERNAL;
import org.omg.CORBA.NO_IMPLEMENT;
import org.omg.CORBA.NO_PERMISSION;
import org.omg.CORBA.ORB;
import org.omg.CSI.AuthorizationElement;
import org.omg.CSI.ContextError;
import org.omg.CSI.GSSTokenHolder;
import org.omg.CSI.IdentityToken;
import org.omg.CSIIOP.AS_ContextSec;
import org.omg.IOP.Codec;
import org.omg.IOP.CodecFactoryHelper;
import org.omg.IOP.ENCODING_CDR_ENCAPS;
import org.omg.IOP.Encoding;

/**
 * The identities of this process: one logged-in Subject per realm, and the run-as identities by
 * alias. A realm is a JAAS entry of the login file, <code>GSSUP#&lt;realm&gt;</code> for
 * credentials gathered to be sent to that realm, or <code>Certificate#&lt;use&gt;</code> for a
 * key and certificate chain from a key store. Every Subject it authenticates carries an
 * AuthenticationContext.
 */
public class IdentityServicesProviderImpl implements IdentityServicesProvider
{
  /**
   * Realm string to its logged-in Subject, in insertion order, so logout() and genVault visit
   * realms in that order; lock on the map itself before touching it.
   */
  private final Map _identities = new LinkedHashMap();
  /**
   * Run-as alias to its authenticated Subject, with the same locking rule as _identities.
   */
  private final Map _runAs = new LinkedHashMap();
  /**
   * Builds and reads GSSUP client tokens, gathers credentials and is handed to every
   * AuthenticationContext this class creates.
   */
  private GSSUPAuthenticationMechanism _gssup;
  /**
   * Null when no login file was given; LoginContext then falls back to the JDK's login
   * configuration.
   */
  private Configuration _config;
  /**
   * Kept apart from _config because get_ASContexts parses the file itself to list its realm names.
   */
  private String _jaasFile;
  /**
   * One shared Subject; setReadOnly in initialize makes later changes to its principal and
   * credential sets fail.
   */
  private final Subject _anonymous = new Subject();
  private ORB _orb;
  /**
   * CDR encapsulation codec used to encode and decode every vault structure; it needs the ORB, so
   * it is made in initialize.
   */
  private Codec _codec;

  /** The vault's first octets and layout version. */
  private static final byte[] VAULT_MAGIC = {'S', 'E', 'C', 'V', 'A', 'U', 'L', 'T'};
  /**
   * loadVault refuses any vault whose magic or version differs from these.
   */
  private static final short VAULT_VERSION = 1;

  /**
   * @param jaasFile the JAAS login file, or null for the JDK's login configuration
   */
  void initialize(Map mechanismOptions, String jaasFile) throws InitializationException
  {
    // An InitializationException from the mechanism's own initialize leaves unwrapped, before the
    // try below.
    _gssup = new GSSUPAuthenticationMechanism();
    _gssup.initialize("GSSUP", mechanismOptions);
    // The ORB must be in the options under "ORB"; if it is missing, the lookup below fails and is
    // reported as InitializationException.
    _orb = (ORB) mechanismOptions.get("ORB");
    try {
      // Encoding(ENCODING_CDR_ENCAPS, 1, 2) selects CDR encapsulation at GIOP 1.2.
      _codec = CodecFactoryHelper.narrow(_orb.resolve_initial_references("CodecFactory"))
        .create_codec(new Encoding(ENCODING_CDR_ENCAPS.value, (byte) 1, (byte) 2));
      _jaasFile = jaasFile;
      if (jaasFile != null)
        _config = Configuration.getInstance("JavaLoginConfig", new URIParameter(new File(jaasFile).toURI()));
    } catch (Exception e) {
      throw new InitializationException("Cannot initialize identities: " + e);
    }
    // The anonymous principal has no target, so it is null.
    _anonymous.getPrincipals().add(new UserPrincipal("anonymous", null));
    _anonymous.setReadOnly();
  }

  /**
   * Authenticates subject in the realm: through the realm's JAAS entry, or, for GSSUP#realm, by
   * gathering the client's credentials. Refused with NO_PERMISSION.
   */
  private Subject authenticate(String realm, Subject subject, CallbackHandler handler)
  {
    // For "GSSUP#corp", hash is 5, name is "corp" and the mechanism is "GSSUP"; for "corp", hash
    // is -1, substring(0) keeps "corp", and the JAAS branch is taken.
    int hash = realm.indexOf('#');
    String name = realm.substring(hash + 1);
    // The JAAS and GSSUP branches both use this target; the certificate branch ignores it.
    GSSUPTarget target = new GSSUPTarget(name);
    if (hash < 0) {
      // Adding the target before login puts it in the Subject while the login modules run, and it
      // stays there afterwards.
      subject.getPublicCredentials().add(target);
      try {
        LoginContext lc = _config == null ? new LoginContext(name, subject, handler)
          : new LoginContext(name, subject, handler, _config);
        lc.login();
        // The flag records whether the login left a PasswordCredential in the Subject.
        AuthenticationContext.add(lc, _gssup, _gssup, target,
                                  !subject.getPrivateCredentials(PasswordCredential.class).isEmpty());
        return subject;
      } catch (LoginException e) {
        // JAAS failures reach callers as CORBA NO_PERMISSION carrying the login exception's
        // message.
        throw new NO_PERMISSION("Login to realm " + name + " failed: " + e.getMessage());
      }
    }
    // Mechanism names match case-insensitively; the certificate branch ignores subject and the
    // text after '#', and builds a new Subject from a key store.
    if (realm.substring(0, hash).equalsIgnoreCase("Certificate"))
      return certificate(handler);
    if (!realm.substring(0, hash).equalsIgnoreCase("GSSUP"))
      throw new NO_PERMISSION("Unknown authentication mechanism in " + realm);
    // A Subject that already holds a password credential, such as one from a wallet, is not asked
    // again; only a principal is added from its first credential.
    Iterator creds = subject.getPrivateCredentials(PasswordCredential.class).iterator();
    if (creds.hasNext())
      subject.getPrincipals().add(new UserPrincipal(((PasswordCredential) creds.next()).username(), target));
    else
      subject = _gssup.acquireCredentials(name, handler);
    // Only acquireCredentials can leave subject null here.
    if (subject == null)
      throw new NO_PERMISSION("No credentials given for realm " + name);
    // Unlike the JAAS branch, this path always passes true as the last argument.
    AuthenticationContext.add(subject, _gssup, _gssup, target, true);
    return subject;
  }

  /**
   * A key and its certificate chain from a key store, asked for through the handler: the key
   * store file and password, then one of its key aliases, then that key's password.
   */
  private Subject certificate(CallbackHandler handler)
  {
    // The prompts are read from DataCollection's resource bundle.
    ResourceBundle res = DataCollection.getResources();
    try {
      NameCallback file = new NameCallback(res.getString("KEYSTORE_PROMPT"));
      PasswordCallback storePassword = new PasswordCallback(res.getString("KEYSTORE_PASSWORD_PROMPT"), false);
      // The store is asked for first, because the list of aliases comes from the loaded store and
      // the key-password prompt names the chosen alias; that makes three handler rounds.
      handler.handle(new Callback[] {file, storePassword});
      // Uses the JDK's default key store type.
      KeyStore ks = KeyStore.getInstance(KeyStore.getDefaultType());
      // try-with-resources closes the file even when load fails, for example on a wrong store
      // password.
      try (InputStream in = new FileInputStream(file.getName())) {
        ks.load(in, storePassword.getPassword());
      }
      List aliases = new ArrayList();
      // Only key entries are offered; entries that hold just a trusted certificate are left out.
      for (Enumeration e = ks.aliases(); e.hasMoreElements();) {
        String alias = (String) e.nextElement();
        if (ks.isKeyEntry(alias))
          aliases.add(alias);
      }
      // Choice 0 is the default, with single selection; an empty alias list makes the
      // ChoiceCallback constructor throw, which ends in NO_PERMISSION.
      ChoiceCallback choice = new ChoiceCallback(res.getString("SELECT_ALIAS"),
                                                 (String[]) aliases.toArray(new String[0]), 0, false);
      handler.handle(new Callback[] {choice});
      // A handler that selects nothing leaves no index array, and the resulting exception also
      // ends as NO_PERMISSION.
      String alias = (String) aliases.get(choice.getSelectedIndexes()[0]);
      PasswordCallback keyPassword =
        new PasswordCallback(MessageFormat.format(res.getString("ALIAS_PASSWORD_PROMPT"), alias), false);
      handler.handle(new Callback[] {keyPassword});
      Key key = ks.getKey(alias, keyPassword.getPassword());
      Certificate[] chain = ks.getCertificateChain(alias);
      X509Certificate[] x509 = new X509Certificate[chain.length];
      // arraycopy checks each element's type, so a certificate that is not X.509 in the chain
      // raises ArrayStoreException.
      System.arraycopy(chain, 0, x509, 0, chain.length);
      Subject subject = new Subject();
      subject.getPrincipals().add(new X509Principal(x509));
      subject.getPrivateCredentials().add(key);
      CertificateAuthenticationContext.add(subject, _gssup, (short) 2);
      return subject;
    } catch (Exception e) {
      // Every failure on this path, whether I/O, a wrong password, a bad alias or a handler error,
      // becomes NO_PERMISSION.
      throw new NO_PERMISSION("Certificate login failed: " + e);
    }
  }

  public void login(String realm, CallbackHandler handler)
  {
    // A fresh Subject each time, so nothing carries over from the realm's previous login.
    keep(realm, authenticate(realm, new Subject(), handler));
  }

  public void login(Wallet wallet)
  {
    // The wallet's target doubles as the realm key in _identities.
    keep(wallet.getTarget(), authenticate(wallet));
  }

  /**
   * Makes subject the realm's logged-in identity, in place of the one it had.
   */
  private void keep(String realm, Subject subject)
  {
    // logout(realm) removes the old Subject first, so if its logout throws NO_PERMISSION the new
    // Subject is never stored and the realm is left empty.
    logout(realm);
    synchronized (_identities) {
      _identities.put(realm, subject);
    }
  }

  public void logout()
  {
    List realms;
    synchronized (_identities) {
      // Realm names are copied under the lock, then each is logged out without holding it, because
      // logout(realm) takes the lock itself; an exception stops the loop, so later realms stay
      // logged in.
      realms = new ArrayList(_identities.keySet());
    }
    for (Iterator i = realms.iterator(); i.hasNext();)
      logout((String) i.next());
  }

  public void logout(String realm)
  {
    Subject subject;
    synchronized (_identities) {
      // The Subject leaves the map before its LoginContext logs out, so even a failed logout
      // leaves the realm without an identity.
      subject = (Subject) _identities.remove(realm);
    }
    if (subject == null)
      return;
    AuthenticationContext ac = AuthenticationContext.get(subject);
    try {
      // Subjects whose context has no LoginContext skip this step.
      if (ac != null && ac.getLoginContext() != null)
        ac.getLoginContext().logout();
    } catch (LoginException e) {
      throw new NO_PERMISSION("Logout from realm " + realm + " failed: " + e.getMessage());
    }
    // The AuthenticationContext entries are stripped from the Subject's private credentials, so
    // anyone still holding this Subject no longer finds them there.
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
    // The GSSUP mechanism's principal wins; failing that, the first one the principal set's
    // iterator returns; null if there is neither.
    Principal p = _gssup.getPrincipal(subject);
    if (p == null && !subject.getPrincipals().isEmpty())
      p = (Principal) subject.getPrincipals().iterator().next();
    return p;
  }

  public Subject getAnonymous()
  {
    // The same read-only instance on every call.
    return _anonymous;
  }

  public Subject authenticate(Wallet wallet)
  {
    Subject subject = new Subject();
    // The wallet's credentials go in before authenticate, so a GSSUP# realm uses the wallet's
    // password credential rather than a handler, which is null here.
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
    // One UserPrincipal per PasswordCredential, with that credential's user name and target;
    // nothing is checked against any realm.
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
    /**
     * Only getSubjectFromWrappedPrincipal reads this; equals and hashCode are Object's, so two
     * wrappers of the same Subject are different principals.
     */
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
    // The name is "" when getPrincipal finds nothing, and each call makes a new wrapper.
    return new WrappedPrincipal(subject, p == null ? "" : p.getName());
  }

  /**
   * The Subject of a wrapped principal, or the logged-in Subject that holds the principal; null
   * for any other.
   */
  public Subject getSubjectFromWrappedPrincipal(Principal principal)
  {
    // A wrapper returns its own Subject; otherwise the logged-in Subjects are searched in map
    // order and the first that holds the principal wins, while run-as identities are not searched.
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
    // Authenticated like login(Wallet), but stored only as a run-as identity; an existing alias is
    // overwritten.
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
      // Returns a copy, so callers can iterate it while aliases are added or removed.
      return new ArrayList(_runAs.keySet());
    }
  }

  public Privileges getPrivileges(Subject subject)
  {
    // The first Privileges public credential, or null when the Subject has none.
    Iterator i = subject.getPublicCredentials(Privileges.class).iterator();
    return i.hasNext() ? (Privileges) i.next() : null;
  }

  /**
   * Writes the identities that may be vaulted and the run-as identities, as a Vault encrypted
   * with the password: each identity is kept as the GSSUP token of its user name and password.
   */
  public void genVault(byte[] password, OutputStream out) throws IOException
  {
    try {
      List entries = new ArrayList();
      // The identities lock is held while each token is built and encoded, so logins and logouts
      // wait until all identities are written.
      synchronized (_identities) {
        for (Iterator i = _identities.values().iterator(); i.hasNext();) {
          Subject s = (Subject) i.next();
          AuthenticationContext ac = AuthenticationContext.get(s);
          // Identities without a context, or whose context says they cannot be vaulted, are
          // skipped without notice.
          if (ac == null || !ac.canVault())
            continue;
          Any any = _orb.create_any();
          // Each entry is the mechanism's GSSUP client token, wrapped in SystemIdentity,
          // CDR-encoded and tagged SYSTEM_IDENTITY; a NoCredentialsException from
          // createInitContext becomes IOException below.
          SystemIdentityHelper.insert(any, new SystemIdentity(_gssup.createInitContext(s)));
          entries.add(new VaultEntry(SYSTEM_IDENTITY.value, _codec.encode_value(any)));
        }
      }
      synchronized (_runAs) {
        // Every run-as identity is written, with no canVault check, under its alias.
        for (Iterator i = _runAs.entrySet().iterator(); i.hasNext();) {
          Map.Entry e = (Map.Entry) i.next();
          Any any = _orb.create_any();
          RunAsIdentityHelper.insert(any, new RunAsIdentity((String) e.getKey(),
                                                            _gssup.createInitContext((Subject) e.getValue())));
          entries.add(new VaultEntry(RUNAS_IDENTITY.value, _codec.encode_value(any)));
        }
      }
      Any any = _orb.create_any();
      // The outer Vault carries the magic, the version and all entries; its CDR encoding is what
      // VaultGenerator encrypts with the password into out.
      VaultHelper.insert(any, new Vault(VAULT_MAGIC, VAULT_VERSION,
                                        (VaultEntry[]) entries.toArray(new VaultEntry[0])));
      new VaultGenerator().vaultEncrypt(password, _codec.encode_value(any), out);
    } catch (IOException e) {
      // I/O errors pass through unchanged; codec and credential errors are wrapped in IOException.
      throw e;
    } catch (Exception e) {
      throw new IOException("Cannot write the vault: " + e);
    }
  }

  /**
   * Logs in again the identities of a vault that genVault wrote, and restores its run-as
   * identities; refused with NO_PERMISSION.
   */
  public void loadVault(InputStream in, byte[] password, boolean dynamic)
  {
    try {
      ByteArrayOutputStream plain = new ByteArrayOutputStream();
      // The three-argument VaultGenerator is expected to leave the decrypted bytes in plain, and
      // those are decoded as a Vault.
      new VaultGenerator(in, password, plain);
      Vault vault = VaultHelper.extract(_codec.decode_value(plain.toByteArray(), VaultHelper.type()));
      // A wrong magic or version raises IOException here, which the catch below turns into
      // NO_PERMISSION.
      if (!Arrays.equals(vault.magic, VAULT_MAGIC) || vault.version != VAULT_VERSION)
        throw new IOException("not a vault");
      // Entries are applied in order, so a failure partway leaves the earlier entries restored.
      for (int i = 0; i < vault.entries.length; i++) {
        VaultEntry entry = vault.entries[i];
        // Entries with any other tag are ignored.
        if (entry.tag == SYSTEM_IDENTITY.value) {
          Map.Entry identity = restore(SystemIdentityHelper.extract(
            _codec.decode_value(entry.entry, SystemIdentityHelper.type())).client_authn_token);
          synchronized (_identities) {
            // Stored directly rather than through keep, so no logout runs for a Subject already
            // held under that realm.
            _identities.put(identity.getKey(), identity.getValue());
          }
        } else if (entry.tag == RUNAS_IDENTITY.value) {
          RunAsIdentity r = RunAsIdentityHelper.extract(_codec.decode_value(entry.entry, RunAsIdentityHelper.type()));
          Map.Entry identity = restore(r.client_authn_token);
          synchronized (_runAs) {
            _runAs.put(r.alias, identity.getValue());
          }
        }
      }
    } catch (NO_PERMISSION e) {
      // NO_PERMISSION from authenticate keeps its own message; any other failure is wrapped below.
      throw e;
    } catch (Exception e) {
      throw new NO_PERMISSION("Cannot read the vault: " + e);
    }
  }

  /**
   * The realm a vaulted GSSUP token logs in to, and the Subject it logged in.
   */
  private Map.Entry restore(byte[] token)
  {
    Subject s = new Subject();
    // processInitContext fills s from the token and names its target; for example, target "corp"
    // becomes realm "corp" when the login file has that entry and "GSSUP#corp" otherwise.
    String realm = realmOf(_gssup.processInitContext(s, token).getName());
    // On a GSSUP# realm, authenticate uses a PasswordCredential the token left in s, since no
    // handler is given.
    return new AbstractMap.SimpleEntry(realm, authenticate(realm, s, null));
  }

  /**
   * The realm a vaulted identity of the named GSSUP target logs in to: the login file's entry of
   * that name, or else the client credentials for it.
   */
  private String realmOf(String target)
  {
    Configuration config = _config;
    try {
      // Without a login file the JDK configuration is used; a SecurityException from that lookup
      // makes the realm fall back to GSSUP#target.
      if (config == null)
        config = Configuration.getConfiguration();
    } catch (SecurityException e) {
      return "GSSUP#" + target;
    }
    // For example, "corp" with an entry named "corp" yields "corp"; without one it yields
    // "GSSUP#corp".
    return config.getAppConfigurationEntry(target) != null ? target : "GSSUP#" + target;
  }

  /**
   * The AS context of each realm of the login file, by realm: GSSUP, with the realm as target.
   */
  public Map get_ASContexts()
  {
    Map contexts = new LinkedHashMap();
    try {
      // Realm names come from parsing the file itself, not from _config, and each is encoded in
      // UTF-8 as a GSSUP exported name; with no login file the map is empty, and a read error
      // becomes INTERNAL.
      if (_jaasFile != null)
        for (Object realm : new com.borland.security.provider.authn.Configuration(_jaasFile).getAllAppNames())
          contexts.put(realm, new ASMechImpl(new GSSNTExportedNameImpl(GssOid.GSSUP, ((String) realm).getBytes("UTF-8"))));
    } catch (IOException e) {
      throw new INTERNAL("Cannot read " + _jaasFile + ": " + e);
    }
    return contexts;
  }

  public ASMechValue get_EmptyASContext()
  {
    // Both numeric fields are zero and both byte strings are empty.
    return new ASMechImpl(new AS_ContextSec((short) 0, (short) 0, new byte[0], new byte[0]));
  }

  /**
   * The SAS context: identity assertion of GSSUP names.
   */
  public ArrayList get_SASContexts()
  {
    ArrayList contexts = new ArrayList();
    contexts.add(new SASMechImpl(true, null));
    return contexts;
  }

  public SASMechValue get_EmptySASContext()
  {
    return new SASMechImpl(false, null);
  }

  /**
   * These and the other one-line members below throw NO_IMPLEMENT on every call.
   */
  public void dump(Subject subject) { throw new NO_IMPLEMENT("dump"); }
  public boolean hasIdentity() { throw new NO_IMPLEMENT("hasIdentity"); }
  public Subject getSubject(Target target) { throw new NO_IMPLEMENT("getSubject(Target)"); }
  public Target getDefaultRealm() { throw new NO_IMPLEMENT("getDefaultRealm"); }
  public Subject getAuthenticatedSubject(Object obj) { throw new NO_IMPLEMENT("getAuthenticatedSubject"); }
  public Target gss_import_target(ASMechValue target) { throw new NO_IMPLEMENT("gss_import_target"); }
  public Target get_target(Object obj) { throw new NO_IMPLEMENT("get_target"); }

  /**
   * The identity a peer asserted (a GSSUP principal name), marked as imported; any other token is
   * refused with NO_PERMISSION.
   */
  public Subject gss_import_identity(IdentityToken token)
  {
    Subject subject = new Subject();
    try {
      _gssup.importIdentity(subject, token);
    } catch (NoCredentialsException e) {
      throw new NO_PERMISSION("Cannot import the asserted identity: " + e.getMessage());
    }
    AuthenticationContext.add(subject, _gssup);
    return subject;
  }

  /**
   * The identity token of a Subject's user principal; anonymous for a Subject without one.
   */
  public IdentityToken gss_export_identity(Subject identity, TargetMechInfo info)
  {
    try {
      return _gssup.exportIdentity(identity);
    } catch (NoCredentialsException e) {
      IdentityToken anonymous = new IdentityToken();
      anonymous.anonymous(true);
      return anonymous;
    }
  }

  public Object get_usable_authenticator(Target target) { throw new NO_IMPLEMENT("get_usable_authenticator"); }
  public Object acquire_authenticator(Map mechInfo, CallbackHandler handler) { throw new NO_IMPLEMENT("acquire_authenticator"); }

  /**
   * The GSSUP client token of an identity (a Subject with a password credential).
   */
  public byte[] gss_init_context(Object session)
  {
    try {
      // Missing credentials surface as NO_PERMISSION with the mechanism's message.
      return _gssup.createInitContext((Subject) session);
    } catch (NoCredentialsException e) {
      throw new NO_PERMISSION(e.getMessage());
    }
  }

  public void gss_delete_context(Object ctx, ContextError error, CallbackHandler handler) { throw new NO_IMPLEMENT("gss_delete_context"); }

  /**
   * The target refused the identity: its password credential is dropped, and the handler, if any,
   * may give new credentials (the Subject returned).
   */
  public Object process_context_error(Object ctx, ContextError error, CallbackHandler handler)
  {
    // ctx must be the Subject that made the rejected token.
    return _gssup.processErrorContext((Subject) ctx, error.error_token, handler);
  }

  public void gss_complete_context(Object session, byte[] token)
  {
    _gssup.processFinalContext((Subject) session, token);
  }

  /**
   * Logs the user of a GSSUP client token in to its realm, which must be an entry of the login
   * file.
   */
  public Subject gss_accept_context(GSSTokenHolder message) throws LoginException
  {
    Subject subject = new Subject();
    String realm = _gssup.processInitContext(subject, message.value).getName();
    // Only realms with a login-file entry are accepted here; for example, a token for "corp" with
    // no "corp" entry is refused with "No realm corp".
    if (realmOf(realm).startsWith("GSSUP#"))
      throw new LoginException("No realm " + realm);
    try {
      return authenticate(realm, subject, null);
    } catch (NO_PERMISSION e) {
      throw new LoginException(e.getMessage());
    }
  }
  public boolean import_authorization_elements(AuthorizationElement[] tokens, Subject in, Subject out) { throw new NO_IMPLEMENT("import_authorization_elements"); }
  public AuthorizationElement[] export_authorization_elements(Subject identity, TargetMechInfo info) { throw new NO_IMPLEMENT("export_authorization_elements"); }
  public List mechanisms() { throw new NO_IMPLEMENT("mechanisms"); }
  public List realms() { throw new NO_IMPLEMENT("realms"); }
  public List listAvailableTargets() { throw new NO_IMPLEMENT("listAvailableTargets"); }
  public void addRunAsIdentity(String alias, String user, CallbackHandler handler) { throw new NO_IMPLEMENT("addRunAsIdentity(String, String, CallbackHandler)"); }
}
