package com.borland.security.provider.authn;

import com.borland.security.provider.PasswordCredential;

import java.security.Principal;
import java.util.HashSet;

import javax.security.auth.login.LoginException;

import org.jvnet.libpam.PAM;
import org.jvnet.libpam.PAMException;
import org.jvnet.libpam.UnixUser;

/**
 * Checks the password of an account of this host through PAM and gives the account's groups.
 * Option <code>service</code>: the PAM service, <code>login</code> by default.
 */
public class HostLoginModule extends RootLoginModule
{
  protected Principal moduleLogin(PasswordCredential pwc) throws LoginException
  {
    // PAM needs a password, so other credentials are refused.
    if (pwc == null)
      throw new LoginException("Only supports U/P based authentication");
    String service = (String) _options.get("service");
    PAM pam = null;
    try {
      pam = new PAM(service == null ? "login" : service);
      // toCharArray turns the stored UTF-8 bytes back into the text PAM checks.
      UnixUser user = pam.authenticate(pwc.username(), new String(pwc.toCharArray()));
      setGroups(new HashSet(user.getGroups()));
      return createUserPrincipal(pwc);
    } catch (PAMException e) {
      if (_debug)
        e.printStackTrace();
      // A wrong password or an unknown account returns null and does not throw; the trace is
      // printed only when debugging.
      return null;
    } finally {
      // The PAM handle is released on success and on failure alike.
      if (pam != null)
        pam.dispose();
    }
  }
}
