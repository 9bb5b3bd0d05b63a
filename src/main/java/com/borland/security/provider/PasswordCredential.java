/*
 * Carries a user name, password bytes and a GSSUP target. password() hands out copies of the
 * bytes, toCharArray decodes them as UTF-8, and destroy zeroes the bytes in place and drops the
 * user name.
 */
package com.borland.security.provider;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import javax.security.auth.Destroyable;

/**
 * A user name and password (UTF-8 bytes) for a GSSUP realm.
 */
public class PasswordCredential implements Destroyable
{
  private String _username;
  private byte[] _password;
  private GSSUPTarget _target;
  private boolean _destroyed = false;

  /**
   * A target of another mechanism is taken by its name as a GSSUP realm.
   */
  public PasswordCredential(String username, byte[] password, TargetBase target)
  {
    _username = username;
    _password = password.clone();
    // A null target stays null, and any non-GSSUP target is rebuilt as a GSSUPTarget from its
    // name, so target() returns either null or a GSSUPTarget.
    _target = (target == null || target instanceof GSSUPTarget) ? (GSSUPTarget) target
      : new GSSUPTarget(target.getName());
  }

  public String username()
  {
    return _username;
  }

  public byte[] password()
  {
    return _password.clone();
  }

  public char[] toCharArray()
  {
    // Charset.decode replaces malformed UTF-8 sequences instead of failing, so bytes that are not
    // valid UTF-8 still yield characters.
    CharBuffer chars = StandardCharsets.UTF_8.decode(ByteBuffer.wrap(_password));
    char[] result = new char[chars.remaining()];
    chars.get(result);
    return result;
  }

  public GSSUPTarget target()
  {
    return _target;
  }

  public void destroy()
  {
    Arrays.fill(_password, (byte) 0);
    _username = null;
    _destroyed = true;
  }

  public boolean isDestroyed()
  {
    return _destroyed;
  }

  public String toString()
  {
    return "PasswordCredential for " + _username + (_target == null ? "" : "@" + _target.getName());
  }
}
