/*
 * Declares the policy's single operation, a flag for installing the server request interceptor.
 */
package com.borland.security.support.gatekeeper;

public interface GatekeeperSupportPolicyOperations extends org.omg.CORBA.PolicyOperations {
    public boolean install_server_request_interceptor();
}
