/*
 * Implements LoginModule with empty behaviour: initialize ignores its arguments, and login,
 * commit, abort and logout all return true, so this module never fails a login.
 */
package com.borland.security.spi;

import java.util.Map;

import javax.security.auth.Subject;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.spi.LoginModule;

// Dummy implementation of LoginModule
public class MechanismConfigurator implements LoginModule {

    public void initialize(Subject subject, CallbackHandler callbackhandler, Map map, Map map1) { }

    public boolean login() { return true; }

    public boolean logout() { return true; }

    public boolean commit() { return true; }

    public boolean abort() { return true; }


}
