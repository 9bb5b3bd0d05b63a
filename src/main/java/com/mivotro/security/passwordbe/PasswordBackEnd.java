package com.mivotro.security.passwordbe;

/**
 * The password back end as a CORBA object.
 */
public interface PasswordBackEnd extends PasswordBackEndOperations, org.omg.CORBA.Object,
  org.omg.CORBA.portable.IDLEntity
{
}
