/*
 * Builds and holds the security service's parts from VBPropertyManager properties, in three calls
 * the Initializer makes in order. pre_init fetches the property manager and the logger observer;
 * complete_init initializes the secure sockets and identities; post_init builds the authorization
 * domains and, when configured, the trust provider. The getters return whatever those calls built,
 * so before post_init the domains are empty and the trust provider is null.
 */
package com.borland.security.core;

import com.borland.security.LOG;
import com.borland.security.provider.SecureSocketsProviderImpl;
import com.borland.security.provider.authz.AuthorizationDomainImpl;
import com.borland.security.provider.trust.TrustImpl;
import com.borland.security.spi.TrustProvider;
import com.borland.security.shared.AuthorizationDomain;
import com.borland.security.shared.IdentityServicesProvider;
import com.borland.security.shared.SecurityServiceProvider;
import com.borland.security.spi.InitializationException;
import com.borland.security.spi.SecureSocketsProvider;
import com.mivotro.vbroker.Logging.LoggerObserverImpl;
import com.mivotro.vbroker.PortableInterceptor.ORBInitInfoExt;
import com.mivotro.vbroker.properties.PropertyManager;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import org.omg.CORBA.INITIALIZE;
import org.omg.PortableInterceptor.ORBInitInfo;
import org.omg.PortableInterceptor.ORBInitInfoPackage.InvalidName;

/**
 * The security service's parts, made from the ORB's properties: the identities, the secure
 * sockets, the authorization domains of <code>vbroker.security.authDomains</code> and the trust
 * in asserted identities of <code>vbroker.security.assertions.trust.*</code>.
 */
public class SecurityServiceProviderImpl implements SecurityServiceProvider
{
  /**
   * Created with this provider but unusable until complete_init initializes it.
   */
  private final IdentityServicesProviderImpl _identities = new IdentityServicesProviderImpl();
  private final SecureSocketsProviderImpl _sockets = new SecureSocketsProviderImpl();
  /**
   * Domain name to domain, in the order the names appear in vbroker.security.authDomains.
   */
  private final Map _domains = new LinkedHashMap();
  private TrustImpl _trust;
  /**
   * Set by pre_init; properties() and both later init calls depend on it.
   */
  private PropertyManager _pm;
  private LoggerObserverImpl _observer;

  public void pre_init(ORBInitInfo info)
  {
    try {
      _pm = (PropertyManager) info.resolve_initial_references("VBPropertyManager");
      _observer = LOG.getLoggerObserver(info, _pm);
    } catch (InvalidName e) {
      throw new INITIALIZE("Could not initialize " + e);
    }
  }

  /** The properties whose names start with prefix, with the prefix taken off. */
  private Map properties(String prefix)
  {
    // For example, with prefix "vbroker.security.domain.d1.", the property
    // "vbroker.security.domain.d1.config_root" becomes key "config_root"; with "" the keys are the
    // full names.
    Map map = new HashMap();
    for (Enumeration e = _pm.propertyNames(prefix); e.hasMoreElements();) {
      String name = (String) e.nextElement();
      map.put(name.substring(prefix.length()), _pm.getString(name, null));
    }
    return map;
  }

  public void complete_init(ORBInitInfo info)
  {
    try {
      // The sockets provider gets its properties with their full names, since the prefix is empty.
      _sockets.initialize(properties(""));
      Map options = new HashMap();
      options.put("ORB", ((ORBInitInfoExt) info).orb());
      // TargetInfo and Adapters start as empty maps.
      options.put("TargetInfo", new HashMap());
      options.put("Adapters", new HashMap());
      options.put("Logger", _observer);
      // defaultRealm is added only when that property is set.
      if (_pm.getString("vbroker.security.defaultRealm") != null)
        options.put("defaultRealm", _pm.getString("vbroker.security.defaultRealm"));
      // A null login file path makes the identities use the JDK's login configuration.
      _identities.initialize(options, _pm.getString("vbroker.security.authentication.config", null));
    } catch (InitializationException e) {
      throw new INITIALIZE(e.getMessage());
    }
  }

  public void post_init(ORBInitInfo info)
  {
    // Names are split on commas and trimmed, so "a, b" gives "a" and "b"; an empty value gives no
    // domains, and a repeated name replaces the earlier domain.
    StringTokenizer names = new StringTokenizer(_pm.getString("vbroker.security.authDomains", ""), ",");
    while (names.hasMoreTokens()) {
      String name = names.nextToken().trim();
      Map options = properties("vbroker.security.domain." + name + ".");
      // config_root defaults to the JVM's working directory.
      if (!options.containsKey("config_root"))
        options.put("config_root", System.getProperty("user.dir"));
      options.put("Logger", _observer);
      AuthorizationDomainImpl domain = new AuthorizationDomainImpl(name, options, _observer, this);
      // The domain's post_init runs before it is stored, so an exception there leaves it out of
      // _domains.
      domain.post_init(this);
      _domains.put(name, domain);
    }

    Map trust = properties("vbroker.security.assertions.trust.");
    // Trust is built only when at least one trust property exists; otherwise _trust stays null.
    if (!trust.isEmpty()) {
      Map config = new HashMap();
      config.put("Logger", _observer);
      config.put("ORB", ((ORBInitInfoExt) info).orb());
      config.put("defaultTrustProviderMap", trust);
      try {
        _trust = new TrustImpl();
        _trust.initialize(config);
      } catch (InitializationException e) {
        throw new INITIALIZE(e.getMessage());
      }
    }
  }

  /**
   * The trust in asserted identities; null when no vbroker.security.assertions.trust.* is set.
   */
  public TrustProvider getTrustProvider()
  {
    return _trust;
  }

  public IdentityServicesProvider getIdentityServicesProvider()
  {
    return _identities;
  }

  public AuthorizationDomain getAuthorizationDomain(String name)
  {
    return (AuthorizationDomain) _domains.get(name);
  }

  public SecureSocketsProvider getSecureSocketsProvider()
  {
    return _sockets;
  }

  public Set getAuthorizationDomains()
  {
    // Returns a new set, so changes to it do not affect the stored domains.
    return new HashSet(_domains.values());
  }
}
