package com.borland.security.core;

import com.mivotro.vbroker.properties.PropertyManager;

import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import javax.security.auth.callback.CallbackHandler;

import org.omg.CORBA.INITIALIZE;
import org.omg.PortableInterceptor.ORBInitInfo;

/**
 * ORB initializer that starts the security service: its provider, the security Context and
 * Current, the identities of the vault <code>vbroker.security.vault</code> (its password is
 * <code>vbroker.security.vault.password</code>), and, with <code>vbroker.security.login=true</code>,
 * the logins to
 * <code>vbroker.security.login.realms</code> with the callback handler class named by
 * <code>vbroker.security.callbackhandler</code> (the console's by default).
 */
public class Initializer extends org.omg.CORBA.LocalObject implements org.omg.PortableInterceptor.ORBInitializer
{
  private SecurityServiceProviderImpl _provider;
  private ContextImpl _context;

  public void pre_init(ORBInitInfo info)
  {
    _provider = new SecurityServiceProviderImpl();
    _provider.pre_init(info);
    _context = new ContextImpl(info, _provider);
    new CurrentImpl(_context, info, _provider);
    _context.pre_init(info);
  }

  public void post_init(ORBInitInfo info)
  {
    _provider.complete_init(info);
    _context.complete_init(info);
    _provider.post_init(info);
    _context.post_init(info);

    try {
      PropertyManager pm = (PropertyManager) info.resolve_initial_references("VBPropertyManager");
      String vault = pm.getString("vbroker.security.vault", null);
      if (vault != null) {
        String password = pm.getString("vbroker.security.vault.password", null);
        try (InputStream in = new FileInputStream(vault)) {
          _context.loadVault(in, password == null ? null : password.getBytes(StandardCharsets.UTF_8));
        }
      }
      if (pm.getBoolean("vbroker.security.login", false)) {
        String handler = pm.getString("vbroker.security.callbackhandler",
                                      "com.borland.security.provider.authn.CmdLineCallbackHandler");
        _context.setCallbackHandler((CallbackHandler) Class.forName(handler).getDeclaredConstructor().newInstance());
        _context.login();
      }
    } catch (org.omg.CORBA.SystemException e) {
      throw e;
    } catch (Exception e) {
      throw new INITIALIZE("Could not start the security service: " + e);
    }
  }
}
