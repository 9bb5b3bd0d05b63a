package com.borland.security.core;

import com.borland.security.spi.InitializationException;

import java.util.Map;
import java.util.Set;

import javax.security.auth.login.Configuration;

/**
 * Interface for providing an instance of a <Code>Configuration</Code> implementation
 * <p/>
 *
 */

public interface JAASConfigurationProvider {

  /**
   * Initialize the provider.
   * @param properties A map of properties. The values of the map are String objects.
   * @throws InitializationException
   */
  public void initialize(Map properties) throws InitializationException;

  /**
   * Retrieve the configuration implementation.
   * @return A configuration instance.
   */
  public Configuration getConfiguration();

  /**
   * Retrive a list of realms that are defined by the configuration instance.
   */
  public Set listRealms();

  /**
   * Retrieve a map of target realm/sub-systems [policyDomain->realm].
   * @return a Map where the key represents the target domain where the security policies apply
   * and the value represents the login realm where the authentication takes place.
   */
  public Map getTargetInfo();
}
