/*
 * Stores the boolean that the policy factory extracts from an Any and returns it from
 * install_server_request_interceptor, registering under the helper's repository id and the policy
 * type number.
 */
package com.borland.security.support.gatekeeper;

import com.mivotro.vbroker.poa.PolicyImpl;

/**
 * Implementation of the Policy for clients and servers.
 *
 */
public class GatekeeperSupportPolicyImpl extends PolicyImpl implements GatekeeperSupportPolicy {
    private boolean _install;

    public GatekeeperSupportPolicyImpl(boolean install) {
        super(new String[] { GatekeeperSupportPolicyHelper.id() }, GATEKEEPER_SUPPORT_POLICY.value);
        _install = install;
    }

    public boolean install_server_request_interceptor() {
        return _install;
    }
}
