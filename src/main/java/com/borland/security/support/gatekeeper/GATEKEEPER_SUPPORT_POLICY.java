/*
 * Policy type number under which the gatekeeper support policy is registered and created.
 */
package com.borland.security.support.gatekeeper;

public interface GATEKEEPER_SUPPORT_POLICY {
    public static final int value = 1447646099;
}
