package com.borland.security.csiv2;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.borland.security.util.DerInputStream;
import com.borland.security.util.ObjectIdentifier;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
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
      System.setOut(old);
    }
    assertTrue(out.toString().contains("GSSUP = 06 06 67 81 02 01 01 01"), out.toString());
    assertTrue(out.toString().contains("KRB5 = 06 09 2A 86 48 86 F7 12 01 02 02"), out.toString());
  }

  @Test
  void derDecodesToCanonicalOidAndRefusesOtherData() throws Exception {
    ObjectIdentifier oid = new DerInputStream(GssOid.KRB5.getEncoded()).getOID();
    assertSame(GssOid.KRB5, GssOid.getCanonical(oid));
    assertEquals("1.2.840.113554.1.2.2", oid.toString());
    assertEquals(GssOid.GSSUP.id(), new DerInputStream(ObjectIdentifier.oidtobytes("2.23.130.1.1.1")).getOID());
    assertNull(GssOid.getCanonical(new ObjectIdentifier(new int[] {1, 2, 3})));
    assertThrows(IOException.class, () -> new DerInputStream(new byte[] {4, 2, 1, 1}).getOID());
    assertThrows(IOException.class, () -> new DerInputStream(new byte[0]).getOID());
  }
}
