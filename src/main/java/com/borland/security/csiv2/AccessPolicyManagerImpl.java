package com.borland.security.csiv2;

import com.borland.security.util.BasicObjectAccessPolicy;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.omg.CORBA.LocalObject;
import org.omg.PortableServer.Servant;

/**
 * The access policy of a server's objects: an authorization domain, and the roles each operation
 * requires and runs as (BasicObjectAccessPolicy over two property files, operation = roles).
 */
public class AccessPolicyManagerImpl extends LocalObject implements AccessPolicyManager
{
  private final String _domain;
  private final ObjectAccessPolicy _policy;

  /**
   * @param requiredRoles the file of each operation's required roles, or null for none
   * @param runAsRoles the file of each operation's run-as role, or null for none
   */
  public AccessPolicyManagerImpl(String domain, String requiredRoles, String runAsRoles) throws IOException
  {
    _domain = domain;
    _policy = new BasicObjectAccessPolicy(load(requiredRoles), load(runAsRoles));
  }

  /**
   * A null file name yields null, not empty properties, so that part of the policy has no table. A
   * missing or unreadable file fails the constructor with the IOException.
   */
  private static Properties load(String file) throws IOException
  {
    if (file == null)
      return null;
    Properties props = new Properties();
    try (InputStream in = new FileInputStream(file)) {
      props.load(in);
    }
    return props;
  }

  /**
   * Every servant and object key gets the same policy. The key and the tag are not consulted.
   */
  public ObjectAccessPolicy getAccessPolicy(Servant servant, byte[] objectKey, byte[] securityTag)
  {
    return _policy;
  }

  public String domain()
  {
    return _domain;
  }

  public String[] _ids()
  {
    return new String[] {AccessPolicyManagerHelper.id()};
  }
}
