/*
 * Exposes a private constant stamp string through a static getter.
 */
package com.borland.security;

public class SECstamp
{
	private final static String _evalStampString =
								 	"";
                                    
	public static String getStampString() { return _evalStampString; }
}
