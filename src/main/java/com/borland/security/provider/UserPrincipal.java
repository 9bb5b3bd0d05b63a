package com.borland.security.provider;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * A user of a GSSUP realm. Its name is <code>user@realm</code>, or the bare user name when short
 * names are asked for; its attributes are <code>cn</code> (the user) and <code>realm</code>.
 */
public class UserPrincipal implements Principal, java.io.Serializable
{
  private String _user;
  private GSSUPTarget _target;
  /**
   * A Boolean so that null can mean not configured.
   */
  private Boolean _useShortname;

  public UserPrincipal(String user, GSSUPTarget target)
  {
    _user = user;
    _target = target;
  }

  public String getUserName()
  {
    return _user;
  }

  /**
   * True gives the bare user name; false or null (not configured) the scoped name.
   */
  public void setUseShortname(Boolean useShortname)
  {
    _useShortname = useShortname;
  }

  public String getName()
  {
    // Without a target the bare user name is the only name there is.
    if (_target == null || Boolean.TRUE.equals(_useShortname))
      return _user;
    return _user + "@" + _target.getName();
  }

  public Map getAsMap()
  {
    Map map = new HashMap();
    map.put("cn", _user);
    if (_target != null)
      map.put("realm", _target.getName());
    return map;
  }

  /**
   * The escaped scoped name in UTF-8, as GSSNameFormUtil decodes it.
   */
  public byte[] getEncoded()
  {
    // The user and the realm are escaped separately before the @ is added.
    String name = GSSNameFormUtil.escape(_user);
    if (_target != null)
      name += "@" + GSSNameFormUtil.escape(_target.getName());
    return name.getBytes(StandardCharsets.UTF_8);
  }

  public boolean equals(Object obj)
  {
    // Comparing classes keeps a subclass from ever equalling a UserPrincipal.
    if (obj == null || obj.getClass() != getClass())
      return false;
    UserPrincipal up = (UserPrincipal) obj;
    // _useShortname is not compared, so two principals that print differently can still be equal;
    // _user must not be null.
    return _user.equals(up._user) && (_target == null ? up._target == null : _target.equals(up._target));
  }

  public int hashCode()
  {
    // Uses the same fields as equals.
    return _user.hashCode() + (_target == null ? 0 : _target.hashCode());
  }

  public String toString()
  {
    return getName();
  }
}
