/*
 * Checks that MagicPadHelper.read rejects an over-long pad from a CDR stream and that ATS structs
 * compare by value.
 */
package com.borland.security.provider.ATS;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;
import org.omg.CORBA.MARSHAL;
import org.omg.CORBA.portable.OutputStream;

/** The ATS types: read from a peer's stream, and compared. */
class ATSTypesTest {
  @Test
  void magicPadKeepsItsBound() {
    OutputStream out = new org.jacorb.orb.CDROutputStream();
    // A length of 7 followed by seven octets is refused with MARSHAL rather than read.
    out.write_long(7);
    out.write_octet_array(new byte[7], 0, 7);
    assertThrows(MARSHAL.class, () -> MagicPadHelper.read(out.create_input_stream()));
  }

  @Test
  void structsWithoutArraysCompare() {
    // Two default Assertions are equal, but one built with an empty string and an empty array
    // differs from the default.
    assertEquals(new Assertion(), new Assertion());
    assertNotEquals(new Assertion(), new Assertion("", new String[0]));
    assertEquals(new PrivilegeAttributes(), new PrivilegeAttributes());
  }
}
