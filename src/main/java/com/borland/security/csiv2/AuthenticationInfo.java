/*
 * A CORBA Policy carrying one TargetMechInfo, identified by the AUTHENTICATION_INFO_TYPE policy
 * type.
 */
package com.borland.security.csiv2;

public
class AuthenticationInfo
    extends com.mivotro.vbroker.orb.PseudoObject 
    implements org.omg.CORBA.Policy
{

private String __ids[] = {	"IDL:borland.com/csiv2/AuthenticationInfo:1.0"};

private int _type = AUTHENTICATION_INFO_TYPE.value;

private com.borland.security.csiv2.TargetMechInfo _target_authentication_info;


	public AuthenticationInfo (com.borland.security.csiv2.TargetMechInfo authenticationInfo){
        	_target_authentication_info = authenticationInfo;
	}// constructor

	public void destroy (){ }

	/**
	 * Returns the same instance, so every copy shares the TargetMechInfo that setAuthInfo
	 * replaces.
	 */
	public org.omg.CORBA.Policy copy (){ return this; }

        public String[] _ids (){ return __ids; }

	public int policy_type (){	return _type; }

	/**
	 * The constant policy type, so every instance has the same hash code.
	 */
	public int hashCode (){ return _type; }

	public com.borland.security.csiv2.TargetMechInfo getAuthInfo(){ return _target_authentication_info; }

	public void setAuthInfo( com.borland.security.csiv2.TargetMechInfo authenticationInfo){
        	_target_authentication_info = authenticationInfo;
	}// setAuthInfo

}// class - AuthenticationInfo
