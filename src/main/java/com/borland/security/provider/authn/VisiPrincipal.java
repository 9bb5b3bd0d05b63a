/*
 * A principal that can also give its details as a map and as bytes; RootLoginModule.commit copies
 * that map into the Privileges as DN attributes.
 */
package com.borland.security.provider.authn;

import java.security.Principal;
import java.util.Map;

public interface VisiPrincipal extends Principal
{
	public String getName();
	public Map getAsMap();
	public byte[] getEncoded();

}
