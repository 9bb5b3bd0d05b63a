package com.borland.security.csiv2;

import com.borland.security.util.DerInputStream;
import com.borland.security.util.DerOutputStream;
import com.borland.security.util.ObjectIdentifier;

import java.io.IOException;

import org.omg.CORBA.INTERNAL;

/**
 * Represents a value for the GSS_NT_ExportedName Name Type.  It is encoded
 * as a TokenID, the mechanism type, and the length-prefixed name bytes.
 */
public class GSSNTExportedNameImpl implements GSSNTExportedName {

  /**
   * Every encoding starts with these two token id bytes.
   */
  private static final byte[] _TOK_ID = {
      0x04,
      0x01};
  private ObjectIdentifier _oid;
  private byte[] _name;

  public GSSNTExportedNameImpl(ObjectIdentifier mech, byte[] name) {
    _oid = mech;
    _name = name;
  }

  public GSSNTExportedNameImpl(GssOid mech, byte[] name) {
    _oid = mech.id();
    _name = name;
  }


  /**
   * Creates a GSSNTExportedNameImpl from the encoded bytes of a
   * GSS_NT_EXPORTED_NAME.
   */
  public GSSNTExportedNameImpl(byte[] data) throws IOException {
    int i;
    int len = 0;
    if (data == null || data.length == 0) {
      throw new IOException("No input");
    }
    // Four bytes cover the token id and the OID length.
    if (data.length < 4) {
      throw new IOException("Truncated GSS_NT_EXPORTED_NAME");
    }
    if (data[0] != _TOK_ID[0] || data[1] != _TOK_ID[1]) {
      throw new IOException(
          "Not a GSS_NT_EXPORTED_NAME: Invalid token{[" + data[0] +
          "][" + data[1] + "]");
    }
    i = 2; //Token ID

    //get mech Type
    for (int k = 0; k < 2; k++)
      len = (len << 8) | (data[i++] & 0xff);
    if (len > data.length - i) {
      throw new IOException("Truncated GSS_NT_EXPORTED_NAME");
    }
    byte[] tmpData = new byte[len];
    System.arraycopy(data, i, tmpData, 0, len);
    i += len;

    _oid = new DerInputStream(tmpData).getOID();
    if (data.length - i < 4) {
      throw new IOException("Truncated GSS_NT_EXPORTED_NAME");
    }
    len = 0;
    for (int k = 0; k < 4; k++)
      len = (len << 8) | (data[i++] & 0xff);
    // A 4-byte length with the top bit set reads as negative, so it is rejected here.
    if (len < 0 || len > data.length - i) {
      throw new IOException("Truncated GSS_NT_EXPORTED_NAME");
    }
    _name = new byte[len];
    System.arraycopy(data, i, _name, 0, _name.length);

  }


  /**
   * Return the DER encoding of the mechanism used for this name.
   * @return encoding of the mechanism OID
   */
  public byte[] getMechanismOID() {
    try {
      DerOutputStream dos = new DerOutputStream();
      dos.putOID(_oid);
      return dos.toByteArray();
    }
    catch (IOException ioe) {
      throw new INTERNAL();
    }
  }

  public ObjectIdentifier getMechOID() {
    return _oid;
  }


  /**
   * Return a byte encoding of the data associated with this
   * name.
   */
  public byte[] getName() {
    return _name;
  }

  public String[] _truncatable_ids() {
    return new String[] {
        "IDL:borland.com/csiv2/GSSNTExportedName:1.0"};
  }


  // Returns the GSSNTExport encoded form
  public byte[] getEncoded() {

    byte[] mech = getMechanismOID();

    byte[] ret = new byte[_TOK_ID.length + 2 + 4 + mech.length + _name.length];

    int i = 0;

    ret[i] = _TOK_ID[0];
    i++;
    ret[i] = _TOK_ID[1];
    i++;

    int len = mech.length;
    ret[i++] = (byte) (len >> 8);
    ret[i++] = (byte) (len >> 0);
    System.arraycopy(mech, 0, ret, i, mech.length);
    i += mech.length;


    len = _name.length;
    ret[i++] = (byte) (len >> 24);
    ret[i++] = (byte) (len >> 16);
    ret[i++] = (byte) (len >> 8);
    ret[i++] = (byte) (len >> 0);
    System.arraycopy(_name, 0, ret, i, _name.length);

    return ret;
  }
}
