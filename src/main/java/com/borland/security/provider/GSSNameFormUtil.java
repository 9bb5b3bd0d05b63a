/*
 * Escapes and parses scoped GSSUP user names of the form user@target, where a backslash protects a
 * literal backslash or '@'. unescape inverts escape for any string that escape produced. The two
 * decode methods split UTF-8 bytes at the first unescaped '@'; one builds a UserPrincipal and the
 * other a two-element string array. main runs a console round-trip check of both paths.
 */
package com.borland.security.provider;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class GSSNameFormUtil {

  public GSSNameFormUtil() {
  }

  public static String escape( String username) {
    StringBuffer result =  new StringBuffer();
    char[] cname = username.toCharArray();
    for (int i = 0; i < cname.length ; i++) 
      switch (cname[i]) {
    case '\\':
      result.append("\\\\"); break;
    case '@':
      result.append("\\@"); break;
    default:
      result.append(cname[i]);
    }
    return result.toString();
  }

  public static String unescape( String username) {
    StringBuffer result =  new StringBuffer();
    char[] cname = username.toCharArray();
    for (int i = 0; i < cname.length; i++) 
      switch (cname[i]) {
    case '\\':
      result.append(cname[++i]); break;
    default:
      result.append(cname[i]);
    }
    return result.toString();
  }

  /**
   * Splits a UTF-8 scoped name at the first unescaped '@'; "bob@realm" gives user "bob" with a new
   * target "realm", and "bob" keeps the given target. A second unescaped '@' or a trailing
   * backslash throws IllegalArgumentException. Returns null only if UTF-8 is unsupported.
   */
  static public UserPrincipal decode(byte[] encoded, GSSUPTarget target) {
    try {
      char[] cname = new String(encoded, "UTF-8").toCharArray();
      String user = null;
      StringBuffer sb = new StringBuffer();
      for (int i = 0; i < cname.length; i++) {
        switch (cname[i]) {
        case '\\':
          if (i == cname.length - 1) throw new IllegalArgumentException("Invalid scoped user name, trailing \\");
          sb.append(cname[++i]); break;
        case '@':
          // Only the first unescaped '@' splits the name: the text before it becomes the user, and
          // the buffer restarts to collect the target part.
          if (user == null) {
            user = sb.toString();
            sb = new StringBuffer();
          } else throw new IllegalArgumentException("Invalid scoped user name, too many @s");
          break;
        default:
          sb.append(cname[i]);
        }
      }
      // With no '@', the whole text is the user and the caller's target is kept. Otherwise the
      // remainder becomes the target name, which is empty for input like bob@.
      if (user == null) {
        user = sb.toString();
      } else {
        target = new GSSUPTarget(sb.toString());
      }
      return new UserPrincipal(user, target);
    } catch (UnsupportedEncodingException e) {}
    return null;
  }

  public static String[] decode( byte[] encoded) {
    String[] result = new String[2];
    try {
      char[] cname = new String(encoded, "UTF-8").toCharArray();
      StringBuffer  sb = new StringBuffer();
      for (int i = 0; i < cname.length; i++) {
        switch (cname[i]) {
        case '\\':
          if (i == cname.length - 1) throw new IllegalArgumentException("Invalid scoped user name, trailing \\");
          sb.append(cname[++i]); break;
        case '@':
          if (result[0] == null) {
            result[0] = sb.toString();
            sb = new StringBuffer();
          } else throw new IllegalArgumentException("Invalid scoped user name, too many @s");
          break;
        default:
          sb.append(cname[i]);
        }
      }
      if (result[0] == null) {
        result[0] = sb.toString();
      } else {
        result[1] = sb.toString();
      }
    } catch (UnsupportedEncodingException e) {}
    return result;
  }


  /**
   * The first loop checks that unescape(escape(s)) equals s. The second checks that decoding a
   * principal's encoded bytes, with a 'default' fallback target, reproduces the principal's name.
   */
  static public void main( String[] args) {
    List cases = new ArrayList();
    cases.add("this@test");
    cases.add("this\\test");
    cases.add("this\\t@e\\@st");

    System.out.println("Testing escape and unescape");

    for (Iterator it = cases.iterator(); it.hasNext();) {
      String s = (String) it.next();
      System.out.println("Case: " + s);
      System.out.println("escaped: " + escape(s));
      System.out.println("unescaped: " + unescape(escape(s)));
      System.out.println("Test " + (unescape(escape(s)).equals(s)? "passed" : "failed"));
    }

    for (Iterator it = cases.iterator(); it.hasNext();) {
      String s = (String) it.next();
      System.out.println("Case: " + s);
      UserPrincipal up = new UserPrincipal(s, new GSSUPTarget(s));
      System.out.println("Original principal = " + up.getName());
      UserPrincipal tmp = decode(up.getEncoded(), new GSSUPTarget("default"));
      System.out.println("Decoded principal = " + tmp.getName());
      System.out.println("Test " + (tmp.getName().equals(up.getName())? "passed" : "failed"));
    }
  }
}
