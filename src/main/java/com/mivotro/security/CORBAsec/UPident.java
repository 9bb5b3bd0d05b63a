package com.mivotro.security.CORBAsec;

/**
 * A user-password identity: the user's name and password, and the user's primary groups.
 */
public class UPident
{
  /**
   * The arrays are kept as given, not copied, so a caller that clears its arrays clears this
   * identity.
   */
  public char[] username;
  public char[] password;
  public String[] primaryGroups;

  public UPident(char[] username, char[] password, String[] primaryGroups)
  {
    this.username = username;
    this.password = password;
    this.primaryGroups = primaryGroups;
  }
}
