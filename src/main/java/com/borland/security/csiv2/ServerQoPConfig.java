package com.borland.security.csiv2;

/**
 * A server's quality of protection: what the IORs of a POA (or of the whole ORB) publish of its
 * CSIv2 requirements.
 */
public class ServerQoPConfig implements org.omg.CORBA.portable.ValueBase
{
  /** No CSIv2 components at all. */
  public boolean disable;
  /** 0: plain transport only, 1: secure transport only, 3: both. */
  public short transport;
  /** The realms whose AS contexts are published: null for all, empty for the empty AS context. */
  public String[] realms;
  /** 1 or 4 make each AS context require the client's authentication. */
  public short requiredIdentityType;
  /** The SAS contexts support identity assertion. */
  public boolean supportIdentityAssertion;
  /** Every mechanism requires trust in the client. */
  public boolean trustInClient;

  /**
   * Only its own repository id is listed, so the value offers no base type to truncate to.
   */
  public String[] _truncatable_ids()
  {
    return new String[] {"IDL:borland.com/csiv2/ServerQoPConfig:1.0"};
  }
}
