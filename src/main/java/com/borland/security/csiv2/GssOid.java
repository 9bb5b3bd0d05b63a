/*
 * Pairs an ObjectIdentifier with a display name for the four GSS mechanism and name-type OIDs used
 * here. It offers their DER encoding and a lookup of the shared constant for a given OID. equals
 * matches either another GssOid or a raw ObjectIdentifier with the same value.
 */
package com.borland.security.csiv2;

import com.borland.security.util.DerOutputStream;
import com.borland.security.util.HexDumpEncoder;
import com.borland.security.util.ObjectIdentifier;

import java.io.IOException;

public class GssOid {
  /**
   * The constructor is private, so the four static constants are the only instances and
   * getCanonical can hand back those shared objects.
   */
  private GssOid(String name, ObjectIdentifier oid) {
    _name = name;
    _id = oid;
  }

  /**
   * Checks the four constants in order and returns the first whose OID equals the argument, or
   * null for any other OID; a null argument throws NullPointerException at oid.equals.
   */
  public static GssOid getCanonical(ObjectIdentifier oid) {
    if (oid.equals(GSSUP._id))
      return GSSUP;
    if (oid.equals(KRB5._id))
      return KRB5;
    if (oid.equals(GSS_C_NT_EXPORTED_NAME._id))
      return GSS_C_NT_EXPORTED_NAME;
    if (oid.equals(GSS_SCOPED_USER_NAME._id))
      return GSS_SCOPED_USER_NAME;
    return null;
  }


  public String getName() {
    return _name;
  }

  private String _name;
  private ObjectIdentifier _id;

  public ObjectIdentifier id() {
    return _id;
  }

  public String toString() {
    return "oid:"+_id.toString();
  }

  /**
   * Writes only the OID through DerOutputStream, so the result is the tagged, length-prefixed DER
   * form of _id.
   */
  public byte[] getEncoded() throws IOException  {
    DerOutputStream os = new DerOutputStream();
    os.putOID(_id);
    return os.toByteArray();
  }

  /**
   * Compares a GssOid with other objects.  It returns true if the other object is
   * another GssOid or an ObjectIdentifier, and their ObjectIdentifier values match.
   */
  public boolean equals(Object other) {
    if (other == null)
      return false;
    if (this == other)
      return true;

    if (other instanceof ObjectIdentifier) {
      return _id.equals(other);
    }
    if (other instanceof GssOid) {
      return _id.equals(((GssOid)other)._id);
    }
    return false;
  }

  /**
   * Each array must stay above the constant built from it: static initializers run in text order,
   * so a constant placed first would be built from a null array.
   */
  private static int[] gssup_data = {
      2, 23, 130, 1, 1, 1};
  public static final GssOid GSSUP = new GssOid("GSSUP",
                                                new ObjectIdentifier(gssup_data));

  private static int[] krb5_data = {
      1, 2, 840, 113554, 1, 2, 2};
  public static final GssOid KRB5 = new GssOid("KRB5",
                                               new ObjectIdentifier(krb5_data));

  private static int[] gssnt_exp_name = {
      1,3,6,1,5,6,4};

  public static final GssOid GSS_C_NT_EXPORTED_NAME =
      new GssOid("GSS_C_NT_EXPORTED_NAME",
                 new ObjectIdentifier(gssnt_exp_name));
  // Scoped user Name Mechanism oid
  private static int[] gss_scoped_user_name= {
      2,23,130,1,2,1};
    public static final GssOid GSS_SCOPED_USER_NAME =
      new GssOid("GSS_SCOPED_USER_NAME", new ObjectIdentifier(gss_scoped_user_name));

  //--- test driver
  public static void main(String args[]) throws IOException {

    // Prints hex dumps of the encodings of GSSUP and KRB5 only; an IOException from either
    // encoding propagates out of main.
    HexDumpEncoder enc = new HexDumpEncoder();

    System.out.println("Encoded bytes for "+GSSUP.getName()+" = "+enc.encodeBuffer(GSSUP.getEncoded()));
    System.out.println("Encoded bytes for "+KRB5.getName()+" = "+enc.encodeBuffer(KRB5.getEncoded()));
  }
}
