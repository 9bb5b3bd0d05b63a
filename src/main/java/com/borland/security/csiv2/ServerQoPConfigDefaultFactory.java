/*
 * Builds a ServerQoPConfig by assigning each argument to the field of the same name; the realms
 * array is kept as the given reference.
 */
package com.borland.security.csiv2;

/**
 * Makes server QoP configurations.
 */
public class ServerQoPConfigDefaultFactory
{
  /**
   * @param trustInClient null for false
   */
  public ServerQoPConfig createConfig(boolean disable, short transport, short requiredIdentityType,
                                      boolean supportIdentityAssertion, String[] realms, Boolean trustInClient)
  {
    ServerQoPConfig config = new ServerQoPConfig();
    config.disable = disable;
    config.transport = transport;
    config.requiredIdentityType = requiredIdentityType;
    config.supportIdentityAssertion = supportIdentityAssertion;
    config.realms = realms;
    // A null Boolean counts as false.
    config.trustInClient = trustInClient != null && trustInClient.booleanValue();
    return config;
  }
}
