/*
 * Parses a JAAS login file into an ordered map from application name to its login-module entries,
 * which the lookup, add, remove and write methods share. The constructor tokenizes with
 * StreamTokenizer, and word, expect and flag check each token, throwing an IOException that names
 * the file and line on any mismatch. write prints the map back in the same syntax, quoting every
 * option value.
 */
package com.borland.security.provider.authn;

import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.StreamTokenizer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.security.auth.login.AppConfigurationEntry;
import javax.security.auth.login.AppConfigurationEntry.LoginModuleControlFlag;

/**
 * A JAAS login file that can be read, edited and written back:
 * <pre>
 * Name {
 *   login.module.Class required key="value" key=value;
 * };
 * </pre>
 * with <code>//</code> and <code>/* *&#47;</code> comments.
 */
public class Configuration extends javax.security.auth.login.Configuration
{
  /**
   * Insertion order is kept, so write repeats the order that was read. A repeated name replaces
   * the earlier entries but keeps its first position.
   */
  private final Map _entries = new LinkedHashMap();

  public Configuration(String file) throws IOException
  {
    try (Reader in = new FileReader(file)) {
      StreamTokenizer st = new StreamTokenizer(in);
      // resetSyntax removes number parsing, so digits are word characters and '{', '}', '=' and
      // ';' come back as single-character tokens.
      st.resetSyntax();
      st.wordChars('a', 'z');
      st.wordChars('A', 'Z');
      st.wordChars('0', '9');
      st.wordChars('.', '.');
      st.wordChars('_', '_');
      st.wordChars('$', '$');
      st.wordChars('-', '-');
      st.wordChars('#', '#');
      // Every character up to and including the space is whitespace, which covers tabs and line
      // breaks.
      st.whitespaceChars(0, ' ');
      st.quoteChar('"');
      st.slashSlashComments(true);
      st.slashStarComments(true);
      while (st.nextToken() != StreamTokenizer.TT_EOF) {
        String name = word(st, file);
        expect(st, '{', file);
        List modules = new ArrayList();
        // An empty body such as Name { }; gives an empty array. End of file here fails in word,
        // because TT_EOF is neither a word nor a quote.
        while (st.nextToken() != '}') {
          String module = word(st, file);
          st.nextToken();
          LoginModuleControlFlag flag = flag(word(st, file), st, file);
          Map options = new LinkedHashMap();
          // Options run until ';'. Each value may be a bare word or a quoted string, and both are
          // read from sval, for example debug=true or file="a b".
          while (st.nextToken() != ';') {
            String key = word(st, file);
            expect(st, '=', file);
            st.nextToken();
            options.put(key, word(st, file));
          }
          modules.add(new AppConfigurationEntry(module, flag, options));
        }
        expect(st, ';', file);
        _entries.put(name, modules.toArray(new AppConfigurationEntry[0]));
      }
    }
  }

  private static String word(StreamTokenizer st, String file) throws IOException
  {
    if (st.ttype != StreamTokenizer.TT_WORD && st.ttype != '"')
      throw new IOException(file + ":" + st.lineno() + ": unexpected " + st);
    return st.sval;
  }

  private static void expect(StreamTokenizer st, char c, String file) throws IOException
  {
    if (st.nextToken() != c)
      throw new IOException(file + ":" + st.lineno() + ": expected " + c);
  }

  private static LoginModuleControlFlag flag(String flag, StreamTokenizer st, String file) throws IOException
  {
    if (flag.equalsIgnoreCase("required"))
      return LoginModuleControlFlag.REQUIRED;
    if (flag.equalsIgnoreCase("requisite"))
      return LoginModuleControlFlag.REQUISITE;
    if (flag.equalsIgnoreCase("sufficient"))
      return LoginModuleControlFlag.SUFFICIENT;
    if (flag.equalsIgnoreCase("optional"))
      return LoginModuleControlFlag.OPTIONAL;
    throw new IOException(file + ":" + st.lineno() + ": unknown control flag " + flag);
  }

  public AppConfigurationEntry[] getAppConfigurationEntry(String name)
  {
    return (AppConfigurationEntry[]) _entries.get(name);
  }

  public void removeAppConfiguration(String name)
  {
    _entries.remove(name);
  }

  public void addAppConfiguration(String name, AppConfigurationEntry[] entries)
  {
    _entries.put(name, entries);
  }

  public Set getAllAppNames()
  {
    return _entries.keySet();
  }

  public void write(PrintWriter out)
  {
    for (Iterator i = _entries.entrySet().iterator(); i.hasNext();) {
      Map.Entry e = (Map.Entry) i.next();
      out.println(e.getKey() + " {");
      AppConfigurationEntry[] modules = (AppConfigurationEntry[]) e.getValue();
      for (int m = 0; m < modules.length; m++) {
        String flag = modules[m].getControlFlag().toString();
        // The flag's toString ends with its keyword after the last space, so the last word gives
        // back a token that flag() accepts, such as required.
        out.print("  " + modules[m].getLoginModuleName() + " " + flag.substring(flag.lastIndexOf(' ') + 1));
        for (Iterator o = modules[m].getOptions().entrySet().iterator(); o.hasNext();) {
          Map.Entry option = (Map.Entry) o.next();
          // Backslashes and quotes are escaped here, and StreamTokenizer decodes those escapes
          // inside quotes on reading, so the value reads back unchanged.
          String value = String.valueOf(option.getValue()).replace("\\", "\\\\").replace("\"", "\\\"");
          out.print("\n    " + option.getKey() + "=\"" + value + "\"");
        }
        out.println(";");
      }
      out.println("};");
      out.println();
    }
    out.flush();
  }
}
