/*
 * Stand-in for the host ORB's string utility: split appends the non-empty tokens of a line,
 * separated by any of the delimiter characters, to a list.
 */
package com.mivotro.vbroker.util;

import java.util.List;
import java.util.StringTokenizer;

public class StringFunctions {
  public static void split(List out, String line, String delim) {
    StringTokenizer st = new StringTokenizer(line, delim);
    while (st.hasMoreTokens())
      out.add(st.nextToken());
  }
}
