/*
 * Implements the GSSUP authentication mechanism over CORBA CSIv2. initialize must run first: it
 * sets the ORB, a CDR encapsulation codec, adapter and target-info maps, the logger, the
 * short-name flag and the default realm, and every other method that encodes or decodes relies on
 * them. On the client, createInitContext packs the first PasswordCredential into an encoded
 * InitialContextToken. On the server, processInitContext unpacks it into a PasswordCredential on
 * the subject and returns its target. exportIdentity and importIdentity carry a UserPrincipal as a
 * GSS exported name. The error-context path deletes the identity, destroys the credential, and can
 * prompt the user to log in again.
 */
package com.borland.security.provider;

import com.borland.security.core.TargetInfo;
import com.borland.security.csiv2.GSSNTExportedNameImpl;
import com.borland.security.csiv2.GssOid;
import com.borland.security.provider.authn.DataCollection;
import com.borland.security.spi.AuthenticationMechanism;
import com.borland.security.spi.InitializationException;
import com.borland.security.spi.MechanismAdapter;
import com.borland.security.spi.NoCredentialsException;
import com.borland.security.spi.Privileges;
import com.borland.security.spi.Target;
import com.mivotro.vbroker.Logging.LoggerObserverImpl;
import com.mivotro.vbroker.util.VBLogLevel;

import java.security.AccessController;
import java.security.PrivilegedAction;
import java.text.MessageFormat;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.security.auth.Subject;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.ConfirmationCallback;

import org.omg.CORBA.Any;
import org.omg.CORBA.INTERNAL;
import org.omg.CORBA.MARSHAL;
import org.omg.CORBA.ORB;
import org.omg.CSI.GSS_NT_ExportedNameHelper;
import org.omg.CSI.ITTPrincipalName;
import org.omg.CSI.IdentityToken;
import org.omg.GSSUP.InitialContextToken;
import org.omg.GSSUP.InitialContextTokenHelper;
import org.omg.IOP.Codec;
import org.omg.IOP.CodecFactory;
import org.omg.IOP.CodecFactoryHelper;
import org.omg.IOP.CodecPackage.FormatMismatch;
import org.omg.IOP.CodecPackage.InvalidTypeForEncoding;
import org.omg.IOP.CodecPackage.TypeMismatch;
import org.omg.IOP.ENCODING_CDR_ENCAPS;
import org.omg.IOP.Encoding;

public class GSSUPAuthenticationMechanism implements AuthenticationMechanism {

  private ORB _orb;
  private Codec _codec;
  private Map _adapter_map;
  private Map _target_info_map;
  protected LoggerObserverImpl _observer;
  private Boolean _useShortname;
  private String _name;
  private GSSUPTarget _defaultTarget;



  /**
   * Shared by all instances and built once from the resource bundle; processErrorContext fills its
   * single argument with the target name.
   */
  private static MessageFormat _authenticationFailedPrompt =
    new MessageFormat(DataCollection.getResources().getString("callbacks.authenticationFailedPrompt"));

  /**
   * Any failure here, including a missing "ORB" option or a failed CodecFactory lookup, is logged
   * at debug level and rethrown as InitializationException. If "defaultRealm" is absent, the
   * fallback target is "BackCompat".
   */
  public void initialize(String name, Map options) throws InitializationException {
    try {
      _orb = (ORB) options.get("ORB");
      CodecFactory codec_fact = CodecFactoryHelper.narrow(_orb.resolve_initial_references("CodecFactory"));
      // create codec using CDR/GIOP
      Encoding codec_type = new Encoding(ENCODING_CDR_ENCAPS.value, (byte)1, (byte)2);
      // encode_value and decode_value in the token methods all go through this one codec, so
      // client and server must agree on this encoding.
      _codec = codec_fact.create_codec(codec_type);
      _adapter_map =(Map)options.get("Adapters");
      _target_info_map =(Map)options.get("TargetInfo");
      _observer = (LoggerObserverImpl) options.get("Logger");
      Object val = options.get("UserPrincipal.useShortname");
      // Any non-Boolean value is ignored and the flag stays null; that null is then passed to
      // setUseShortname on each principal this class creates.
      if (val != null && val instanceof Boolean) {
        _useShortname = (Boolean) val;
      }
      _name  = name;
      if (options.containsKey("defaultRealm")) {
        _defaultTarget = new GSSUPTarget((String)options.get("defaultRealm"));
      } else {
        _defaultTarget = new GSSUPTarget("BackCompat");
      }
    } catch (Exception e) {
      if (_observer != null && _observer._logger != null) {
        if (_observer._logger.isLoggingAllowed(VBLogLevel.DEBUG))
          _observer._logger.debug("Exception initializing GSSUPAuthenticationMechanism", e);
      }
      throw new InitializationException("Error initializing GSSUPAuthenticationMechanism "+e);
    }
  }

  public String getName() {
    return _name;
  }

  /**
   * Only the first UserPrincipal in the subject is exported. If the codec cannot encode the name,
   * an anonymous token is returned with a warning instead of failing.
   */
  public IdentityToken exportIdentity(Subject subject) throws NoCredentialsException {


    Iterator iter = subject.getPrincipals(UserPrincipal.class).iterator();
    if (iter.hasNext()) {
      org.omg.CSI.IdentityToken result = new org.omg.CSI.IdentityToken();
      UserPrincipal up = (UserPrincipal) iter.next();
      GSSNTExportedNameImpl exp = new GSSNTExportedNameImpl(GssOid.GSSUP, up.getEncoded());
      Any any = _orb.create_any();
      GSS_NT_ExportedNameHelper.insert(any, exp.getEncoded());
      try {
        result.principal_name(_codec.encode_value(any));
      } catch (InvalidTypeForEncoding e) {
        result.anonymous(true);
        if (_observer != null && _observer._logger != null) {
          if (_observer._logger.isLoggingAllowed(VBLogLevel.WARN))
            _observer._logger.warning(null,"Could not export identity, exporting anonymous",new Object[0],e);
        }
      }
      return result;
    }
    throw new NoCredentialsException("No principals were found in subject");
  }

  /**
   * Only principal-name tokens whose inner mechanism OID is GSSUP are accepted. A name without '@'
   * falls back to the configured default realm. Malformed scoped names make GSSNameFormUtil.decode
   * throw IllegalArgumentException, which is not turned into NoCredentialsException.
   */
  public void importIdentity(Subject subject, IdentityToken it) throws NoCredentialsException {
    if (it.discriminator() != ITTPrincipalName.value) {
      throw new NoCredentialsException("IdentityToken not a principal name");
    }
    try {
      Any any = _codec.decode_value(it.principal_name(), GSS_NT_ExportedNameHelper.type());
      GSSNTExportedNameImpl exp = new GSSNTExportedNameImpl( GSS_NT_ExportedNameHelper.extract(any));
      if (!exp.getMechOID().equals(GssOid.GSSUP.id()))
        throw new NoCredentialsException("IdentityToken not a GSSUP principal name");
      UserPrincipal p = GSSNameFormUtil.decode(exp.getName(), _defaultTarget);
      subject.getPrincipals().add(p);
      p.setUseShortname(_useShortname);
    } catch (java.io.IOException i) {
      throw new NoCredentialsException("Error decoding identity token");
    } catch (TypeMismatch e) {
      throw new NoCredentialsException("Error decoding identity token");
    } catch (FormatMismatch e) {
      throw new NoCredentialsException("Error decoding identity token");
    }

  }

  /**
   * Returns the first UserPrincipal in the subject, or null when there is none.
   */
  public java.security.Principal getPrincipal(Subject subject) {
    Iterator iter = subject.getPrincipals(UserPrincipal.class).iterator();
    if (iter.hasNext()) {
      return (UserPrincipal)iter.next();
    } else {
      return null;
    }
  }


  /**
   * Returns the first Privileges found among the public credentials, or null.
   */
  public Privileges getPrivileges(Subject subject) {
    Iterator iter = subject.getPublicCredentials(com.borland.security.spi.Privileges.class).iterator();
    if (iter.hasNext()) {
      return (Privileges) iter.next();
    } else {
      return null;
    }
  }


  /**
   * Removes every existing Privileges credential first, so the subject holds only the one given
   * here. DN attributes are then filled from the subject's principal only when the privileges
   * carry none.
   */
  public void setPrivileges(Privileges priv) {
    Subject subject = priv.getSubject();
    for (Iterator it = subject.getPublicCredentials().iterator(); it.hasNext();) {
      Object o = it.next();
      if (o instanceof Privileges) {
        it.remove();
      }
    }
    subject.getPublicCredentials().add(priv);
    if (priv.getDNAttributes() == null) {
      priv.setDNAttributes(((Principal)getPrincipal(subject)).getAsMap());
    }
  }


  /**
   * Acts only on the first PasswordCredential. If its target has an adapter in the target-info
   * map, the adapter deletes the identity. Otherwise every Privileges public credential is
   * destroyed and removed. A subject with no PasswordCredential is left unchanged.
   */
  public void deleteIdentity(Subject subject) {
    PasswordCredential c = null;
      String adapterName = null;
      for (Iterator it = getPrivateCredentials(subject,null).iterator(); it.hasNext() && c == null;) {
        Object cred = it.next();
        if (cred instanceof PasswordCredential) {
          c = (PasswordCredential) cred;
          Target target = c.target();
          TargetInfo ti = (TargetInfo)_target_info_map.get(target);
          if (ti != null && ti.adapter != null) {
            ti.adapter.deleteIdentity(subject);
          } else {
            Object priv = null;
            for (Iterator iter = subject.getPublicCredentials().iterator(); iter.hasNext();) {
              Object s = iter.next();
              if (s instanceof com.borland.security.spi.Privileges) {
                ((com.borland.security.spi.Privileges)s).destroy();
                iter.remove();
              }
            }
          }

        }
      }
  }


  /**
   * Builds a GSSUP InitialContextToken from the first PasswordCredential as username@targetName in
   * UTF-8 (both parts escaped, as GSSNameFormUtil decodes them), plus the password and encoded
   * target.
   */
  public byte[] createInitContext(Subject subject) throws NoCredentialsException {
    Set privset = getPrivateCredentials(subject,PasswordCredential.class);
    if (privset.isEmpty()) {
      throw new NoCredentialsException("No authentication credential found");
    }
    // Only the first credential in the set is used, even when the subject holds several.
    PasswordCredential cred = (PasswordCredential)privset.iterator().next();
    if (cred.isDestroyed()) {
      throw new NoCredentialsException("Credential destroyed");
    }
    try {
      // The cast requires the credential's target to be a TargetBase, because both its name and
      // its encoded form go into the token.
      TargetBase target = (TargetBase) cred.target();
      InitialContextToken it = new InitialContextToken(
        new StringBuffer().append(GSSNameFormUtil.escape(cred.username()))
        .append("@")
        .append(GSSNameFormUtil.escape(target.getName())).toString().getBytes("UTF-8"),
        cred.password(), target.getEncoded());

      Any any = _orb.create_any();
      InitialContextTokenHelper.insert(any, it);
      return _codec.encode_value(any);

    } catch (InvalidTypeForEncoding e) {
      throw new INTERNAL("Fail to create client_authn_token : " + e.toString());
    } catch (java.io.IOException e) {
      throw new INTERNAL("Fail to create client_authn_token : " + e.toString());
    }
  }


  /**
   * A target_name carrying the GSSUP OID becomes a GSSUPTarget built from the raw name bytes,
   * which that constructor unescapes. Any other OID gives a generic TargetBase. Decoding failures
   * surface as CORBA MARSHAL.
   */
  public Target processInitContext(Subject subject, byte[] initialContext) {
    try {
      Any values = _codec.decode_value(initialContext,InitialContextTokenHelper.type());
      InitialContextToken it = InitialContextTokenHelper.extract(values);
      GSSNTExportedNameImpl tgt = new GSSNTExportedNameImpl(it.target_name);
      TargetBase target = null;
      if (tgt.getMechOID().equals(GssOid.GSSUP.id())) {
        target = new GSSUPTarget(tgt.getName());
      } else {
        target = new TargetBase(tgt.getMechanismOID(),tgt.getName());
      }
      // Only the user part is kept: bob@realm yields bob. The credential's target comes from
      // target_name, not from the realm written in the user name.
      String[] name = GSSNameFormUtil.decode(it.username);
      PasswordCredential pc = new PasswordCredential(name[0], it.password, target);
      // Passing null gets the subject's live private-credential set, so this add actually reaches
      // the subject.
      getPrivateCredentials(subject,null).add(pc);
      return (Target)target;
    } catch (FormatMismatch e) {
      throw new MARSHAL("Could not read initial context token "+e.toString());
    } catch (TypeMismatch e) {
      throw new MARSHAL("Could not read initial context token "+e.toString());
    } catch (java.io.IOException e) {
      throw new MARSHAL("Could not read initial context token "+e.toString());
    }

  }

  /**
   * GSSUP sends no final or error context token, so these hooks return empty arrays or do nothing.
   */
  public byte[] createFinalContext(Subject subject) {
    return new byte[0];
  }

  public void processFinalContext(Subject subject, byte[] context) {
    return;
  }

  public byte[] createErrorContext(Subject subject, Throwable t) {
    return new byte[0];
  }

 /**
  * The order matters. deleteIdentity still needs the PasswordCredential to find the adapter, and
  * its target must be read before destroyPrivateCredentials removes it. Without a handler, the
  * method returns null without prompting. A YES/NO prompt that defaults to YES leads to
  * acquireCredentials only when YES is chosen. Callback failures and any other answer return null.
  */
 public Subject processErrorContext(Subject subject, byte[] context, CallbackHandler callbacks) {
    deleteIdentity(subject);           // drop the old identity first
   Target target =  (Target)((PasswordCredential)getPrivateCredentials(subject,PasswordCredential.class).iterator().next()).target();
    destroyPrivateCredentials(subject);
    if (callbacks == null) return null;
    Callback[] cb = new Callback[1];
    cb[0] = new ConfirmationCallback(_authenticationFailedPrompt.format(new Object[] { target.getName() }), ConfirmationCallback.ERROR, ConfirmationCallback.YES_NO_OPTION, ConfirmationCallback.YES);
    try {
      callbacks.handle(cb);
      if ( ((ConfirmationCallback) cb[0]).getSelectedIndex() == ConfirmationCallback.YES) {
        return acquireCredentials( (Target) target, callbacks);
      }
    } catch (javax.security.auth.callback.UnsupportedCallbackException e) {
      return null;
    } catch (java.io.IOException e) {
      return null;
    }
    return null;
  }

  /**
   * Destroys and removes only the first PasswordCredential. The return right after it.remove()
   * ends the loop there.
   */
  public void destroyPrivateCredentials(Subject subject) {
    for (Iterator it = getPrivateCredentials(subject,null).iterator(); it.hasNext();) {
      Object c = it.next();
      if (c instanceof PasswordCredential) {
        ((PasswordCredential)c).destroy();
        it.remove();
        return;
      }
    }
  }

  /**
   * Returns null when DataCollection yields no credential or anything is thrown. Otherwise it
   * builds a fresh subject holding a UserPrincipal for the credential's user and target, plus the
   * credential itself.
   */
  public Subject acquireCredentials(Target target, CallbackHandler callback) {
    try {
      PasswordCredential c= DataCollection.getCredentials((TargetBase) target, callback, null);
      if (c ==null) return null;
      Subject subject = new Subject();
      UserPrincipal p = new UserPrincipal(c.username(), c.target());
      subject.getPrincipals().add(p);
      p.setUseShortname(_useShortname);
      getPrivateCredentials(subject,null).add(c);
      return subject;
    } catch (Throwable t) {
      return null;
    }
  }

  public Subject acquireCredentials(String target, CallbackHandler callback) {
    return acquireCredentials( (Target) getTarget(target), callback);
  }


  /**
   * Requires a 0x or 0X prefix and an even length including the prefix. For example, 0x0A1b gives
   * length 6 and two bytes: '0','A' gives 0<<4|10 = 0x0A, and '1','b' gives 1<<4|11 = 0x1B.
   */
  private static byte[] fromHexString(String s) {
    // validate input
    String contents = s.trim();
    if (!contents.startsWith("0x") && !contents.startsWith("0X"))
      throw new IllegalArgumentException("Invalid hex string. Does not start with '0x' or '0X'");
    if (contents.length() % 2 != 0) {
      throw new IllegalArgumentException("Invalid target string (contains odd number of nibbles)");
    }
    byte[] result = new byte[ (contents.length() - 2) / 2];
    char[] data = contents.toCharArray();
    for (int i = 2, j = 0; i < data.length; i += 2) {
      result[j++] = (byte) (Character.digit(data[i], 16) << 4 | Character.digit(data[i+1], 16));
    }
    return result;
  }

  /**
   * A hex-prefixed string is read as an encoded exported name and mapped by its mechanism OID, as
   * in getTarget(byte[]). Any other string is a plain GSSUP realm name.
   */
  public Target getTarget(String target) {
    if (target.startsWith("0x") || target.startsWith("0X")) {
      try {
        GSSNTExportedNameImpl tgtname = new GSSNTExportedNameImpl(fromHexString(target));
        if (tgtname.getMechOID().equals(GssOid.GSSUP.id())) {
          return new GSSUPTarget(tgtname.getName());
        } else {
          return new TargetBase(tgtname.getMechanismOID(), tgtname.getName());
        }
      } catch (java.io.IOException e) {
          throw new IllegalArgumentException("Could not decode target string " + e.toString());
      }
    } else {
      return new GSSUPTarget(target);
    }
  }

  public String getOid() {
    return GssOid.GSSUP.id().toString();
  }

  public Target getTarget(String target, javax.security.auth.login.AppConfigurationEntry[] config) {
    TargetInfo info = (TargetInfo) _target_info_map.get(target);
    // The target's adapter decides only when it is a MechanismAdapter; otherwise the string
    // becomes a plain GSSUPTarget.
    if (info != null && info.adapter != null && info.adapter instanceof com.borland.security.spi.MechanismAdapter) {
      return ((MechanismAdapter)info.adapter).getTarget(target, config);
    } else {
      return new GSSUPTarget(target);
    }
  }

  public Target getTarget(byte[] target) {
    try {
        GSSNTExportedNameImpl tgtname = new GSSNTExportedNameImpl(target);
          if (tgtname.getMechOID().equals(GssOid.GSSUP.id())) {
        return new GSSUPTarget(tgtname.getName());
      } else {
        return new TargetBase(tgtname.getMechanismOID(), tgtname.getName());
      }
    } catch (java.io.IOException e) {
        throw new IllegalArgumentException("Could not decode target");
    }
  }

  /**
   * Runs the lookup inside doPrivileged, so the permission check uses this class's protection
   * domain. With a class, Subject returns a new filtered set, so changes to it do not reach the
   * subject. With null, it returns the subject's own set, which is why the adding and removing
   * callers pass null.
   */
  private Set getPrivateCredentials( final Subject subject, final Class clazz) {
    return (Set)AccessController.doPrivileged(
      new PrivilegedAction() {
      public Object run() {
        if (clazz != null) {
          return subject.getPrivateCredentials(clazz);
        } else {
          return subject.getPrivateCredentials();

        }
      }
    });
  }

}
