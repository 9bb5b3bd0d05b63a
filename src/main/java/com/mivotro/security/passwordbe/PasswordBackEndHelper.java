/*
 * Narrows a reference: null or a local PasswordBackEnd is returned as it is. Any other reference
 * is checked against the repository id and wrapped in a new stub that shares its delegate.
 */
package com.mivotro.security.passwordbe;

/**
 * Turns an object reference to a password back end into a PasswordBackEnd.
 */
public class PasswordBackEndHelper
{
  public static String id()
  {
    return "IDL:mivotro.com/passwordbe/PasswordBackEnd:1.0";
  }

  public static PasswordBackEnd narrow(org.omg.CORBA.Object obj)
  {
    if (obj == null || obj instanceof PasswordBackEnd)
      return (PasswordBackEnd) obj;
    if (!obj._is_a(id()))
      throw new org.omg.CORBA.BAD_PARAM("Not a " + id());
    _PasswordBackEndStub stub = new _PasswordBackEndStub();
    stub._set_delegate(((org.omg.CORBA.portable.ObjectImpl) obj)._get_delegate());
    return stub;
  }
}
