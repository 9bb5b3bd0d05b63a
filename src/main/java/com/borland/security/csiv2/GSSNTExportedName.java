/*
 * Value type giving a GSS exported name's mechanism OID, name bytes and full encoding.
 */
package com.borland.security.csiv2;

import org.omg.CORBA.portable.ValueBase;

public interface GSSNTExportedName extends ValueBase {


  public byte[] getMechanismOID();

  public byte[] getName();

  public byte[] getEncoded();
}
