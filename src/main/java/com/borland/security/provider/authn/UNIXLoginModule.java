/*
 * A UNIX-named login module that adds nothing of its own to HostLoginModule.
 */
package com.borland.security.provider.authn;

public class UNIXLoginModule extends HostLoginModule{}
