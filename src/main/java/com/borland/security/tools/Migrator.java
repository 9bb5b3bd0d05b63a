package com.borland.security.tools;

import com.borland.security.provider.IdentityWallet;
import com.borland.security.provider.authn.Configuration;
import com.borland.security.provider.authn.DataCollection;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.login.AppConfigurationEntry;

/**
 * <pre>
 * Migrator is used for migrating security configuration from 5.1 to 5.2.
 *  
 * Tasks addressed by the tool is 
 * 
 * 1. Create Vault files from secure logins as in the previous release.
 * 
 * 2. Re-Configure trust principal authentication properties
 * from previous release to the current release.
 * The tool prompts you for roles on which trust assertion
 * should be configured.
 * 
 * 3. Create a vault to host any hard coded RUN-AS identities from
 * the properties file. An existing property value can co-exist with
 * alias specified as value of that property.
 * 
 * 4. Remove 'System' configuration replacing with 'vbroker.security.login.realms'
 *  property. Modules of the 'System' entry whose realms have no
 *  configuration entry of their own are converted to java configuration
 *  with their specified realms.
 *  
 * <b>Limitations:</b>
 * 
 * Is not able to convert user entries for trust assertions, only convert
 * them from user assertion to role assertion, which forces user to provide
 * roles to which trust assertion is applicable.
 * 
 * Does not support RUN-AS automatically, since these are in clear,
 * hence converting to vault entries is a must, and that needs passwords
 * to be populated.
 * </pre>
 */
public class Migrator
{
   /**
    * Initializes Migrator via the specified options.
    * 
    * @param propertyFile a valid property file
    * @param configFile a valid JAAS configuration file. However,
    * may be a null and file may be specified later.
    * @param workingDir working directory
    * @param overwrite whether to overwrite changed files
    */
   public Migrator(String propertyFile, String configFile, String workingDir,
                   boolean overwrite)
   {
      System.out.println();
      System.out.println("Borland Security Migrator Version 1.0");
      System.out.println("Migrates from 5.1 to 5.2");
      System.out.println("Copyright 2002-2003.");
      System.out.println("All rights reserved");
      System.out.println();

      // The working directory must exist, because relative file names fall back to it in isValid.
      if (!(new File(workingDir)).isDirectory())
         throw new IllegalArgumentException("Invalid Directory " + workingDir);
      _workingDir = workingDir;

      _propertyFile = isValid(propertyFile);

      // A null config file is allowed here. It can still be taken from the authentication config
      // property during migrate.
      if (configFile == null)// taken from the property file later
         _configFile = configFile;
      else
         _configFile = isValid(configFile);

      _overwrite = overwrite;
   }

   /**
    * Sets the CallbackHandler
    */
   public void setCBH(CallbackHandler cbh)
   {
      _cbh = cbh;
   }

   //Takes in a property file
   private String isValid(String file)
   {
      // A name that is not an existing file is retried relative to the working directory before it
      // is rejected.
      if (!(new File(file)).isFile())
      {
         // See if it is relative to workingdir
         file = _workingDir + '/' + file;
         if (!(new File(file)).isFile())
            throw new IllegalArgumentException("Invalid Property file " + file);
      }
      return file;
   }

   /** Prints usage for the Migrator.
    */
   public static void usage()
   {
      System.out.println("Borland Security Migrator Version 1.0");
      System.out.println("Usage : configMigrator -prop <property file> [-config <config file>]");
      System.out.println("                [-wdir <working directory>][-ow]");
      System.out.println("                [-vpwd <vault file password>][-cbh <call back handler>]");
      System.out.println("Where :");
      System.out.println("      wdir    - Working directory w.r.t which files are accessed");
      System.out.println("      prop    - Visibroker property file");
      System.out.println("      config  - JAAS configuration file to migrate");
      System.out.println("      ow      - overwrite changed files, default is not to overwrite.");
      System.out.println("      cbh     - specify JAAS Callback Handler");
      System.out.println("      vpwd    - Vault file password, if any");
      System.out.println(" ");
      System.out.println("unless -ow option is specified,");
      System.out.println("output will be stored in <property file>.new and <config file>.new files");
      System.out.println("If no vault property is provided and runas properties are found a new file");
      System.out.println("runas_vault will be created and will be referred to from the properties.");
   }

   public static void error(String msg)
   {
      System.out.println("Error: " + msg);
   }

   public static void main(String[] args)
   {
      if (args.length == 0)
      {
         usage();
         return;
      }

      String prop = null;
      String config = null;
      String workingdir = System.getProperty("user.dir");
      boolean overwrite = false;
      String cbhName = DEFAULT_CBH;
      String pwd = null;
      for (int ii = 0; ii < args.length; ii++)
      {
         if (args[ii].equalsIgnoreCase("-prop"))
         {
            // A flag given as the last argument has no value, so processing stops for required
            // options and the flag is ignored for optional ones.
            if (ii == args.length - 1)
            {
               error("No property file specified");
               return;
            }
            prop = args[++ii];
         }
         else if (args[ii].equalsIgnoreCase("-config"))
         {
            if (ii == args.length - 1)
            {
               error("No Config file specified");
               return;
            }
            config = args[++ii];
         }
         else if (args[ii].equalsIgnoreCase("-wdir"))
         {
            if (ii == args.length - 1)
               error("No Working directory specified...ignored");
            else
               workingdir = args[++ii];
         }
         else if (args[ii].equalsIgnoreCase("-ow"))
         {
            overwrite = true;
         }
         else if (args[ii].equalsIgnoreCase("-cbh"))
         {
            if (ii == args.length - 1)
               error("No Callback handler specified.. using default");
            else
               cbhName = args[++ii];
         }
         else if (args[ii].equalsIgnoreCase("-vpwd"))
         {
            if (ii == args.length - 1)
               error("No Password specified.. using null");
            else
               pwd = args[++ii];
         }
      }

      try
      {
         Migrator mig = new Migrator(prop, config, workingdir, overwrite);

         CallbackHandler cbh = null;
         if (cbhName != null)
            try
            {
               // The handler class must have a public no-argument constructor and be on the
               // classpath.
               cbh = (CallbackHandler) (Class.forName(cbhName)).newInstance();
            }catch (Exception e)
            {
               error("Could not load Callback Handler. Check your classpath");
               e.printStackTrace();
               return;
            }
         mig.setCBH(cbh);
         mig.setVaultPassword(pwd);

         mig.migrate();
      }catch (Exception ie)
      {
         ie.printStackTrace();
      }
   } // end of main

   /**
    * The actual core method: reads the input property file and generates the output property file.
    * 
    * Operations done:
    * 1. Process properties from the properties file.
    * 2. Shifts domain realms to java realm configuration options
    * 3. Shift trust configurations from user based trust
    * 4. Create vaults for RUN-AS configuration
    */
   private void migrate() throws FileNotFoundException, IOException
   {
      //read input property file
      BufferedReader fr = new BufferedReader(new FileReader(_propertyFile));
      ArrayList inprops = new ArrayList();
      String str = fr.readLine();//read input property line by line from the property file

      Set allowedDoms = new HashSet();//hosts domains listed in the authDomains property
      Set newRealms = new HashSet();//hosts other realms configured in the property file

      while (str != null)
      {
         // The raw line is stored before trimming, so unchanged lines are written back exactly as
         // read.
         inprops.add(str);

         if (str.startsWith("#"))
         {
            str = fr.readLine();
            continue;
         }
         //clean up spaces
         str = str.trim();
         if (str.equals(""))
         {
            str = fr.readLine();
            continue;
         }

         int ind = str.indexOf("=");

         if (ind >= 0)//indicates a property name/value pair
         {
            String prop = str.substring(0, ind).trim();//extract property name
            String value = str.substring(ind + 1).trim();//extract property value

            if (prop.equalsIgnoreCase(AUTH_DOMAINS_PROP))
            {
               System.out.println("Available domains are ..." + value);
               StringTokenizer st = new StringTokenizer(value, ",");

               while (st.hasMoreTokens())
                  allowedDoms.add(st.nextToken());
            }
            else if (prop.equalsIgnoreCase(LOGIN_PROP))
            {
               System.out.println("Found *new* login property!!");
               StringTokenizer st = new StringTokenizer(value, ",");

               while (st.hasMoreTokens())
                  newRealms.add(st.nextToken());
            }
         }
         str = fr.readLine();
      }
      fr.close();

      ArrayList outprops = new ArrayList();// will store all formed properties to write back to a file if needed
      ArrayList runas = null; //will store run as vault property, if any
      String vfile = null;
      boolean modified = false;
      String jaasConfig = null;
      ArrayList runasprops = new ArrayList();

      //process all of the cmd property line by line to determine what to write 
      //in the output file
      Iterator it = inprops.iterator();
      while (it.hasNext())
      {
         str = (String) it.next();
         String actual = str.trim();
         int ind = actual.indexOf("=");
         // Comments, blank lines and lines without '=' are copied through verbatim.
         if (actual.startsWith("#") || actual.equals("") || ind < 0) //not a valid prop=val pair
         {
            outprops.add(str);
            continue;
         }
         String prop = actual.substring(0, ind).trim();
         String val = actual.substring(ind + 1).trim();

         if (prop.equals(SECURE_LOGIN_PROP))
         {
            // If secure Login, then generate the vault file, change property.
            if (!val.equalsIgnoreCase("true") && !val.equalsIgnoreCase("false"))
            {
               vfile = isValid(val);
               runas = processVaultProp(vfile);
               if (runas != null)
               {
                  // ".new" is appended only when entries were read, so the vault property then
                  // points at the regenerated file.
                  if (_overwrite == false)
                     vfile += ".new";
                  str = VAULT_PROP + "=" + vfile;
               }
               modified = true;
            }
         }
         else if (prop.equals(AUTHN_CONFIG_PROP))
         {
            // A config file given on the command line takes precedence over the one named in the
            // property file.
            if (_configFile == null)
               _configFile = isValid(val);
            jaasConfig = str;
         }
         else if (prop.indexOf(".runas.") > 0)
         {
            // Caller identity needs no vault entry
            if (!val.equalsIgnoreCase("use-caller-identity") && !val.equalsIgnoreCase("use_caller_identity"))
            {
               runasprops.add(str);
            }
         }
         else if (prop.startsWith(TRUST_PROP) && prop.indexOf(".all") < 0)
         {
            String newval = processTrustProp(val, allowedDoms);
            if (!newval.equals(val))
            {
               str = prop + "=" + newval;
               modified = true;
            }
         }
         if (str != null)
            outprops.add(str);
      }
      // Attach the config.
      int ret = migrateConfig(_configFile, outprops, newRealms);
      // The vault logins below use the configuration that the new properties point to.
      _loginConfig = (ret == CONFIG_DONE && !_overwrite) ? _configFile + ".new" : _configFile;

      // CONFIG_DONE means a new config file was written, and CONFIG_EMPTY means none will be.
      if (ret != CONFIG_NO_OP)
      {
         // Something has changed
         modified = true;

         if (ret == CONFIG_EMPTY)
         {
            // Remove the config file entry 
            if (jaasConfig != null)
               outprops.remove(jaasConfig);
         }
         else
         {
            // Need an output..
            if (_overwrite == false)
            {
               // point to new config

               if (jaasConfig != null)
               {
                  // The new value is inserted at the old line's index and the old line, now
                  // shifted to index + 1, is removed, so it keeps its place. The comment and the
                  // blank line both go in at index afterwards, so they end up in the order blank,
                  // comment, property.
                  int index = outprops.indexOf(jaasConfig);
                  outprops.add(index, AUTHN_CONFIG_PROP + "=" + _configFile + ".new");
                  outprops.remove(index + 1);

                  outprops.add(index, "# Pointing to new configuration " + _configFile + ".new");
                  outprops.add(index, "");
               }
               else
               {
                  outprops.add("");
                  outprops.add("# Pointing to new configuration " + _configFile + ".new");
                  outprops.add(AUTHN_CONFIG_PROP + "=" + _configFile + ".new");
               }
            }
         }
      }
      // Vault entries cannot be regenerated without a JAAS configuration, so this case only
      // reports an error.
      if ((runas != null) && (_configFile == null))
      {
         error("A config file must be specified for procesing vault property");
      }

      boolean err = false;
      if ((runas != null) && (_configFile != null))
      {
         // Make the new vault
         if (VaultMigrator.createVault(vfile, _loginConfig, _cbh, runas, null, _pwd) == false)
         {
            System.out.println("******** Vault Generation failed ********");
            err = true;
         }
      }

      // Run-as properties whose value is use-caller-identity were never collected, so only
      // explicit identities reach here.
      if (runasprops.isEmpty() == false)
      {
         // A non-null vfile means a secure-login vault was already found, so run-as identities go
         // into that vault. Otherwise a separate runas_vault is created.
         if (vfile == null) // Need to generate a new vault for it.
         {
            Map runasws = new HashMap();
            Map runasMap = new HashMap();
            processRunAsProp(runasprops, runasws, runasMap, outprops);
            if (runasws.isEmpty() == false)
            {
               modified = true;
               //Create the runas vault. 
               if (VaultMigrator.createVault("runas_vault", _loginConfig, _cbh, null, runasws, _pwd) == false)
               {
                  System.out.println("******** RunAS Vault Generation failed ********");
                  err = true;
               }
               else // add vault entry 
               {
                  // Remove the run-as properties from outprops..
                  Iterator rit = runasws.keySet().iterator();
                  while (rit.hasNext())
                  {
                     // runasMap maps each alias to its rewritten property line. createVault left
                     // in runasws only the identities it could not store, so their lines, which
                     // name no alias of runas_vault, are dropped from the output.
                     String property = (String) runasMap.get(rit.next());
                     outprops.remove(property);
                  }
                  // Add vault property   
                  outprops.add("");
                  outprops.add("# RUN-AS identities are stored in runas_vault.");
                  outprops.add("# This property loads the runas_vault.");
                  outprops.add(VAULT_PROP + "=runas_vault");
               }
            }
         }
         else
         { // Extract user ids and passwords and put them in the existing vault.
            processRunAsPropWithVault(runasprops, vfile, outprops);

         }
      }

      if (modified == true)
      {
         // Write out the property file.
         System.out.println();
         System.out.println("Generating property file " + (_overwrite ? _propertyFile : _propertyFile + ".new"));
         System.out.println();
         // The file is truncated rather than appended. It is only written when some property or
         // the config actually changed.
         PrintWriter po = new PrintWriter(new FileWriter(_overwrite ? _propertyFile : _propertyFile + ".new", false), true);
         Iterator ii = outprops.iterator();
         while (ii.hasNext())
         {
            String line = (String) ii.next();
            po.println(line);
         }
         po.close();
      }
      if (err)
      {
         System.out.println("Partial migration complete. There were some errors..");
      }
      else if (modified)
         System.out.println("Done Migration. Check the result of migration before using the files ");
      else
         System.out.println("Nothing to migrate");
   } // end of migrate

   /**
    * Set password for Vault file.Vault file passwords may not always be present; so this method takes care of such situations.
    */
   public void setVaultPassword(String pwd)
   {
      if (pwd != null)
      {
         try
         {
            // If the encoding fails, _pwd stays null and the vault is opened without a password.
            _pwd = pwd.getBytes("UTF-8");
         }catch (Exception pe)
         {
         }
      }
   } // end setVault password

   private boolean processRunAsPropWithVault(ArrayList runasprops, String vfile, ArrayList out) throws IOException
   {
      boolean ret = false;
      VaultGen.setVaultFile(vfile);
      VaultGen.setCallbackHandler(_cbh);
      VaultGen.setConfig(_loginConfig);
      VaultGen.init();

      // Ensure there are no clashes.. If so skip that property.
      List vals = VaultGen.listAliases();

      Iterator ii = runasprops.iterator();
      while (ii.hasNext())
      {
         String str = (String) ii.next();
         String actual = str.trim();
         int ind = actual.indexOf("=");
         String val = actual.substring(ind + 1).trim();
         // Values that already name an alias in the vault are skipped, so existing entries are not
         // overwritten.
         if (vals.contains(val) == false)
         {
            String[] alias = new String[1];
            String[] newprop = new String[1];
            IdentityWallet wallet = processRunAsEntry(str, alias, newprop, out);
            try
            {
               if (wallet != null)
               {
                  VaultGen.runAs(alias[0], wallet);
                  ret = true;
               }
            }catch (Exception e)
            {
               System.out.println("Exception " + e.getMessage());
               System.out.println("unable to add Run-As alias " + alias[0]);
               // The rewritten property line is removed when the alias could not be stored in the
               // vault.
               out.remove(newprop[0]);
            }
         }
      }
      VaultGen.genVault();
      return ret;
   } // end processRunAsPropWithVault

   private IdentityWallet processRunAsEntry(String str, String[] alias, String[] newprop, ArrayList out)
   {
      String actual = str.trim();
      int ind = actual.indexOf("=");

      String prop = actual.substring(0, ind).trim();
      String val = actual.substring(ind + 1).trim();
      int index = prop.indexOf(".runas.");
      if (index > 0 && (prop.indexOf("vbroker.security.domain") >= 0))
      {
         // The 8 skips ".domain." and the 7 skips ".runas.". For example,
         // "vbroker.security.domain.D1.runas.admin" gives domain "D1" and role "admin".
         String domain = prop.substring(prop.indexOf(".domain.") + 8, index);
         String role = prop.substring(index + 7);

         System.out.println("Found runas property for domain " + domain);

         System.out.println("user " + val + " is configured to be in Run-AS role " + role);
         // Now we need to create an Identity Container.
         char[] pwd = null;
         int index2 = val.indexOf('@');
         // Only the user@realm form produces an identity. Other values yield null and leave the
         // property as it is.
         if (index2 < 0)
         {
            if (val.equalsIgnoreCase("use-caller-identity"))
            {
               System.out.println("RunAS use-caller-identity OK");
            }
            else
               System.out.println(val + " not supported." + "Only <user>@<realm> format supported at this time ");
         }
         else
         {
            //We got a login.
            //Need to prompt for the password. Splitup userid and realm.

            try
            {
               // The password is requested through the callback handler before the user and realm
               // are split.
               pwd = DataCollection.getPassword("Enter Password for user " + val, _cbh, false);
            }catch (Exception e)
            {
               e.printStackTrace();
               return null;
            }
            String user = val.substring(0, index2);
            String realm = val.substring(index2 + 1);

            // Finally - put in the new entry
            alias[0] = user + "_" + realm;
            // The rewritten property replaces the original line at the same position. It is added
            // at rindex, which pushes the original to rindex + 1, where it is then removed.
            int rindex = out.indexOf(str);
            // The property now names the vault alias instead of holding user@realm. For example,
            // "bob@corp" becomes alias "bob_corp".
            newprop[0] = prop + "=" + alias[0];
            out.add(rindex, newprop[0]);
            out.remove(rindex + 1);

            return new IdentityWallet(user, pwd, realm);
         }
      }
      return null;
   } // end of processRunAsEntry

   private void processRunAsProp(ArrayList runasprops, Map wallets, Map runasMap, ArrayList out)
   {
      Iterator ii = runasprops.iterator();
      while (ii.hasNext())
      {
         String str = (String) ii.next();
         String[] alias = new String[1];
         String[] newprop = new String[1];
         IdentityWallet wallet = processRunAsEntry(str, alias, newprop, out);
         if (wallet != null)
         {
            wallets.put(alias[0], wallet);
            runasMap.put(alias[0], newprop[0]);
         }
      } // end while
   } // end of processRunAsProp

   private ArrayList processVaultProp(String property) throws FileNotFoundException
   {
      return VaultMigrator.readVault(new FileInputStream(property), _pwd, null);
   } // end of processVaultProp

   private String processTrustProp(String val, Set allowedDoms)
   {
      // Try to validate that this is indeed a principal, or a role itself.
      // If you find a role, then we indicate that the property is OK to be taken care of
      // either a principal name or a role.  If the user enters a new principal, 
      // then this entry signifies a role name. Do not validate for certain now.

      if (val.indexOf('@') > 0)
      {
         String domain = getDomain(val);
         if (domain == null)
            System.out.println("May be Principal " + val + " is invalid...still proceeding..");
         else if (allowedDoms.contains(domain))
            System.out.println("Looks like " + val + "is a valid assertion" + "...still proceeding..");

      }
      else if (val.indexOf('=') <= 0) // neither a principal nor a distinguished name
      {
         return val;
      }
      System.out.println("Reconfiguring user based trust " + "Assertion to role based" + " one.");

      // Let the user enter a value.. 
      String role = getName("Enter role@domain or role for user " + val);
      // No answer keeps the original value.
      if (role == null)
         return val;
      String dom = getDomain(role);
      // When no authDomains property was found, any domain is accepted.
      if (dom != null && !allowedDoms.isEmpty() && (allowedDoms.contains(dom) == false))
      {
         System.out.println("Invalid domain " + dom);
         System.out.println("Available domains are " + allowedDoms);
         role = getName("Re-Enter role@domain or role for user " + val);
         if (role == null)
            return val;
         // A second answer without a domain is accepted as a plain role.
         if ((dom = getDomain(role)) == null)
            return role;
         else if (!allowedDoms.isEmpty() && (allowedDoms.contains(dom) == false))
         {
            System.out.println("Invalid domain " + dom);
            System.out.println("Trust initialization will fail..");
            System.out.println("For proper initialization remove " + val + " from trust assertion list");
            // After two invalid domains the original value is kept.
            return val;
         }

      }
      System.out.println("Trusting " + role);
      return role;
   }

   public String getDomain(String val)
   {
      int ind = val.indexOf('@');
      // An '@' at the start or at the end yields no domain. For example, "@x" and "user@" both
      // return null, while "r@D" returns "D".
      if (ind <= 0 || ind >= val.length() - 1)
         return null;
      else
         return val.substring(ind + 1);
   } // end of getdomain

   private String getName(String prompt)
   {
      Callback[] c = new Callback[1];
      NameCallback cb = new NameCallback(prompt);
      c[0] = cb;

      try
      {
         _cbh.handle(c);
         return cb.getName();
      }catch (Exception e)
      {
         // Any failure of the callback handler, including a null handler, yields null instead of
         // an exception.
         return null;
      }
   } // getName()

   private int migrateConfig(String config, ArrayList out, Set newRealms) throws IOException
   {
      if (config == null)
      {
         return CONFIG_NO_OP;
      }

      Configuration configuration = new Configuration(config);
      boolean clientRemoved = false;
      // The 'Client' entry is removed first, so a configuration holding only 'Client' ends up
      // empty.
      if (configuration.getAppConfigurationEntry("Client") != null)
      {
         System.out.println("Removing obsolete 'Client' configuration");
         configuration.removeAppConfiguration("Client");
         clientRemoved = true;
      }

      // CONFIG_EMPTY makes the caller drop the authentication config property instead of pointing
      // it at a new file.
      if (configuration.getAllAppNames().isEmpty())
      {
         System.out.println("Configuration is empty now. " + "Configuration output will not be written");
         return CONFIG_EMPTY;
      }
      AppConfigurationEntry[] domains = configuration.getAppConfigurationEntry("System");
      // Without a 'System' entry the configuration is unchanged, unless 'Client' was removed.
      if (domains == null)
      {
         if (!clientRemoved)
            return CONFIG_NO_OP;
         PrintWriter pw = new PrintWriter(new FileWriter(_overwrite ? _configFile : _configFile + ".new"));
         configuration.write(pw);
         pw.close();
         return CONFIG_DONE;
      }
      // Indicate that we are in change mode.

      configuration.removeAppConfiguration("System");

      // Multiple Realms in one challenge can happen. That would need COnfig
      // editing.
      // Handle the case where the domain is configured with all its authdomain

      ArrayList realms = new ArrayList();

      System.out.println("Found 'System' configuration. " + "The System configuration is obsolete.");
      System.out.println("Processing 'System' configuration");

      for (int i = 0; i < domains.length; i++)
      {
         AppConfigurationEntry entry = domains[i];
         // Get the realm name, reconfigure login to realm
         String realm = (String) entry.getOptions().get("realm");
         // Certificate modules without a realm are mapped to the catch-all realm entry.
         boolean isCert = (entry.getLoginModuleName().equalsIgnoreCase("com.borland.security.provider.authn.CertLoginModule"));
         if (realm != null)
         {
            // Checks only one level deep
            if (configuration.getAppConfigurationEntry(realm) != null)
            { // Realm config exists..
             //Add to the list
               System.out.println("Found valid realm in Configuration for " + realm + ", adding to login");
               realms.add(realm);
            }
            else
            { // Need to add the entry.
               // The realm is not referenced by its own configuration entry,
               // so do the java domain configuration here.
               if (entry.getLoginModuleName().equalsIgnoreCase("com.borland.security.provider.authn.ClientSideDataCollection"))
               {
                  System.out.println("Reconfiguring com.borland.security.provider." + "authn.ClientSideDataCollection "
                                     + "for " + realm);
                  // ClientSideDataCollection realms are not given a config entry. They are listed
                  // with a "GSSUP#" prefix instead.
                  realms.add("GSSUP#" + realm);
               }
               else
               {
                  System.out.println("Adding realm " + realm);
                  AppConfigurationEntry newEntry;
                  // The options are copied before removing "realm", because the realm becomes the
                  // name of the new entry rather than an option.
                  Map options = new HashMap(entry.getOptions());
                  options.remove("realm");

                  newEntry = new AppConfigurationEntry(entry.getLoginModuleName(),
                                                       entry.getControlFlag(),
                                                       options);
                  AppConfigurationEntry[] convert = new AppConfigurationEntry[1];
                  convert[0] = newEntry;

                  configuration.addAppConfiguration(realm, convert);
                  realms.add(realm);
               }

            }
         }
         else
         {
            if (isCert) // Use the All Realm case.
            {
               System.out.println("Reconfiguring com.borland.security.provider." + "authn.CertLoginModule");
               // This adds the form "Certificate#ALL".
               realms.add("Certificate" + "#" + "ALL");
            }
            else
            {
               System.err.println("Entry for LoginModule " + entry.getLoginModuleName() + "has no specified realm, ignoring");
            }
         }
      }
      // Write this out to the new config file, write the order of verifiers
      // to the properties file

      // Collect the realms, plus any new ones.
      boolean isClash = false;
      Iterator itt = newRealms.iterator();
      while (itt.hasNext())
      {
         Object obj = itt.next();
         // Realms from an existing login realms property are appended after the converted ones
         // without duplicates. Any addition marks the output comment.
         if (realms.contains(obj) == false)
         {
            isClash = true;
            realms.add(obj);
         }
      }
      // Set realms property. If we are in change mode.
      StringBuffer realm = new StringBuffer();
      itt = realms.iterator();
      while (itt.hasNext())
      {
         Object obj = itt.next();
         realm.append(obj);
         // The realms are joined with commas and no trailing separator. For example,
         // "R1,GSSUP#R2".
         if (itt.hasNext())
            realm.append(",");
      }
      out.add("");
      out.add("# This property corresponds to your ");
      out.add("# previously existing 'System' JAAS Configuration entry");

      if (isClash)
      {
         out.add("#and other realms previously configured");
      }
      out.add(LOGIN_PROP + "=" + realm.toString());

      // This is checked again because removing 'System' can leave no entries.
      if (configuration.getAllAppNames().isEmpty())
      {
         System.out.println("Configuration is empty now. " + "Configuration output will not be written");
         return CONFIG_EMPTY;
      }

      System.out.println();
      System.out.println("Generating configuration file... " + (_overwrite ? _configFile : _configFile + ".new"));
      System.out.println();

      // With -ow the original config file is overwritten. Otherwise the output goes to a ".new"
      // sibling.
      PrintWriter pw = new PrintWriter(new FileWriter(_overwrite ? _configFile : _configFile + ".new"));
      configuration.write(pw);
      pw.close();

      return CONFIG_DONE;
   }// end of migrate config

   private String _propertyFile;            // read inputs from this file

   private String _configFile;              // JaasConfig file

   private String _loginConfig;             // JaasConfig file of the migrated properties

   private String _workingDir;              // current working directory

   private boolean _overwrite;                    //whether or not to overwrite any file change

   private CallbackHandler _cbh;            //callback handler for authentication prompt

   private byte[] _pwd = null;              // password for Vault file, is null otherwise

   private static final int CONFIG_DONE = 0;

   private static final int CONFIG_NO_OP = 1;

   private static final int CONFIG_EMPTY = 2;

   private static final String SECURE_LOGIN_PROP = "vbroker.security.login";

   private static final String AUTHN_CONFIG_PROP = "vbroker.security.authentication.config";

   private static final String VAULT_PROP = "vbroker.security.vault";

   private static final String TRUST_PROP = "vbroker.security.assertions.trust.";

   private static final String AUTH_DOMAINS_PROP = "vbroker.security.authDomains";

   private static final String DEFAULT_CBH = "com.borland.security.provider.authn.HostCallbackHandler";

   private static final String LOGIN_PROP = "vbroker.security.login.realms";

} // end of class Migrator
