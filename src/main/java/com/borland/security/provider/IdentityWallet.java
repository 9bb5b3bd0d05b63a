/*
 * Holds a user name, its own copy of a password and a realm, and populateSubject adds a
 * PasswordCredential built from them to the Subject's private credentials. destroy blanks the held
 * password and nulls it, and isDestroyed checks for that null.
 */
package com.borland.security.provider;

import com.borland.security.Wallet;
import com.borland.security.util.KeyUtil;

import java.util.Arrays;

import javax.security.auth.Subject;

/**
 * A user name and password for a realm: it puts their PasswordCredential into a Subject.
 */
public class IdentityWallet implements Wallet
{
  private String _user;
  private char[] _password;
  private String _realm;

  public IdentityWallet(String user, char[] password, String realm)
  {
    _user = user;
    // The caller's array is cloned, so destroy blanks only this wallet's copy.
    _password = password.clone();
    _realm = realm;
  }

  public String getTarget()
  {
    return _realm;
  }

  public void populateSubject(Subject subject)
  {
    subject.getPrivateCredentials().add(new PasswordCredential(_user, KeyUtil.convertPass(_password),
                                                               new GSSUPTarget(_realm)));
  }

  public void destroy()
  {
    Arrays.fill(_password, ' ');
    _password = null;
  }

  public boolean isDestroyed()
  {
    return _password == null;
  }
}
