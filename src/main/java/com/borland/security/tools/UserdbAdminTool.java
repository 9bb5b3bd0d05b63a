/*
 * Command-line administration tool for a user and group database reached over JDBC: it parses
 * options into static fields, loads driver settings from a properties file, opens the connection
 * and then runs one command, a batch file or an interactive loop against a UserdbAdmin instance.
 * All state lives in static fields shared by every method, so main calls parseArgs, loadConfig,
 * openDatabase and storeConfig in that order before any command runs, and closeDatabase at the
 * end. Missing driver, column type, user or password values are prompted for through JAAS
 * callbacks whose setters write straight into those static fields. The int-returning steps report
 * OK, HELP or ERROR, and main turns the first non-OK result into the exit status, with HELP
 * exiting 0.
 */
package com.borland.security.tools;

import com.borland.datastore.DataStore;
import com.borland.datastore.DataStoreException;
import com.borland.datastore.TxManager;
import com.borland.security.provider.authn.CmdLineCallbackHandler;
import com.mivotro.security.passwordbe.MigrateFiledbRDB;
import com.mivotro.vbroker.util.DriverUsage;
import com.mivotro.vbroker.util.StringFunctions;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.OutputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.UnsupportedCallbackException;

/**
 * Every member is static, so the tool is driven entirely through main and keeps no per-instance
 * state.
 */
public class UserdbAdminTool {

    /**
     * Runs schema creation through _admin with the column type chosen for the password bytes, so
     * openDatabase must have built _admin first. The table creation is attempted on every open,
     * not only with -create; the -create flag only decides whether the success message is printed.
     * A SQLException is reported and turned into ERROR.
     */
    private static int verifyTables() {
        if (_dbPasswordType == null) {
            error(" No type specified for password field in the database");
            return ERROR;
        }

        try {
          _admin.createTable(_dbPasswordType);
          if (_create)
            System.out.println(_toolName + ": Created Database Schema");

        } catch (SQLException ex) {
          if (_debug)
            ex.printStackTrace();
          error("Could not create database schema"+ex.getMessage());
          return ERROR;
        }
        return OK;
    }


    /**
     * Creates or opens a local DataStore file whose name is the text after the last colon of the
     * URL, e.g. jdbc:x:dslocal:users.jds gives users.jds. An existing file is only opened as a
     * check, and the finally block closes the store either way, so it is not left open when the
     * JDBC connection is made afterwards.
     */
    private static int createDataStore() {
        int ret = OK;
        String fileName = _dbURL.substring( _dbURL.lastIndexOf(':') + 1 );
        DataStore ds = new DataStore();
        ds.setFileName( fileName );
        File f = new File( ds.getFileName() );

        ds.setUserName( _dbUser );
        ds.setPassword( _dbPassword );
        ds.setTxManager( new TxManager() );
        try {
          if (! f.exists()) {
            System.out.println(_toolName +": Creating database " + _dbURL);
            ds.create();
          } else {
            ds.open();
            System.out.println(_toolName +": database " + _dbURL + " already exists!");
          }
        } catch (DataStoreException x) {
          if (_debug)
            x.printStackTrace();
          error("Error creating database " + _dbURL + " : " + x.getMessage());
          ret = ERROR;
        } finally {
          ds.close();
        }
        return ret;
    }

    /**
     * Prompt for the JDBC driver class; whatever the handler passes to setName is stored directly
     * in _dbDriver rather than in the callback, so getDBProps can read it once ask returns.
     */
    private static class askDriver extends NameCallback {

        askDriver() {
            super("Enter JDBC Driver Name: ");
        }

        public void setName(String str) {
            _dbDriver = str;
        }
    }

    /**
     * Prompt for the SQL column type used for the stored password bytes; the answer lands in
     * _dbPasswordType and may later be saved under the prefix's :bytes key.
     */
    private static class askPasswordType extends NameCallback {

        askPasswordType() {
            super("Enter the database type appropriate for storing bytes: ");
        }

        public void setName(String str) {
            _dbPasswordType = str;
        }
    }

    /**
     * Prompt for the database user name, stored straight into _dbUser.
     */
    private static class askUser extends NameCallback {

        askUser() {
            super("Enter User Name: ");
        }

        public void setName(String str) {
            _dbUser = str;
        }
    }

    /**
     * Prompt for the database password with echo turned off by the false argument; setPassword
     * copies the characters into the _dbPassword string.
     */
    private static class askPass extends PasswordCallback {

        askPass() {
            super("Enter Database Password: ", false);
        }

        public void setPassword(char[] pass) {
            _dbPassword = new String(pass);
        }

    }


    /**
     * Hands all pending prompts to the command-line handler in one call, in list order, so the
     * user answers them as one sequence. Either exception is reported and mapped to ERROR; on
     * success the answers are already in the static fields through the callback setters.
     */
    private static int ask( ArrayList callbacks ) {
        try {
            _handler.handle((Callback [])callbacks.toArray(new Callback[0]));
        } catch (UnsupportedCallbackException x) {
            if (_debug)
                x.printStackTrace();
            error("Handler could not handle callback " + x.getMessage() );
            return ERROR;
        } catch (IOException iox) {
            if (_debug)
                iox.printStackTrace();
            error("Error occured while reading information " + iox.getMessage() );
            return ERROR;
        }
        return OK;
    }

    /**
     * Derives the JDBC subprotocol from the URL and fills in driver, column type, user and
     * password, prompting only for those still null. Example: jdbc:mydb:users gives the prefix
     * mydb, taken from index 5 up to the next colon; if the properties hold mydb and mydb:bytes,
     * both values come from there. Answers given for an unknown prefix are added to _dbProps so
     * storeConfig can save them.
     */
    private static int getDBProps() {

        int i;
        if (! _dbURL.startsWith("jdbc:")) {
            error("Invalid Database URL format");
            return ERROR;
        }
        // The search starts at index 5, just past jdbc:, so a URL without a second colon such as
        // jdbc:mydb is rejected.
        i = _dbURL.indexOf(':',5);
        if (i == -1) {
            error("Invalid Database URL format");
            return ERROR;
        }
        _dbPrefix = _dbURL.substring(5,i);
        // Lowercased because config keys are looked up in lowercase form.
        _dbPrefix = _dbPrefix.toLowerCase();

        // A known prefix replaces any -driver value from the command line; if only the driver key
        // exists, the column type becomes null and is prompted for.
        if (_dbProps.getProperty( _dbPrefix ) != null) {
            _dbDriver = _dbProps.getProperty( _dbPrefix );
            _dbPasswordType = _dbProps.getProperty(_dbPrefix + ":bytes" );
        }

        ArrayList callbacks = new ArrayList();

        if (_dbDriver == null)
            callbacks.add( new askDriver());
        if (_dbPasswordType == null)
            callbacks.add( new askPasswordType());
        if (_dbUser == null)
            callbacks.add( new askUser());
        if (_dbPassword == null)
            callbacks.add( new askPass());
        // Nothing is missing, so there is no prompt and nothing is added to the config.
        if (callbacks.size() == 0)
            return OK;

        i = ask( callbacks );

        if (i != OK)
            return i;
        if (_dbDriver == null) {
            error("Database driver not set");
            return ERROR;
        }
        if (_dbPasswordType == null) {
            error("Database password type not set");
            return ERROR;
        }
        // Only a prefix absent from both the config file and the built-in defaults is recorded,
        // because getProperty also searches the defaults layer.
        if (_dbProps.getProperty( _dbPrefix ) == null) {
            _dbProps.setProperty(_dbPrefix, _dbDriver );
            _dbProps.setProperty(_dbPrefix + ":bytes", _dbPasswordType );
        }

        if (_dbUser == null) {
            error("Database username not set");
            return ERROR;
        }
        if (_dbPassword == null) {
            error("Database password not set");
            return ERROR;
        }

        // The password is masked even in debug output.
        if (_debug) {
          System.err.println("Using configuration:");
          System.err.println("DB URL:" + _dbURL);
          System.err.println("DB Driver:" + _dbDriver);
          System.err.println("DB User:" + _dbUser);
          System.err.println("DB password:" + "********");
        }

        return OK;
    }

    /**
     * Prints option help followed by the command list, and nothing at all when _batch is set. With
     * driverusage true, DriverUsage appends the driver's own option text.
     */
    private static void usage( boolean driverusage ) {

        if (_batch)
            return;

        System.out.println( "Usage: userdbadmin [<driver options>] [<userdbadmin options>] [command]");
        System.out.println( "where <userdbadmin options> are:");
        System.out.println( "-?, -h, -help, -usage                Prints usage information\n" +
                            "-driverusage                         Prints usage including driver options\n" +
                            "Required:\n" +
                            "-db <url>                            URL for the database to connect to\n" +
                            "Optional:\n" +
                            "-dbusertable                         User table name followed by (optional)\n" +
                            "                                       user name field, password field\n" +
                            "                                       e.g. USERTABLE,USERNAME,PASSWORD\n" +
                            "-dbgrouptable                        Group table name followed by (optional)\n" +
                            "                                       user name field, user group field\n" +
                            "                                       e.g. GROUPTABLE,USERNAME,GROUPNAME\n" +
                            "-driver                              Database driver name\n" +
                            "-user                                Database user name\n" +
                            "-password                            Database user password\n" +
                            "-interactive                         Interactive shell\n" +
                            "-config                              Configuration file to read driver info from\n" +
                            "-create                              If JDataStore, and database does not exist\n" +
                            "                                      create one\n\n" );

        commandUsage();

        if (driverusage)
            DriverUsage.printUsage( "DriverUsage.rawOptions");

        return;
    }

    private static void commandUsage() {
        System.out.println("Command is one of the following(* is 0 or more, + is one or more):\n" +
                           "User commands:\n" +
                           "adduser <user> <password> <group>*   Add user with password and make user\n" +
                           "                                      member of group(s)\n" +
                           "removeuser <user>                    Remove user from database and all\n" +
                           "                                      groups\n" +
                           "joingroups <user> <group>+           Add user to group(s)\n" +
                           "leavegroups <user> <group>+          Remove user from group(s)\n" +
                           "test <user> <password>               Test user's password\n" +
                           "updateuser <user> <password>         Update user's password with new\n" +
                           "                                      password\n" +
                           "Group commands:\n" +
                           "addgroups <group>+                   Create group(s)\n" +
                           "removegroups <group>+                Remove group(s)\n" +
                           "List commands:\n" +
                           "listusers                            List all users and their groups\n" +
                           "listgroups                           List all groups and their memberships\n" +
                           "Other commands:\n" +
                           "batch <filename>                     Process all commands in <filename>\n" +
                           "migrate <pdbfile> <pdbpass>          Migrate 4.x filedb database <filename> with\n" +
                           "                                      password <pdbpass> to new database\n" );
    }

    /**
     * The count includes the command word itself, so adduser bob pw has size 3 and meets a minimum
     * of 3. On failure it prints the expected form and returns false, so the caller's condition
     * falls through to its else branch.
     */
    private static boolean numargs( ArrayList ac, int num, String usage) {
      if (ac.size() < num) {
        invalidCommand(ac,usage);
        return false;
      }
      return true;
    }


    /**
     * Appends a single space after each word, leaving a trailing space; the result is used only in
     * messages.
     */
    private static String join( ArrayList words ) {
        StringBuffer ret = new StringBuffer();
        Iterator i = words.iterator();
        while (i.hasNext()) {
            ret.append(i.next());
            ret.append(' ');
        }
        return ret.toString();
    }
    /**
     * In interactive mode only the command list is shown, otherwise the full option usage.
     */
    private static void invalidCommand( ArrayList command , String usage) {
        error("Invalid command: Found: " + join(command) );
        error("Expected " + usage );
        if (_interactive)
            commandUsage();
        else
            usage(false);
    }

    /**
     * Runs each non-comment line of the file as a command with batch set to true, which blocks
     * nested batch commands. The first failing line stops the file and is reported with the
     * reader's 1-based number of the line just read; any exception, such as a missing file,
     * becomes ERROR.
     */
    private static int batch( String filename ) {
        String line;

        try (LineNumberReader in = new LineNumberReader( new FileReader( filename ) )) {
            ArrayList command = new ArrayList();
            String str = null;
            while ((line = in.readLine()) != null) {
                // Lines whose first non-blank character is # are comments.
                if (line.trim().startsWith("#"))
                    continue;
                // The list is reused across lines, so it is cleared before each split.
                command.clear();
                StringFunctions.split(command, line, " ");
                // A line that splits into no words is skipped.
                if (command.size() > 0) {
                    int ret = processCommand( command, true );
                    if (ret != OK) {
                        System.err.println(_toolName + ":" + filename + ":" + in.getLineNumber() + " bad command " + join(command) );
                        return ret;
                    }
                }
            }

        } catch (Exception x) {
            if (_debug)
                x.printStackTrace();
            error("Error processing batch file " + filename + ": "+ x.getMessage() );
            return ERROR;
        }
        return OK;
    }

    /**
     * Reads commands from standard input until quit, in any case, or end of input, both returning
     * OK. A failing command is reported by processCommand but does not end the session, since its
     * result is not checked here.
     */
    private static int interactive() {
        String line;

        try {
            ArrayList command = new ArrayList();
            BufferedReader in   = new BufferedReader( new InputStreamReader(System.in) );
            String str = null;
            System.out.println("Enter \"quit\" to quit.");
            System.out.print("> ");
            while ((line = in.readLine()) != null) {
                if ( line.trim().equalsIgnoreCase("quit") )
                   return OK;
                StringFunctions.split(command, line, " ");
                if (command.size() > 0) {
                    processCommand( command, false );
                    // Cleared only after a non-empty command, since an empty split leaves nothing
                    // in the list.
                    command.clear();
                }
                System.out.print("> ");
            }

        } catch (Exception x) {
            if (_debug)
                x.printStackTrace();
            error("Error reading command ");
            return ERROR;
        }
        return OK;
    }

    /**
     * Resolves connection settings, optionally creates a local DataStore, loads the driver class,
     * connects, builds _admin and then ensures the schema. Each step must succeed before the next,
     * and any exception is reported and becomes ERROR.
     */
    private static int openDatabase() {
        int ret = OK;

        try {
            ret = getDBProps();
            if (ret != OK)
                return ret;

            // The store is created only for a local DataStore URL together with -create; other
            // databases must already exist.
            if (_dbURL.toLowerCase().startsWith("jdbc:borland:dslocal") && _create){

              ret = createDataStore();
            }
            if (ret != OK) return ret;

            // Loading the driver class lets it register itself with DriverManager before
            // getConnection looks for a matching driver.
            Class.forName( _dbDriver );
            _con = DriverManager.getConnection( _dbURL,
                                              _dbUser,
                                              _dbPassword );
            if (_con == null) {
                error("Could not open database. getConnection returned null");
                return ERROR;
            }

            // _dbSchema is null unless -dbusertable or -dbgrouptable was given.
            _admin = new UserdbAdmin(_con, _dbSchema, _dbPasswordDigest);

            ret =  verifyTables();
        } catch (Exception e) {
            if (_debug)
                e.printStackTrace();
            error("Could not open database : " + e.getMessage() );
            return ERROR;
        }
        return ret;
    }

    /**
     * Does nothing when no connection was opened; a close failure is reported as ERROR.
     */
    private static int closeDatabase() {
        try {
            if (_con != null)
                _con.close();
        } catch (SQLException e) {
            if (_debug)
                e.printStackTrace();
            error("Error closing database " + e.getMessage() );
            return ERROR;
        }
        return OK;
    }


    /**
     * Runs one tokenised command against _admin and returns OK or ERROR. It dispatches on the
     * lowercased first letter, then compares full names case-insensitively; the list is cloned so
     * arguments can be removed from the copy while messages still show the caller's full command.
     * Any exception becomes ERROR with its message.
     */
    private static int processCommand( ArrayList oargs , boolean batch ) {

        boolean ret = false;
        int retval  = OK;
        ArrayList args = (ArrayList)oargs.clone();
        Iterator it;
        try {
            String str = (String)args.remove(0);

            switch (Character.toLowerCase(str.charAt(0))) {
            case 'a':
                if (str.equalsIgnoreCase("adduser") && numargs(oargs,3,ADDUSER)) {
                    String user = (String)args.remove(0);
                    String password = (String)args.remove(0);
                    // Every word after the password is a group; the HashSet drops duplicate group
                    // names, and with no words left the set is empty.
                    ret = _admin.adduser(user,password, new HashSet(args));
                } else if (str.equalsIgnoreCase("addgroups") && numargs(oargs,2,ADDGROUPS)) {
                    ret = _admin.addgroups(args);
                } else {
                    error("Invalid command " + join(oargs) );
                }
                break;
            case 'j':
                if (str.equalsIgnoreCase("joingroups") && numargs(oargs,3,JOINGROUPS)) {
                    String user = (String)args.remove(0);
                    ret = _admin.joingroups(user, new HashSet(args));
                } else {
                    error("Invalid command " + join(oargs) );
                }
                break;
            case 'l':
                if (str.equalsIgnoreCase("listusers") && numargs(oargs,1,LISTUSERS)) {
                    it = _admin.listusers().iterator();
                    while (it.hasNext()) {
                        System.out.println( (String)it.next() );
                    }
                    ret = true;
                } else if (str.equalsIgnoreCase("listgroups") && numargs(oargs,1,LISTGROUPS)) {
                    it = _admin.listgroups().iterator();
                    while (it.hasNext()) {
                        System.out.println( (String)it.next() );
                    }
                    ret = true;
                } else if (str.equalsIgnoreCase("leavegroups") && numargs(oargs,3,LEAVEGROUPS)) {
                    String user = (String)args.remove(0);
                    ret = _admin.leavegroups(user,args);
                } else {
                    error("Invalid command " + join(oargs) );
                }
                break;
            case 'r':
                if (str.equalsIgnoreCase("removeuser") && numargs(oargs,2,REMOVEUSER)) {
                    // After the command word is removed, index 0 is the user name and any extra
                    // words are ignored.
                    ret = _admin.deleteuser((String)args.get(0));
                } else if (str.equalsIgnoreCase("removegroups") && numargs(oargs,2,REMOVEGROUPS)) {
                    ret = _admin.deletegroups(args);
                } else {
                    error("Invalid command " + join(oargs) );
                }
                break;
            case 't':
                if (str.equalsIgnoreCase("test") && numargs(oargs,3,TEST)) {
                    ret = _admin.test((String)args.get(0),(String)args.get(1));
                } else {
                    error("Invalid command " + join(oargs) );
                }
                break;
            case 'u':
                if (str.equalsIgnoreCase("updateuser") && numargs(oargs,3,UPDATEUSER)) {
                    ret = _admin.updateuser((String)args.get(0),(String)args.get(1));
                } else {
                    error("Invalid command " + join(oargs) );
                }
                break;
            case 'b':
                if (str.equalsIgnoreCase("batch") && numargs(oargs,2,BATCH)) {
                    // A batch line may not start another batch, so a file cannot recurse into
                    // itself.
                    if (batch) {
                        error("Batch command not valid in batch file");
                        return ERROR;
                    }
                    // The batch result is returned directly, skipping the ret check below.
                    return batch((String)args.get(0));
                } else {
                    error("Invalid command " + join(oargs) );
                }
                break;
            case 'm':
                if (str.equalsIgnoreCase("migrate") && numargs(oargs,3,MIGRATE)) {
                    try {
                      // Migration runs in the constructor using the open connection; an exception
                      // is reported here and leaves ret false, so the command also ends as ERROR.
                      new MigrateFiledbRDB(_con,(String)args.get(0),(String)args.get(1));
                      ret = true;
                    } catch (Exception e) {
                      if (_debug)
                        e.printStackTrace();
                      error("Error migrating PDBfile " + args.get(0) +": " +e.getMessage());
                    }
                } else {
                    error("Invalid command " + join(oargs) );
                }
                break;
            case 'h':
                // Only h or help is accepted; other words starting with h leave ret false and end
                // as an error.
                if (str.equalsIgnoreCase("h") || str.equalsIgnoreCase("help")) {
                    commandUsage();
                    ret = true;
                }
                break;
            default:
                error("Invalid command " + join(oargs) );
                ret = false;
             }



         } catch (Exception e) {
          if (_debug)
            e.printStackTrace();
          error("Command " + join(oargs) + "failed: " + e.getMessage() );
          return ERROR;
         }

         // ret stays false on every path that did not complete, including an unknown name or a
         // failed argument count, so each gets this second message and ERROR.
         if (! ret) {
          error("Error processing command " + join(oargs) );
          retval = ERROR;
         }
                 return retval;
    }

    /**
     * Picks the config file: the -config value, or .userdbadmin.config in the user's home
     * directory. The built-in defaults sit beneath the loaded entries, so size() and
     * _dbPropsEntries count only entries from the file. A missing default file is not an error,
     * but a missing or unreadable -config file is.
     */
    private static int loadConfig() {

       boolean default_config = false;
        if (_config == null) {
          default_config = true;
          _config = System.getProperty("user.home",null);
          if (_config != null) {
            _config = _config + File.separator +".userdbadmin.config";
          } else {
            _config = null;
          }
        }
         // if there is no config file location, just initialize properties and return
        if (_config == null) {
          // With no file location the defaults object itself is used, and storeConfig later does
          // nothing because _config is null.
          _dbProps = _dbDefaults;
          return OK;
        }

        // otherwise read all the properties from the config file
        _dbProps = new Properties( _dbDefaults );
        try (InputStream in = new FileInputStream ( _config )) {
            _dbProps.load( in );
            _dbPropsEntries = _dbProps.size();
        } catch (IOException e) {
            if (_debug)
                e.printStackTrace();
            // if the default file does not exist there is no error
            if (default_config && (e instanceof FileNotFoundException) == true)
               return OK;
            System.err.println(_toolName + ": Unable to load config file " + _config);
            return ERROR;
        }
        return OK;
    }

    /**
     * Writes the properties back only when getDBProps added entries beyond those loaded, e.g. 3
     * loaded plus a new prefix and its :bytes key gives 5 > 3. Properties.store writes the
     * object's own entries, not the built-in defaults.
     */
    private static int storeConfig() {
        if (_config == null) {
            return OK;
        }

        if (_dbProps.size() > _dbPropsEntries) {
            System.out.println(_toolName + ": Writing custom DB configuration to file " + _config);
            try (OutputStream out = new FileOutputStream ( _config )) {
                // store puts # before the header's first line, which is why that line lacks one
                // while the later lines carry their own.
                _dbProps.store( out, header );
            } catch (IOException e) {
                if (_debug)
                    e.printStackTrace();
                error("Unable to store config file " + _config);
                return ERROR;
            }
        }
        return OK;
    }

    /**
     * Reports an unknown option, prints usage and returns ERROR for parseArgs to pass on.
     */
    private static int badOption( String opt ) {
        System.err.println("Unrecognized option: " + opt);
        usage(false);
        return ERROR;
    }

    /**
     * opt is null when the option was the last argument, otherwise it is the dash-prefixed word
     * found where the value should be.
     */
    private static int missingValue(String opt, String msg) {
        if (opt == null) {
            error(msg + ", found no more arguments");
        } else {
            error(msg + ", found : " +opt);
        }
        usage(false);
        return ERROR;
    }

    /**
     * Reads options into the static fields and collects the command words into commands. The first
     * argument not starting with - and everything after it become the command, even words that
     * start with -, and -db must already have been seen. Options taking a value advance i and
     * reject a value that starts with -. Help options return HELP.
     */
    private static int parseArgs( String[] args, ArrayList commands ) {

        boolean db = false;
        int i;

        // No arguments at all show usage and count as help rather than error.
        if (args == null || args.length == 0) {
            usage(false);
            return HELP;
        }

        for (i=0;i < args.length;i++) {

            // if interactive mode, ignore everything else
            if (db && _interactive) {
                System.err.println(_toolName + ": Interactive mode, ignoring extra arguments");
                return OK;
            }

            if (args[i].charAt(0) != '-') {
                if (! db) {
                   error("Missing required option -db");
                   return ERROR;
                }
                for (  ;i < args.length;i++) {
                    commands.add(args[i]);
                }
                return OK;
            }

            if (args[i].length() <= 1) {
                return badOption(args[i]);
            }

            // The switch uses the exact second character, so only options whose first letter is
            // lowercase reach the case-insensitive comparisons; -DB falls to the default branch.
            switch (args[i].charAt(1)) {
                case '?':
                    if (args[i].equalsIgnoreCase("-?")) {
                        usage(false);
                        return HELP;
                    }
                    return badOption(args[i]);

                case 'd':
                    if (args[i].equalsIgnoreCase("-driverusage")) {
                        usage(true);
                        return HELP;
                    }
                    if (args[i].equalsIgnoreCase("-driver")) {
                        if (++i == args.length)
                            return missingValue(null,"Expecting database driver name");
                        if (args[i].charAt(0) == '-')
                            return missingValue(args[i],"Expecting database driver name");
                        _dbDriver = args[i];
                        break;
                    }
                    if (args[i].equalsIgnoreCase("-db")) {
                        if (++i == args.length)
                            return missingValue(null,"Expecting database URL");
                        if (args[i].charAt(0) == '-')
                            return missingValue(args[i],"Expecting database URL");
                        db = true;
                        _dbURL = args[i];
                        break;
                    }
                    if (args[i].equalsIgnoreCase("-dbusertable")) {
                        if (++i == args.length)
                            return missingValue(null,"Expecting user table name");
                        if (args[i].charAt(0) == '-')
                            return missingValue(args[i],"Expecting user table name");
                        // The comma list sets table name, then user column, then password column;
                        // fewer tokens leave the later keys unset, e.g. USERS,NAME sets only the
                        // first two.
                        StringTokenizer st  = new StringTokenizer(args[i], ",");
                        if (st.hasMoreTokens()) setDBSchema("userTable", st.nextToken());
                        if (st.hasMoreTokens()) setDBSchema("userTable.user", st.nextToken());
                        if (st.hasMoreTokens()) setDBSchema("userTable.password", st.nextToken());
                        break;
                    }
                    if (args[i].equalsIgnoreCase("-dbgrouptable")) {
                        if (++i == args.length)
                            return missingValue(null,"Expecting group table name");
                        if (args[i].charAt(0) == '-')
                            return missingValue(args[i],"Expecting group table name");
                        StringTokenizer st  = new StringTokenizer(args[i], ",");
                        if (st.hasMoreTokens()) setDBSchema("groupTable", st.nextToken());
                        if (st.hasMoreTokens()) setDBSchema("groupTable.user", st.nextToken());
                        if (st.hasMoreTokens()) setDBSchema("groupTable.group", st.nextToken());
                        break;
                    }
                    return badOption(args[i]);

                case 'h':
                    if (args[i].equalsIgnoreCase("-help")) {
                        usage(false);
                        return HELP;
                    }
                    if (args[i].equalsIgnoreCase("-h")) {
                        usage(false);
                        return HELP;
                    }
                    return badOption(args[i]);

                case 'u':
                    if (args[i].equalsIgnoreCase("-usage")) {
                        usage(false);
                        return HELP;
                    }
                    if (args[i].equalsIgnoreCase("-user")) {
                        if (++i == args.length)
                            return missingValue(null,"Expecting DB user name");
                        if (args[i].charAt(0) == '-')
                            return missingValue(args[i],"Expecting DB user name");
                        _dbUser = args[i];
                        break;
                    }
                    return badOption(args[i]);

                 case 'p':
                    if (args[i].equalsIgnoreCase("-password")) {
                        if (++i == args.length)
                            return missingValue(null,"Expecting DB user password");
                        if (args[i].charAt(0) == '-')
                            return missingValue(args[i],"Expecting DB user password");
                        _dbPassword = args[i];
                        break;
                    }
                    return badOption(args[i]);

                 case 'c':
                    if (args[i].equalsIgnoreCase("-config")) {
                        if (++i == args.length)
                            return missingValue(null,"Expecting config file name");
                        if (args[i].charAt(0) == '-')
                            return missingValue(args[i],"Expecting config file name");
                        _config = args[i];
                        break;
                    }

                    if (args[i].equalsIgnoreCase("-create")) {
                        _create = true;
                        break;
                     }
                    return badOption(args[i]);

                 case 'i':
                    if (args[i].equalsIgnoreCase("-interactive")) {
                        _interactive = true;
                        break;
                    }
                    return badOption(args[i]);

                 default:
                    return badOption(args[i]);
            }
        }

        // -create or -interactive alone is a valid action; otherwise at least one command word is
        // required.
        if (!_create && !_interactive && commands.size() == 0) {
            error("No action specified");
            usage(false);
            return ERROR;
        }

        return OK;
    }

    /**
     * Runs the steps in order and exits with the first failing status; debug stack traces are
     * enabled by the system property debug=true.
     */
    public static void main( String args[] ) {

        _debug = Boolean.getBoolean("debug");
        int ret = OK;
        ArrayList command = new ArrayList();


        try {
            ret = parseArgs(args, command);
            // HELP is -1 and becomes exit status 0, while ERROR exits with 1.
            if (ret != 0)
                System.exit( (ret == HELP) ? 0 : ret);
            ret = loadConfig();
            if (ret != OK)
                System.exit(ret);

            ret = openDatabase();
            if (ret != OK)
               System.exit(ret);

            // now write out config file if necessary
            storeConfig();

            // In interactive mode no command words were collected, since parseArgs returns as soon
            // as both options are set, and the session's outcome does not change ret.
            if (_interactive)
                interactive();
            else if (command.size() >0) {
                ret = processCommand( command, false );
            } else if (! _create) {
                usage(false);
                int status = ERROR;
            }
        } catch (Throwable x) {
            if (_debug)
                x.printStackTrace();
            error("Internal Error " + x.getMessage() );
            ret = ERROR;
        } finally {
            // Runs after a failed command or an exception, before the final exit.
            closeDatabase();
        }

        System.exit( ret );
    }

    private static void error( String str ) {
        System.err.println(_toolName + ": " + str);
    }

    /**
     * Creates _dbSchema on first use, so it stays null when no table options are given; the keys
     * are what UserdbAdmin receives.
     */
    private static void setDBSchema(String param, String val) {
        if(_dbSchema == null) { _dbSchema = new Properties(); }
         _dbSchema.setProperty(param, val);
    }

    /**
     * Built-in fallback layer for _dbProps: each lowercase JDBC subprotocol maps to a driver
     * class, and subprotocol:bytes maps to the column type for password bytes.
     */
    private static Properties _dbDefaults;
    static {
        _dbDefaults = new Properties();
        _dbDefaults.put("borland","com.borland.datastore.jdbc.DataStoreDriver");
        _dbDefaults.put("oracle","oracle.jdbc.driver.OracleDriver");
        _dbDefaults.put("sybase","com.sybase.jdbcx.SybDriver");

        _dbDefaults.put("borland:bytes", "object");
        _dbDefaults.put("oracle:bytes", "raw (30)");
        _dbDefaults.put("sybase:bytes", "IMAGE");

    }

    private static boolean   _debug = false;
    private static String    _toolName = "UserdbAdminTool";
    private static UserdbAdmin   _admin = null;
    private static boolean   _batch = false;

    /**
     * Path of the config file; null after loadConfig means there is nowhere to save.
     */
    private static String    _config;
    private static Properties _dbProps;
    /**
     * Number of entries loaded from the config file; storeConfig compares against it to detect new
     * ones.
     */
    private static int        _dbPropsEntries;

    /**
     * Connection opened by openDatabase and shared with UserdbAdmin and migration; closed by
     * closeDatabase.
     */
    private static Connection _con = null;
    private static String    _dbPrefix = null;
    private static String    _dbURL = null;
    private static String    _dbUser = null;
    private static String    _dbPassword = null;
    private static String    _dbDriver = null;
    private static String    _dbPasswordType = null;

    private static boolean   _create    = false;
    private static boolean   _interactive = false;

    /**
     * Handler that ask uses to prompt on the command line.
     */
    private static CallbackHandler _handler = new
           CmdLineCallbackHandler();
    private static Properties _dbSchema = null;
    private static String _dbPasswordDigest = null;

/**
 * Comment block written at the top of a saved config file, describing the two keys per subprotocol
 * that getDBProps reads.
 */
private static String header =
" Copyright (c) 2001-2003 Sample Vendor Ltd. All Rights Reserved.\n" +
"# Sample Platform userdbadmin tool configuration file\n" +
"# This file contains configuration information for custom database types\n" +
"# To add a new database to this configuration add two entries\n" +
"# The JDBC URL prefix for the given database in the following form\n" +
"# subprotocol=full classname of driver\n" +
"# subprotocol:bytes=database type suitable to use with getBytes() and setBytes()\n" +
"# for your database\n" +
"# Note: The subprotocol must be in lowercase";


    /**
     * Status codes of the int-returning steps; HELP is negative so main can tell it apart and exit
     * 0.
     */
    public static final int OK   = 0;
    public static final int HELP = -1;
    public static final int ERROR = 1;

    /**
     * Expected-form strings printed by invalidCommand when numargs fails; they mirror the command
     * list in commandUsage.
     */
    public static final String ADDUSER = "adduser <user> <password> <group>*";
    public static final String REMOVEUSER = "removeuser <user>";
    public static final String JOINGROUPS = "joingroups <user> <group>+";
    public static final String LEAVEGROUPS = "leavegroups <user> <group>+";
    public static final String TEST = "test <user> <password>";
    public static final String UPDATEUSER = "updateuser <user> <password>";
    public static final String ADDGROUPS = "addgroups <group>+";
    public static final String REMOVEGROUPS = "removegroups <group>+";
    public static final String LISTUSERS = "listusers";
    public static final String LISTGROUPS = "listgroups";
    public static final String BATCH = "batch <filename>";
    public static final String MIGRATE = "migrate <pdbfile> <pdbpass>";

}
