package com.mivotro.security.passwordbe;

import com.mivotro.security.CORBAsec.IdentityHolder;

/**
 * The operations of the password back end: its users and groups, and the check of a user's
 * password, which fills in the user's primary groups.
 */
public interface PasswordBackEndOperations
{
  String[] getUsers(String group);

  String[] getAllGroups();

  String[] getAllUsers();

  boolean isUserInGroup(String user, String group);

  /**
   * The holder lets the back end return the identity with its groups filled in.
   */
  boolean authenticate(IdentityHolder withIdent);
}
