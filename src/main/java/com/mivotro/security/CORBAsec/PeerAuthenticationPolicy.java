package com.mivotro.security.CORBAsec;

/**
 * How the peer of a TLS connection must authenticate, in the words of
 * <code>vbroker.security.peerAuthenticationMode</code>: a mode that holds "require" asks for a
 * certificate chain that the trust store trusts; any other mode takes the peer's chain as it is.
 */
public class PeerAuthenticationPolicy
{
  private final String _mode;

  public PeerAuthenticationPolicy(String mode)
  {
    _mode = mode;
  }

  public String mode()
  {
    return _mode;
  }

  public boolean requiresTrustedPeer()
  {
    // Case-insensitive substring test: "REQUIRE_AND_TRUST" matches, "request" does not. A null
    // mode throws here.
    return _mode.toLowerCase().indexOf("require") >= 0;
  }
}
