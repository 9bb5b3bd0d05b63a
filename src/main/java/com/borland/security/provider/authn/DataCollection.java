/*
 * Builds JAAS callbacks with prompts from the BSSResource bundle and passes them to a
 * CallbackHandler in a single handle call. getCredentials turns the answers into a
 * PasswordCredential for a target, and getPassword returns the raw password characters.
 */
package com.borland.security.provider.authn;

import com.borland.security.provider.PasswordCredential;
import com.borland.security.provider.TargetBase;

import com.borland.security.util.KeyUtil;

import java.io.IOException;
import java.util.ResourceBundle;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.TextOutputCallback;
import javax.security.auth.callback.UnsupportedCallbackException;

/**
 * Gathers credentials through a callback handler, with the prompts of the security service's
 * resources.
 */
public class DataCollection
{
  public static ResourceBundle getResources()
  {
    return ResourceBundle.getBundle("com.borland.security.resource.BSSResource");
  }

  /**
   * Asks for a user name and password for the target.
   *
   * @param defaultName the name offered by default, or null
   */
  public static PasswordCredential getCredentials(TargetBase target, CallbackHandler handler,
                                                  String defaultName)
    throws IOException, UnsupportedCallbackException
  {
    ResourceBundle res = getResources();
    // The default is only offered to the handler, and getName returns only a name the handler
    // actually set.
    NameCallback name = defaultName == null ? new NameCallback(res.getString("USERNAME_PROMPT"))
      : new NameCallback(res.getString("USERNAME_PROMPT"), defaultName);
    PasswordCallback password = new PasswordCallback(res.getString("PASSWORD_PROMPT"), false);
    // The banner is the USER_PASSWORD_FOR_REALM text followed directly by the target name, with no
    // separator added.
    handler.handle(new Callback[] {
      new TextOutputCallback(TextOutputCallback.INFORMATION,
                             res.getString("USER_PASSWORD_FOR_REALM") + target.getName()),
      name, password});
    // A handler that leaves either answer unset ends the request with an IOException instead of
    // producing an empty credential.
    if (name.getName() == null || password.getPassword() == null)
      throw new IOException("No user name or password given");
    byte[] pwd = KeyUtil.convertPass(password.getPassword());
    // The bytes are converted before clearPassword wipes the callback's copy, and
    // PasswordCredential then clones pwd again.
    password.clearPassword();
    return new PasswordCredential(name.getName(), pwd, target);
  }

  /**
   * Asks for a password.
   */
  public static char[] getPassword(String prompt, CallbackHandler handler, boolean echoOn)
    throws IOException, UnsupportedCallbackException
  {
    PasswordCallback password = new PasswordCallback(prompt, echoOn);
    handler.handle(new Callback[] {password});
    return password.getPassword();
  }
}
