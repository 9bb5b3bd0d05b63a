/*
 * Answers the configMigrator's prompts for the test by matching prompt text: a name prompt
 * starting with "Enter role@domain" gets Teller@bank, and password prompts mentioning bob@Bank or
 * vault get fixed passwords. Any other callback is left unanswered and no error is thrown.
 */
package com.borland.security.tools;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;

/** The configMigrator's prompts answered as its -cbh handler. */
public class MigratorAnswers implements CallbackHandler {
  public void handle(Callback[] callbacks) {
    for (Callback cb : callbacks) {
      // The checks run in order, so a password prompt containing both bob@Bank and vault would get
      // b0b.
      if (cb instanceof NameCallback && ((NameCallback) cb).getPrompt().startsWith("Enter role@domain"))
        ((NameCallback) cb).setName("Teller@bank");
      else if (cb instanceof PasswordCallback && ((PasswordCallback) cb).getPrompt().contains("bob@Bank"))
        ((PasswordCallback) cb).setPassword("b0b".toCharArray());
      else if (cb instanceof PasswordCallback && ((PasswordCallback) cb).getPrompt().contains("vault"))
        ((PasswordCallback) cb).setPassword("vpass".toCharArray());
    }
  }
}
