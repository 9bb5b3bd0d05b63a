/*
 * Holds the policy type code that AuthenticationInfo reports.
 */
package com.borland.security.csiv2;

public interface AUTHENTICATION_INFO_TYPE {
	public static final int value = 1447646100;
}// interface AUTHENTICATION_INFO_TYPE
