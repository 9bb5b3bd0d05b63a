package com.mivotro.security.passwordbe;

import com.borland.security.core.VaultGenerator;
import com.borland.security.tools.UserdbAdmin;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/**
 * Copies the users of a password database file into the JDBC user and group tables.
 * <p>
 * The file is UTF-8 text encrypted with its password by VaultGenerator. Each line holds a user:
 * <code>&lt;user&gt; &lt;password&gt; &lt;group&gt;*</code>, separated by blanks; blank lines
 * and lines starting with <code>#</code> are skipped.
 */
public class MigrateFiledbRDB
{
  public MigrateFiledbRDB(Connection con, String pdbFile, String pdbPass) throws Exception
  {
    UserdbAdmin admin = new UserdbAdmin(con);
    // Groups are the tokens after the password; none gives an empty set, and a repeated group
    // counts once.
    for (String[] user : read(pdbFile, pdbPass))
      admin.adduser(user[0], user[1], new HashSet(Arrays.asList(user).subList(2, user.length)));
  }

  /**
   * The users of a password database file, each as name, password and groups.
   */
  public static List<String[]> read(String pdbFile, String pdbPass) throws Exception
  {
    ByteArrayOutputStream plain = new ByteArrayOutputStream();
    try (InputStream in = new FileInputStream(pdbFile)) {
      // The constructor writes the decrypted text to plain. The password is passed as UTF-8 bytes.
      new VaultGenerator(in, pdbPass.getBytes(StandardCharsets.UTF_8), plain);
    }
    List<String[]> users = new ArrayList<String[]>();
    // trim also drops the carriage return of CRLF lines. Tokens split on any whitespace, so a
    // password cannot hold a blank.
    for (String line : plain.toString(StandardCharsets.UTF_8).split("\n")) {
      line = line.trim();
      if (line.length() == 0 || line.startsWith("#"))
        continue;
      String[] user = line.split("\\s+");
      // The whole file is read before any user is added, so one bad line adds no users at all.
      if (user.length < 2)
        throw new java.io.IOException("No password for user " + user[0] + " in " + pdbFile);
      users.add(user);
    }
    return users;
  }
}
