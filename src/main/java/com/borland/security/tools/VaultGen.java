/*
 * Loads a vault file into the shared security context of a new ORB, lets run-as identities be
 * listed and added there, then writes the context out as a vault to the same file. The setters
 * fill static fields that init reads, so they must be called before it. listAliases, runAs and
 * genVault use the context that init resolves, and throw NullPointerException if init has not run.
 * The password asked in init is kept, so the file is loaded and rewritten under the same password.
 */
package com.borland.security.tools;

import com.borland.security.Wallet;
import com.borland.security.provider.authn.DataCollection;
import com.borland.security.shared.Context;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Properties;

import javax.security.auth.callback.CallbackHandler;

import org.omg.CORBA.ORB;

/**
 * Adds run-as identities to an existing vault, through the security service's shared context as
 * VaultMigrator.createVault uses it. The vault's password is asked through the callback handler.
 */
class VaultGen
{
  private static String _vaultFile;
  private static CallbackHandler _handler;
  private static String _config;
  private static Context _context;
  private static byte[] _password;

  static void setVaultFile(String vaultFile)
  {
    _vaultFile = vaultFile;
  }

  static void setCallbackHandler(CallbackHandler handler)
  {
    _handler = handler;
  }

  static void setConfig(String config)
  {
    _config = config;
  }

  /**
   * Starts the security service and loads the vault into it.
   */
  static void init() throws IOException
  {
    Properties props = new Properties();
    props.put("vbroker.security.disable", "false");
    props.put("vbroker.security.login", "false");
    if (_config != null)
      props.put("vbroker.security.authentication.config", _config);
    try {
      ORB orb = ORB.init(new String[0], props);
      _context = (Context) orb.resolve_initial_references("VBSharedSecurityContext");
      _context.setCallbackHandler(_handler);
      char[] password = DataCollection.getPassword("Enter password for vault " + _vaultFile, _handler, false);
      // A null answer is passed on as null. Otherwise the chars are re-encoded as UTF-8, so a
      // password of é becomes two bytes.
      _password = password == null ? null : new String(password).getBytes(StandardCharsets.UTF_8);
    } catch (Exception e) {
      // A failure in ORB start, lookup or prompt becomes an IOException carrying the cause's text.
      throw new IOException("Cannot start the security service: " + e);
    }
    // The vault is read only once the context exists. A missing file makes init throw
    // FileNotFoundException.
    try (InputStream in = new FileInputStream(_vaultFile)) {
      _context.loadVault(in, _password);
    }
  }

  static List listAliases()
  {
    return _context.listRunAsIdentities();
  }

  static void runAs(String alias, Wallet wallet)
  {
    _context.addRunAsIdentity(alias, wallet);
  }

  static void genVault() throws IOException
  {
    // Opening the stream truncates the file that init loaded. The new vault is written with the
    // password kept from init.
    try (OutputStream out = new FileOutputStream(_vaultFile)) {
      _context.generateVault(out, _password);
    }
  }
}
