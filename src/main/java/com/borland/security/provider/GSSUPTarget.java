/*
 * Holds a GSSUP target (realm) name in plain form, while TargetBase receives the GSSUP OID in DER
 * form and the escaped UTF-8 name bytes. The String constructor escapes the name and the byte
 * constructor unescapes it, so both encoded forms match what GSSNameFormUtil parses. Equality and
 * hashing use only the plain name.
 */
package com.borland.security.provider;

import com.borland.security.csiv2.GssOid;

import java.io.UnsupportedEncodingException;

public class GSSUPTarget extends TargetBase {
  private String _target;
  public GSSUPTarget(String target) {
    _target = target;
    try {
      init(GssOid.GSSUP.id().toDERBytes(), GSSNameFormUtil.escape(target).getBytes("UTF-8"));
    } catch (UnsupportedEncodingException e) {}
    _target = target;
  }

  public GSSUPTarget(byte[] target) {
    super(GssOid.GSSUP.id().toDERBytes(), target);
    try {
      _target = GSSNameFormUtil.unescape(new String(target, "UTF-8"));
    } catch (UnsupportedEncodingException e) {}
  }

  public String getName() {
    return _target;
  }

  /**
   * Two GSSUPTargets are equal when their plain names match; any other object is compared by
   * TargetBase.
   */
  public boolean equals(Object obj) {
    if (obj instanceof GSSUPTarget) {
      return _target.equals( ( (GSSUPTarget) obj)._target);
    } else {
      return super.equals(obj);
    }
  }

  public int hashCode() {
    return "GSSUPTarget".hashCode() + _target.hashCode();
  }

  public String toString() {
    return getName();
  }
}
