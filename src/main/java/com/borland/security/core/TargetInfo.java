package com.borland.security.core;

import com.borland.security.spi.AuthenticationMechanism;
import com.borland.security.spi.IdentityAdapter;
import com.borland.security.spi.Target;

/**
 * Plain record resolving a target: the adapter and mechanism names asked for, plus the adapter,
 * mechanism, target and realm they resolved to. Fields are public and unchecked.
 */
public class TargetInfo
{
    public IdentityAdapter adapter;             // The target's adapter
    public AuthenticationMechanism mechanism;   // The target's mechanism
    public Target target;                       // The target
    public String adapterName;                  // The adapter name requested
    public String mechanismName;                // The mechanism name requested
    public String realm;                        // The target's realm
}
