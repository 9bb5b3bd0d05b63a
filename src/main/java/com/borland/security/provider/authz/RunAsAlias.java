/*
 * Holds the run-as identity a role names and writes it as a RUNAS line; finish has nothing to
 * check.
 */
package com.borland.security.provider.authz;

import java.io.IOException;
import java.io.PrintWriter;

// <run-as>
public class RunAsAlias extends Element {
    public String _alias;

    public RunAsAlias(String alias) {
        _alias = alias;
    }

    void finish() throws IllegalRuleException {
    }

    public void write(PrintWriter writer) throws IOException {
	super.write(writer);
	writer.println("  RUNAS = " + _alias);
    }
}
