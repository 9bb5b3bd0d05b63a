/*
 * Runs GssOid.main with System.out redirected to a buffer and checks that the printed lines
 * include the expected DER encodings for GSSUP and KRB5.
 */
package com.borland.security.csiv2;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

class GssOidTest {
  @Test
  void mainPrintsDerOfMechanisms() throws Exception {
    PrintStream old = System.out;
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    System.setOut(new PrintStream(out, true));
    try {
      GssOid.main(new String[0]);
    } finally {
      // Restored in finally so later tests print normally even when main throws.
      System.setOut(old);
    }
    assertTrue(out.toString().contains("GSSUP = 06 06 67 81 02 01 01 01"), out.toString());
    assertTrue(out.toString().contains("KRB5 = 06 09 2A 86 48 86 F7 12 01 02 02"), out.toString());
  }
}
