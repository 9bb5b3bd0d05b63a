/*
 * Local CORBA policy type that reports whether the server request interceptor should be installed.
 */
package com.borland.security.support.gatekeeper;

public interface GatekeeperSupportPolicy
    extends org.omg.CORBA.LocalInterface,
    com.borland.security.support.gatekeeper.GatekeeperSupportPolicyOperations,
    org.omg.CORBA.Policy,
    org.omg.CORBA.portable.IDLEntity {
}
