/*
 * Checks a user name and password against a user table over JDBC and loads the user's groups from
 * a group table. initialize reads the options and opens one connection, either from a JNDI data
 * source or through a driver URL. A dslocal URL is first redirected to a temporary copy of the
 * database files. Stored passwords are compared as they are or against a digest of the given
 * password. Close, called on commit and on failures, drops the connection and the table settings,
 * so a later login on the same instance fails until it is initialized again.
 */
package com.borland.security.provider.authn;

import com.borland.security.provider.PasswordCredential;
import com.borland.security.provider.UserPrincipal;
import com.borland.security.util.LoaderUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.Principal;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Map;
import java.util.Properties;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.security.auth.Subject;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.login.LoginException;
import javax.sql.DataSource;

public class BasicLoginModule
extends RootLoginModule {
    public static final String JDS_LOCAL_DRIVER_PREFIX = "jdbc:borland:dslocal:";
    /**
     * The prefix length is cut from a dslocal URL to get the database file path passed to
     * createTempDB.
     */
    public static final int JDS_LOCAL_DRIVER_LEN = "jdbc:borland:dslocal:".length();
    /**
     * Shared by all instances, it maps each original dslocal URL to the URL of its temporary copy,
     * so a database is copied once and later instances reuse the copy.
     */
    protected static Hashtable _urlPool = new Hashtable();
    protected Connection _con;
    protected String _URL;
    protected String _userTable;
    protected String _usernameFld;
    protected MessageDigest _digest;
    protected Context _context;
    protected String _port;
    /**
     * True by default; only the option value "false" turns digesting off and makes passwords
     * compare raw.
     */
    protected boolean _digestPwd;

    public BasicLoginModule() {
        this._con = null;
        this._URL = null;
        this._userTable = null;
        this._usernameFld = null;
        this._digest = null;
        this._context = null;
        this._digestPwd = true;
    }

    @Override
    public void initialize(Subject subject, CallbackHandler callbackHandler, Map sharedState, Map options) {
        super.initialize(subject, callbackHandler, sharedState, options);
        try {
            // Any failure while reading options or connecting leaves _con null, and moduleLogin
            // then throws "Unable to make connection to database".
            this.getOptions(options);
        }
        catch (Exception ex) {
            this._con = null;
            if (this._debug) {
                ex.printStackTrace();
            }
        }
    }

    protected void getOptions(Map options) throws Exception {
        Object digestType;
        this._URL = (String)options.get("url");
        this._userTable = (String)options.get("usertable");
        if (this._userTable == null) {
            this._userTable = "BESUserTable";
        }
        this._usernameFld = (String)this._options.get("usernamefieldinusertable");
        if (this._usernameFld == null) {
            this._usernameFld = "USERNAME";
        }
        digestType = (String)options.get("digesttype");
        String digestPwd = (String)options.get("digestpassword");
        if (digestPwd != null && digestPwd.equalsIgnoreCase("false")) {
            this._digestPwd = false;
        }
        // With no digest type given, MD5 is used, or SHA when the "type" option is BASIC.
        if (digestType == null || ((String)digestType).equals("")) {
            digestType = "MD5";
            String login = (String)options.get("type");
            if (login != null && login.equalsIgnoreCase("BASIC")) {
                digestType = "SHA";
            }
            if ((login = (String)this._options.get("port")) != null) {
                this._port = login;
            }
        }
        // The name is uppercased before lookup. If the algorithm is unknown and is not SHA, SHA is
        // tried instead. If SHA is unavailable, _digest stays null and moduleLogin throws "Unknown
        // Message Digest type".
        try {
            this._digest = MessageDigest.getInstance(((String)digestType).toUpperCase());
        }
        catch (NoSuchAlgorithmException nsae) {
            if (!((String)digestType).equalsIgnoreCase("SHA")) {
                try {
                    this._digest = MessageDigest.getInstance("SHA");
                }
                catch (Exception ex) {
                    this._digest = null;
                }
            }
        }
        String dsName = (String)options.get("datasource");
        // A named data source is looked up through a JNDI context built with fixed factory
        // settings, and its connection is opened right away.
        if (dsName != null) {
            Properties env = new Properties();
            env.put("java.naming.factory.initial", "com.mivotro.j2ee.jndi.CtxFactory");
            env.put("java.naming.factory.url.pkgs", "com.mivotro.j2ee.jndi");
            this._context = new InitialContext(env);
            this._con = ((DataSource)this._context.lookup(dsName)).getConnection();
        } else {
            String user = (String)options.get("loginuserid");
            String pwd = (String)options.get("loginpassword");
            this._port = (String)options.get("port");
            String readonly = (String)options.get("openreadonly");
            try {
                LoaderUtil.loadClass((String)options.get("driver"));
                String temp = null;
                // Local JDataStore databases are opened through a temporary copy
                if (this._URL != null && this._URL.startsWith("jdbc:borland:dslocal:")) {
                    // For example, "jdbc:borland:dslocal:/d/users.jds" passes "/d/users.jds" to
                    // createTempDB, and the prefix plus the returned copy path becomes the URL
                    // that is connected to and pooled.
                    temp = (String)_urlPool.get(this._URL);
                    if (temp == null) {
                        temp = "jdbc:borland:dslocal:" + this.createTempDB(this._URL.substring(JDS_LOCAL_DRIVER_LEN));
                        _urlPool.put(this._URL, temp);
                    }
                    if (this._debug) {
                        System.err.println(" temporary URL " + temp);
                    }
                    this._URL = temp;
                }
                Properties prop = new Properties();
                // loginuserid and loginpassword must both be set, because Properties.setProperty
                // throws on null, and the catch below then leaves _con null.
                prop.setProperty("user", user);
                prop.setProperty("password", pwd);
                if (readonly != null) {
                    // Any value other than "true", in any case, becomes "false".
                    prop.setProperty("readonly", "true".equalsIgnoreCase(readonly)? "true": "false");
                }
                if (this._port != null) {
                    prop.setProperty("port", this._port);
                }
                this._con = DriverManager.getConnection(this._URL, prop);
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Copies the whole source file in one buffer sized by available() and marks the copy for
     * deletion when the JVM exits. Errors are printed only in debug mode and leave the copy
     * missing.
     */
    protected void createDBFile(String name, String tempName) {
        try (FileInputStream fis = new FileInputStream(name)) {
            byte[] b = new byte[fis.available()];
            fis.read(b);
            try (FileOutputStream fos = new FileOutputStream(tempName)) {
                fos.write(b);
            }
            new File(tempName).deleteOnExit();
        }
        catch (Exception ex) {
            if (this._debug) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Splits the path at the last '/' or else the last '\\', and cuts the name at its first dot,
     * so "/d/users.jds" gives the folder "/d" and the name "users". The name must contain a dot
     * and have at least three characters before it for createTempFile. Otherwise the exception is
     * caught and null is returned.
     */
    protected String createTempDB(String dbName) {
        String ret = null;
        try {
            String dbpath;
            int pos = dbName.lastIndexOf("/");
            if (pos < 0) {
                pos = dbName.lastIndexOf("\\");
            }
            String dbname = null;
            if (pos >= 0) {
                dbpath = dbName.substring(0, pos);
                dbname = dbName.substring(pos + 1, dbName.length());
            } else {
                dbpath = ".";
                dbname = dbName;
            }
            dbname = dbname.substring(0, dbname.indexOf("."));
            File tmpfile = File.createTempFile(dbname, "cached");
            // The temp file only reserves a unique base path, and the three copies with .jds,
            // _LOGA_0000000000 and _LOGA_ANCHOR suffixes are made next to that path.
            tmpfile.delete();
            String tempname = tmpfile.getAbsolutePath();
            String name = dbpath + File.separator + dbname + ".jds";
            String tempName = tempname + ".jds";
            if (this._debug) {
                System.err.println(" Temp database " + tempName);
            }
            this.createDBFile(name, tempName);
            // The .jds copy's path is the return value, even if a log file copy after it fails.
            ret = tempName;
            name = dbpath + File.separator + dbname + "_LOGA_0000000000";
            tempName = tempname + "_LOGA_0000000000";
            this.createDBFile(name, tempName);
            name = dbpath + File.separator + dbname + "_LOGA_ANCHOR";
            tempName = tempname + "_LOGA_ANCHOR";
            this.createDBFile(name, tempName);
        }
        catch (Exception ex) {
            if (this._debug) {
                ex.printStackTrace();
            }
        }
        return ret;
    }

    /**
     * Table and column names come from options and are joined into the SQL text, while the user
     * name is bound as a parameter. An unknown user leaves pwd null, so no match is found and null
     * is returned. A mismatch also returns null, and any exception closes the connection and
     * becomes a LoginException.
     */
    @Override
    protected Principal moduleLogin(PasswordCredential up) throws LoginException {
        if (up != null) {
            StringBuffer query;
            Principal p = null;
            try {
                if (this._con == null) {
                    throw new LoginException("Unable to make connection to database");
                }
                String passwordFld = (String)this._options.get("passwordfield");
                if (passwordFld == null) {
                    passwordFld = "PASSWORD";
                }
                query = new StringBuffer();
                query.append("select ").append(passwordFld);
                query.append(" from ").append(this._userTable);
                query.append(" where ").append(this._usernameFld);
                query.append(" = ?");
                PreparedStatement ps = this._con.prepareStatement(query.toString());
                ps.setString(1, up.username());
                ResultSet rs = ps.executeQuery();
                byte[] pwd = null;
                if (rs.next()) {
                    Object obj = rs.getObject(passwordFld);
                    // A String column is turned into bytes with the platform default charset, and
                    // any other value must already be a byte array.
                    if (obj instanceof String) {
                        pwd = ((String)obj).getBytes();
                    } else {
                        pwd = (byte[])rs.getObject(passwordFld);
                    }
                }
                rs.close();
                ps.close();
                if (this._digest == null) {
                    throw new LoginException("Unknown Message Digest type");
                }
                if (!this._digestPwd) {
                    if (Arrays.equals(pwd, up.password())) {
                        p = this.createUserPrincipal(up);
                    }
                } else if (Arrays.equals(pwd, this._digest.digest(up.password()))) {
                    p = this.createUserPrincipal(up);
                }
                return p;
            }
            catch (Exception ex) {
                ex.printStackTrace();
                this.Close();
                throw new LoginException(ex.getMessage());
            }
        }
        throw new LoginException("Only supports U/P based authentication");
    }

    @Override
    protected void populateAttributes(Principal identity) {
        if (identity == null) {
            return;
        }
        if (identity instanceof UserPrincipal) {
            this.getGroups((UserPrincipal)identity);
        }
    }

    /**
     * With the defaults the query is "select groupName from BESUserGroupTable where userName = ?".
     * Groups are set only when at least one row matches, and any failure closes the connection and
     * is otherwise ignored.
     */
    protected void getGroups(UserPrincipal identity) {
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            HashSet<Object> groups = new HashSet<Object>();
            String field = (String)this._options.get("groupnamefield");
            if (field == null) {
                field = "groupName";
            }
            String gtable = (String)this._options.get("grouptable");
            if (gtable == null) {
                gtable = "BESUserGroupTable";
            }
            String user = (String)this._options.get("usernamefieldingrouptable");
            if (user == null) {
                user = "userName";
            }
            String base = MessageFormat.format("select {0} from {1} where {2} = ?", new String[]{field, gtable, user});
            ps = this._con.prepareStatement(base.toString());
            ps.setString(1, identity.getUserName());
            rs = ps.executeQuery();
            while (rs.next()) {
                groups.add(rs.getString(field));
            }
            rs.close();
            ps.close();
            if (groups.size() > 0) {
                this.setGroups(groups);
            }
        }
        catch (Exception ex) {
            this.Close();
            if (this._debug) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Once _con is null and cleanup has cleared the table name, field name and context, this
     * instance can't serve another login until initialize runs again.
     */
    protected void Close() {
        try {
            if (this._con != null) {
                this._con.close();
            }
        }
        catch (SQLException ex) {
            if (this._debug) {
                ex.printStackTrace();
            }
        }
        finally {
            try {
                if (this._con != null) {
                    this._con.close();
                }
            }
            catch (SQLException ex) {
            }
        }
        this._con = null;
        this.cleanup();
    }

    protected void cleanup() {
        this._userTable = null;
        this._usernameFld = null;
        this._context = null;
    }

    /**
     * The connection is closed whatever super.commit returns. If super.commit throws, Close is
     * skipped.
     */
    @Override
    public boolean commit() throws LoginException {
        boolean success = super.commit();
        this.Close();
        return success;
    }

}
