/*
 * Turns a key-protected vault stream into login callback handlers, then logs those identities and
 * any run-as wallets into a shared security context so it can write a new vault file. readVault
 * runs the input and key through VaultGenerator into a byte buffer and parses counted tuples from
 * it. Each tuple becomes an IdCallbackHandler (user, password, realm) or a CertCallbackHandler
 * (keystore, password, alias, alias password). createVault starts an ORB, logs in each handler,
 * adds run-as identities, and writes the vault only if at least one of these succeeded. The
 * handlers answer login prompts from stored values instead of the console.
 */
package com.borland.security.tools;

import com.borland.security.Wallet;
import com.borland.security.core.VaultGenerator;
import com.borland.security.provider.authn.CmdLineCallbackHandler;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.ChoiceCallback;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.TextOutputCallback;

import org.omg.CORBA.ORB;

/**
 * This  utility  class  helps you migrate your login config file to new format.
 * It will create vault file so that username and password entries can be easily migrated.       
 */


public class VaultMigrator
{
	

	/**
	 * Tags read from each tuple's leading int; only 0 is tested, so every other value, not just 1,
	 * is parsed as a keystore entry.
	 */
	public static final int auth_UP = 0;
	public static final int auth_PK = 1;

  public static void main(String[] args)
  {
   
  }


/*
 * Helper method to read in username and password or keystore and password
 */

public static  ArrayList readVault(InputStream is, byte[] vaultKey, ArrayList cbhList)
{


     		try
		{	

	if (is == null)
          return null;           
	// An empty stream yields null, the same result as any failure below, so callers cannot tell
	// the two apart.
	if ( is.available() == 0) return null;

	ByteArrayOutputStream bos = new ByteArrayOutputStream();
	// The constructor is called only so it writes into bos; the instance itself is dropped.
	new VaultGenerator(is,vaultKey,bos);


/*
	 * Open the decrypted data.
   	 * Read the tuple count
    	 * Read each tuple (user/password; keystore/alias pair)	
	 */
    
    byte[] data = bos.toByteArray();	
    ByteArrayInputStream  bis = new  ByteArrayInputStream(data);     
              ObjectInputStream in = new ObjectInputStream(bis);
              // Entries are appended to the caller's list when one is given, and that same list is
              // returned.
              if (cbhList == null)
                 cbhList = new ArrayList();

              // The count is a single byte from read(), so 0 to 255 entries; at end of stream it
              // is -1 and the loop never runs. With count 2 the test sees 2, then 1, then stops at
              // 0.
              int count = in.read();
              int type;
              while (count-- > 0)
              {
                  type = in.readInt();
                  String name = (String)in.readObject();
                  // Passwords are stored as an int length followed by that many chars and are kept
                  // as char arrays.
                  int strLen = in.readInt();
                  char[] pwd = new char[strLen];
                  for(int i=0;i<strLen; i++)
                      pwd[i] = in.readChar();

                  if (type == auth_UP)
                   { 
                  String realm = (String)in.readObject();
                  System.out.println("Reading user "+name + "@" +realm); 
                  IdCallbackHandler cbh = 
                      new IdCallbackHandler(name, pwd, realm);
                  cbhList.add(cbh);
                   }
               else
                   {
                  // Keystore tuples continue with an alias string and a length-prefixed alias
                  // password.
                  String alias = (String)in.readObject();
                  int aliasLen = in.readInt();
                  char[] aliasPwd = new char[aliasLen];
                  for(int i=0;i<aliasLen; i++)
                      aliasPwd[i] = in.readChar();

                  // A zero-length alias password is passed on as null rather than an empty array.
                  if (aliasLen == 0) aliasPwd = null;

		  System.out.println("Reading keystore "+name + "with alias " + alias); 
                  CertCallbackHandler cbh =
                      new CertCallbackHandler(name, pwd, alias, aliasPwd);
                  cbhList.add(cbh);
                  }
              }

			// The caller's stream is closed here on success, so it cannot be read again.
			is.close(); 
			return cbhList;
                 
		
		}

		catch(java.security.NoSuchAlgorithmException nse) {nse.printStackTrace(); 
			System.out.println("Vault login requires JCE. Please install a JCE provider"); }
		catch( java.io.StreamCorruptedException sce) { 
		System.out.println("Invalid vault format..Is it new format?"); } 
		catch( java.io.IOException ioe) { ioe.printStackTrace(); }
		catch (java.lang.ClassNotFoundException ce) {ce.printStackTrace(); 
			System.out.println("Vault login requires JCE. Please install a JCE provider"); }
		catch( java.security.GeneralSecurityException se) {se.printStackTrace(); }
		catch(Exception e) {e.printStackTrace(); }

  return null;
}



/**
 * Returns true only after the vault file at newVault has been written; cbh becomes the context's
 * default handler.
 */
public static boolean createVault(String newVault, String confFile, CallbackHandler cbh, ArrayList cbhList,
                                   Map runAsIdentities, byte[] vaultKey)
{

  String[] strArgs = new String[0];

  java.util.Properties props = new java.util.Properties();
  props.put("vbroker.security.disable", "false");
  // Automatic login is turned off, so the only logins are the explicit sctx.login calls below,
  // read against confFile.
  props.put("vbroker.security.login", "false"); 
  props.put("vbroker.security.authentication.config",confFile);

  ORB orb = ORB.init(strArgs, props);
  boolean entryPresent = false;
  try
    {
	com.borland.security.shared.Context sctx = (com.borland.security.shared.Context)orb.resolve_initial_references("VBSharedSecurityContext"); 
	sctx.setCallbackHandler(cbh);
        System.out.println("Using config file..."+confFile);
        if (cbhList != null && cbhList.size() > 0)
        { 
            System.out.println("Logging in with given identities...");
            Iterator it = cbhList.iterator();
            while (it.hasNext())
            {
              Object obj = it.next();
              // Each login has its own try, so one failed identity is reported and the rest are
              // still tried; entryPresent is set only after login returns.
              try
              {
                if (obj instanceof IdCallbackHandler)
                { 
                  IdCallbackHandler handler = (IdCallbackHandler) obj;
                  sctx.login(handler.getRealm(), handler);
                  System.out.println("Logged in "+obj);
                  entryPresent = true;
                }
                else if (obj instanceof CertCallbackHandler)
                {
                  CertCallbackHandler handler = (CertCallbackHandler) obj;
                  sctx.login(handler.getRealm(), handler);
                  System.out.println("Logged in "+obj);
                  entryPresent = true;
                }
              } catch ( Exception e) 
                {
                  System.out.println("Unable to login "+obj);
                }
            }
            System.out.println("done.");
        }

        if (runAsIdentities != null && runAsIdentities.size() > 0)
        {
       	   System.out.println("Logging in with RunAs identities...");
       	   Map lruns = new HashMap();
           lruns.putAll(runAsIdentities);
           Set entries = lruns.entrySet();
           Iterator it = entries.iterator();
           while (it.hasNext())
           {
	      Map.Entry entry =(Map.Entry) it.next(); 
	      try
              {
	      // Keys must be Strings and values Wallets; any other types throw ClassCastException,
	      // which is caught and printed like a failed add.
	      sctx.addRunAsIdentity((String)entry.getKey(), (Wallet) entry.getValue());
              entryPresent = true;
              runAsIdentities.remove(entry.getKey());
              } catch (Exception e)
              {
              System.out.println("Exception raised :"+e.getMessage());
              }
           }
           System.out.println("done.");
        }
      
        // With no successful login and no run-as identity, no file is created and the method
        // returns false.
        if (entryPresent == true)
          { 
           System.out.println("Generating vault "+newVault);
           FileOutputStream fos = new FileOutputStream(newVault); 
           // The finally closes the file even if generateVault throws; that exception then reaches
           // the outer catch and the method returns false.
           try {
             sctx.generateVault(fos, vaultKey);
           } finally {
             fos.close();
           }
           System.out.println("done.");
           return true;
          }
        else 
        {
        System.out.println("There were Errors. Could not generate vault");
        return false;
        }
    }           
    catch(Exception ne){ne.printStackTrace(); }
    finally { orb.destroy(); }
return false;
}

/** 
 * This is simple callback handler for getting the username and password
 */
private static class IdCallbackHandler extends CmdLineCallbackHandler
{
   private String _user;
   private String _realm;
   private char[] _pwd;

   /**
    * Stores the given password array itself, so changes the caller makes to it later are seen
    * here.
    */
   public IdCallbackHandler(String uname, char[] pwd, String realm)
   {
      _user = uname;
      _pwd = pwd;
      _realm = realm;
   }

   public String toString()
   {
	return _user+"@"+_realm;
   }

		public String getRealm() 
		{
			return _realm; 
		} 
   
   /**
    * Text messages from the login module are ignored, so nothing is printed.
    */
   protected void outputText(TextOutputCallback cb, PrintWriter out)
   {
   }
   
   /**
    * Ignores the console reader and answers with the stored user name.
    */
   protected String getName(NameCallback cb, PrintWriter out,
			     BufferedReader reader)
   {
      cb.setName(_user);
      return _user;
   } 
   
   protected char[] getPassword(PasswordCallback cb, PrintWriter out,
				 BufferedReader reader)
   {
      cb.setPassword(_pwd);
      return _pwd;
   }

}

/* 
 * This is a Keystore callback handler which takes keystore name, alias, password
 * and key password  
 */

private static class CertCallbackHandler extends CmdLineCallbackHandler
{
   private String _ksFile;
   private String _alias;
   private char[] _ksPwd;
   private char[] _aliasPwd;
   
   public CertCallbackHandler(String ksFile, char[] ksPwd,
							 String alias, char[] aliasPwd)
   {
      _ksFile = ksFile;
      _ksPwd = ksPwd;
      _alias = alias;
      _aliasPwd = aliasPwd;
   }

   /**
    * Fixed realm that createVault passes to login for every keystore entry.
    */
   public String getRealm()
   {
      return "Certificate#ALL";
   }
   
   public String toString()
   {
	return "("+_ksFile+","+_alias+")";
   }
   
   protected void outputText(TextOutputCallback cb, PrintWriter out)
   {
   }

   protected String getName(NameCallback cb, PrintWriter out,
                             BufferedReader reader)
   {
      cb.setName(_ksFile);
      return _ksFile;
   }

   protected char[] getPassword(PasswordCallback cb, PrintWriter out,
                                 BufferedReader reader)
   {
      // The test is > 0, so the alias must appear after the first character of the prompt. For a
      // prompt "Password for k1:" with alias "k1", the index is 13 and the alias password
      // (possibly null) is used; a prompt starting with the alias gets the keystore password.
      if (cb.getPrompt().indexOf(_alias) > 0)
      {
         cb.setPassword(_aliasPwd);
         return _aliasPwd;
      }
      else
      {
         cb.setPassword(_ksPwd);
         return _ksPwd;
      }
   }

   /**
    * Selects the first choice that exactly matches the stored alias (case-sensitive); if none
    * matches, it throws IllegalArgumentException, which ends that login.
    */
   protected int selectChoice(ChoiceCallback cb, PrintWriter out,
                              BufferedReader reader)
   {
      String[] aliases = cb.getChoices();
      for (int i = 0; i < aliases.length; i++)
      {
         if (aliases[i].equals(_alias))
         {
            cb.setSelectedIndex(i);
            return i;
         }
      }
      throw new IllegalArgumentException("Keystore "+_ksFile+
                                         "does not have alias "+_alias);
   }

}

}
