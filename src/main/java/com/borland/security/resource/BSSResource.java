/*
 * Supplies the security service's prompt and message strings as a ListResourceBundle keyed by
 * name; two entries hold a {0} placeholder that the caller fills in, an alias name and an
 * authentication target.
 */
package com.borland.security.resource;

import java.util.ListResourceBundle;

/**
 *
 * Resources for the security service
 *
 */
public class BSSResource extends ListResourceBundle {
  public Object[][] getContents()
  {
    return contents;
  }

  /**
   * Each row pairs a lookup key with its text, so renaming a key breaks every lookup that still
   * uses the old name.
   */
  static final Object[][] contents =
  {

    { "REALM_CHOICE_PROMPT",   "Choose realm for authentication :" }
    ,{ "KEYSTORE_PROMPT",     "Enter KeyStore file :" }
    ,{ "KEYSTORE_PASSWORD_PROMPT", "Enter KeyStore password :" }
    ,{ "SELECT_ALIAS",      "Select an Alias :" }
    ,{ "ALIAS_PASSWORD_PROMPT", "Enter password of alias {0} :" }
    ,{ "USERNAME_PROMPT",      "Username :" }
    ,{ "PASSWORD_PROMPT",   "Password :" }
    ,{ "USER_PASSWORD_FOR_REALM",   "Enter Username/Password for Realm " }
    ,{ "callbacks.authenticationFailedPrompt", "Authentication to {0} failed. Try again" }

  };
}
