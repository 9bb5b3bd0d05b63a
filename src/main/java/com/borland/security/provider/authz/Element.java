/*
 * Base for role-map entries: each can carry comment text that write prints, toString renders
 * through write into a string, and subclasses implement finish to validate a completed entry.
 */
package com.borland.security.provider.authz;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;

public abstract class Element
{
  /**
   * Completes this element.
   *
   * @throws IllegalRuleException if the element is not valid.
   */
  abstract void finish() throws IllegalRuleException ;


  public String _comment;


public void write(PrintWriter output)  throws IOException
 {
   if (_comment != null)
     { output.print(_comment); }
 }

 public String toString()
 {
    StringWriter asString = new StringWriter();
    try { write(new PrintWriter(asString)); }
    catch (IOException never_happens) { }
    return asString.toString();
 }

}
