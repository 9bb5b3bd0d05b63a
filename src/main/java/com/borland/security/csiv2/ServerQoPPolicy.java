package com.borland.security.csiv2;

import com.mivotro.vbroker.poa.PolicyImpl;

import org.omg.CORBA.Any;
import org.omg.CORBA.LocalObject;
import org.omg.CORBA.Policy;
import org.omg.CORBA.PolicyError;
import org.omg.PortableInterceptor.PolicyFactory;

/**
 * The server QoP policy (type SERVER_QOP_CONFIG_TYPE) of a POA or of the ORB. Its factory makes
 * it from an Any holding a ServerQoPConfig.
 */
public class ServerQoPPolicy extends PolicyImpl
{
  private final ServerQoPConfig _config;

  public ServerQoPPolicy(ServerQoPConfig config)
  {
    // The policy type given here is the one Factory.create_policy matches.
    super(new String[] {"IDL:borland.com/csiv2/ServerQoPPolicy:1.0"}, SERVER_QOP_CONFIG_TYPE.value);
    _config = config;
  }

  public ServerQoPConfig config()
  {
    return _config;
  }

  /**
   * The factory of this policy.
   */
  public static class Factory extends LocalObject implements PolicyFactory
  {
    public Policy create_policy(int type, Any value) throws PolicyError
    {
      try {
        // The check sits inside the try, so a failed extract or cast becomes BAD_POLICY_VALUE. Any
        // other type falls through to BAD_POLICY_TYPE.
        if (type == SERVER_QOP_CONFIG_TYPE.value)
          return new ServerQoPPolicy((ServerQoPConfig) value.extract_Value());
      } catch (RuntimeException e) {
        // This is reached when the Any holds no value, or a value that is not a ServerQoPConfig.
        throw new PolicyError("Bad value for policy " + type + ": " + e, org.omg.CORBA.BAD_POLICY_VALUE.value);
      }
      throw new PolicyError("Unrecognized policy type : " + type, org.omg.CORBA.BAD_POLICY_TYPE.value);
    }
  }
}
