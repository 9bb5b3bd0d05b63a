/*
 * Manages a password database over one JDBC connection: users with digested passwords in one
 * table, and user-to-group pairs in a second table. setValue fixes the table and column names
 * (uppercased, with defaults) and the digest algorithm, and every SQL statement is built from
 * those names. Passwords are never stored as text; adduser, updateuser and test all hash through
 * getPasswordDigest, so they must use the same algorithm. A group with no members is kept as a row
 * whose user column is a single space; getusers(String) filters that row out. Each method
 * prepares, runs and closes its own statements, and commit behaviour is left to the connection.
 */
package com.borland.security.tools;

import com.borland.security.util.KeyUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Set;

/**
 * Use this class to configure a password database.
 * This class uses JDBC to update the password and role data base.
 */
public class UserdbAdmin {
    /**
     * Uses the default names and SHA1, and prints the digest line as setValue does.
     */
    public UserdbAdmin(Connection con) {
	_con = con;
	setValue(null, null);
    }

    public UserdbAdmin(Connection con, Properties prop, String digest) {
	_con = con;
	setValue(prop, digest);
    }

    /**
     * Any algorithm other than SHA1 or MD5 throws before anything is printed. Case is ignored, so
     * "md5" is accepted and kept as given.
     */
    public void setValue(Properties prop, String digest) {
	if (prop == null)
	    prop = new Properties();
	// A property userTable=users gives USERS. With no property, the default BESUSERTABLE is used.
	_dbUserTable = prop.getProperty("userTable", "BESUSERTABLE").toUpperCase();
	_dbUserTableUser = prop.getProperty("userTable.user", "USERNAME").toUpperCase();
	_dbUserTablePassword = prop.getProperty("userTable.password", "PASSWORD").toUpperCase();
	_dbGroupTable = prop.getProperty("groupTable", "BESUSERGROUPTABLE").toUpperCase();
	_dbGroupTableUser = prop.getProperty("groupTable.user", "USERNAME").toUpperCase();
	_dbGroupTableGroup = prop.getProperty("groupTable.group", "GROUPNAME").toUpperCase();
	_dbPasswordDigest = digest;
	if (_dbPasswordDigest == null)
	    _dbPasswordDigest = "SHA1";
	if (!_dbPasswordDigest.equalsIgnoreCase("SHA1") && !_dbPasswordDigest.equalsIgnoreCase("MD5"))
	    throw new RuntimeException("Unknown digest type: " + digest);
	System.out.println("Password digest algorithm is " + _dbPasswordDigest);
    }

    /**
     * Checks that the user and group tables have the expected columns;
     * creates both tables if querying them fails.
     */
    public void createTable(String passwordType) throws SQLException {
	// A cross-join select probes both tables and all four columns in one query. A failing
	// findColumn becomes a RuntimeException and tables are not created. A failing select creates
	// both tables, with passwordType spliced in as the SQL type of the password column.
	ResultSet rs = null;
	Statement st = null;
	st = _con.createStatement();
	try {
	    st.execute("select * from " + _dbUserTable + ", "
		+ _dbGroupTable);
	    rs = st.getResultSet();
	    try {
		rs.findColumn(_dbUserTableUser);
		rs.findColumn(_dbUserTablePassword);
		rs.findColumn(_dbGroupTableUser);
		rs.findColumn(_dbGroupTableGroup);
	    } catch (SQLException e) {
		throw new RuntimeException("Some of the data fields was not found in the tables.\n" + e.toString());
	    }
	} catch (SQLException sqlex) {
	    // create tables if they do not exist
	    st.executeUpdate(" create table " + _dbUserTable + " ( " + _dbUserTableUser + " varchar(35) , " +
	    _dbUserTablePassword + " " + passwordType + ")");
	    st.executeUpdate(" create table " + _dbGroupTable + " ( " + _dbGroupTableUser + " varchar(35) , "
		+ _dbGroupTableGroup + " varchar(35)) ");
	} finally {
	    st.close();
	}
    }

    /**
     * Throws CommandException if any row already has this user name. Otherwise it inserts the
     * digest and then one group row per element of groups, which must be Strings. An empty set
     * adds no group rows.
     */
    public boolean adduser(String user, String password, Set groups) throws CommandException, SQLException {
	PreparedStatement pst = null;
	pst = _con.prepareStatement("select count(*) from " + _dbUserTable +
		     " where " + _dbUserTableUser + " = ?");
	pst.setString(1, user);
	ResultSet result = pst.executeQuery();
	if (result.next() && result.getInt(1) > 0) {
	    result.close();
	    pst.close();
	    throw new CommandException("User already in the Database");
	}
	result.close();
	pst.close();
	byte[] pwd_digest = getPasswordDigest(password);
	// The positional insert relies on the column order user, password, as createTable defines it.
	pst = _con.prepareStatement("insert into " + _dbUserTable + " values (?,?)");
	pst.setString(1, user);
	pst.setObject(2, pwd_digest);
	pst.executeUpdate();
	pst.close();
    
        for (Iterator i = groups.iterator(); i.hasNext();) {
	    pst = _con.prepareStatement("insert into " + _dbGroupTable + " values (?,?)");
	    pst.setString(1, user);
	    pst.setString(2, (String)i.next());
		pst.executeUpdate();
		pst.close();
	    }
	return true;
    }

    // Add group to groupTable
    public boolean addgroups(ArrayList groups) throws CommandException, SQLException {
	// Each group is rejected if any row already names it. Groups earlier in the list stay inserted
	// when a later one throws.
	PreparedStatement pst = null;
	for (Iterator i = groups.iterator(); i.hasNext();) {
	    String var = (String) i.next();
	    pst = _con.prepareStatement("select count(*) from " + _dbGroupTable +
			 " where " + _dbGroupTableGroup + " = ?");
	    pst.setString(1, var);
	    ResultSet result = pst.executeQuery();
	    if (result.next() && result.getInt(1) > 0) {
		result.close();
		pst.close();
		throw new CommandException("Group " + var + " already in the Database");
	    }
	    result.close();
	    pst.close();
	    pst = _con.prepareStatement("insert into " + _dbGroupTable + " values (?,?)");
	    // The single-space user marks a group that exists without members.
	    pst.setString(1, " ");
	    pst.setString(2, var);
	    pst.executeUpdate();
	    pst.close();
	}
	return true;
    }

    // Add user to group(s)
    public boolean joingroups(String user, Set groups) throws SQLException {
	PreparedStatement pst = null;
        for (Iterator i = groups.iterator(); i.hasNext();) {
	    pst = _con.prepareStatement("insert into " + _dbGroupTable + " values (?,?)");
	    pst.setString(1, user);
	    pst.setString(2, (String)i.next());
	    pst.executeUpdate();
	    pst.close();
	}
	return true;
    }

    // Delete user
    public boolean deleteuser(String u) throws SQLException {
	// Group rows are removed before the user row. A user that does not exist is not an error.
	PreparedStatement pst = null;
	pst = _con.prepareStatement("delete from " + _dbGroupTable +
			" where " + _dbGroupTableUser + " = ?");
	pst.setString(1, u);
	pst.executeUpdate();
	pst.close();

	pst = _con.prepareStatement("delete from " + _dbUserTable +
						 " where " + _dbUserTableUser + " = ?");
	pst.setString(1, u);
	pst.executeUpdate();
	pst.close();
	return true;
    }

    // Delete group
    public boolean deletegroups(ArrayList groups)
	throws SQLException {
	// This deletes every row of each group, including the placeholder row and all memberships.
	PreparedStatement pst = null;
	for (Iterator i = groups.iterator(); i.hasNext();) {
	    pst = _con.prepareStatement("delete from " + _dbGroupTable +
					" where " + _dbGroupTableGroup +
					" = ?");
	    pst.setString(1, (String)i.next());
	    pst.executeUpdate();
	    pst.close();
	}
	return true;
    }

    // Remove user from group
    public boolean leavegroups(String u, ArrayList groups)
	throws SQLException {
	PreparedStatement pst = null;
	for (Iterator i = groups.iterator(); i.hasNext();) {
	    pst = _con.prepareStatement("delete from " + _dbGroupTable +
					" where " + _dbGroupTableGroup +
					" = ? and " + _dbGroupTableUser +
					" = ?");
		// The first parameter is the group and the second is the user, matching the order of the
		// where clause.
		pst.setString(1, (String)i.next());
		pst.setString(2, u);
	    pst.executeUpdate();
	    pst.close();
	}
	return true;
    }

    /**
     * Returns distinct user names from the user table, so users with no groups are included.
     */
    public List getusers() throws SQLException {
	PreparedStatement pst = null;
	pst = _con.prepareStatement("select distinct " + _dbUserTableUser +
			 " from " + _dbUserTable);
	ResultSet result = pst.executeQuery();
	ArrayList users = new ArrayList();
	while (result.next())
	    users.add(result.getString(_dbUserTableUser));
	result.close();
	pst.close();
	return users;
    }

    /**
     * Returns the group column of each membership row for this user, in database order.
     */
    public List getgroups(String user) throws SQLException {
	PreparedStatement st = null;
	st = _con.prepareStatement("select " + _dbGroupTableGroup +
			 " from " + _dbGroupTable + " where " +
			 _dbGroupTableUser + " = ?");
	st.setString(1, user);
	ResultSet result = st.executeQuery();
	ArrayList groups = new ArrayList();
	while (result.next())
	    groups.add(result.getString(_dbGroupTableGroup));
	result.close();
	st.close();
	return groups;
    }

    /**
     * Builds one line per user, e.g. "alice: [ admin dev ]", or "bob: [ ]" for a user without
     * groups. This issues one extra query per user.
     */
    public List listusers() throws SQLException {
	ArrayList entries = new ArrayList();
	for (Iterator u = getusers().iterator(); u.hasNext();) {
	    StringBuffer buf = new StringBuffer();
	    String usr = (String) u.next();
	    buf.append(usr + ": [ ");
	    List gs = getgroups(usr);
	    for (Iterator g = gs.iterator(); g.hasNext(); ) {
	    buf.append((String) g.next());
	    buf.append(' ');
	    }
	    buf.append("]");
	    entries.add(buf.toString());
	}
	return entries;
    }

    /**
     * Returns distinct group names, so a group holding only its placeholder row is listed too.
     */
    public List getgroups() throws SQLException {
	PreparedStatement pst = null;
	pst = _con.prepareStatement("select distinct " + _dbGroupTableGroup +
			  " from " + _dbGroupTable);
	ResultSet result = pst.executeQuery();
    ArrayList groups = new ArrayList();
	while (result.next())
	    groups.add(result.getString(_dbGroupTableGroup));
	result.close();
	pst.close();
	return groups;
    }

    public List getusers(String groups) throws SQLException {
	ArrayList users = new ArrayList();
	PreparedStatement st = null;
	st = _con.prepareStatement("select " + _dbGroupTableUser +
			 " from " + _dbGroupTable + " where " +
			 _dbGroupTableGroup + " = ? and " + _dbGroupTableUser + " <> ' '");
	st.setString(1, groups);
	ResultSet result = st.executeQuery();
	while (result.next())
	    users.add(result.getString(_dbGroupTableUser));
	result.close();
	st.close();
	return users;
    }

    public List listgroups() throws SQLException {
	ArrayList entries = new ArrayList();
	for (Iterator u = getgroups().iterator(); u.hasNext();) {
	    StringBuffer buf = new StringBuffer();
	    String usr = (String) u.next();
	    buf.append(usr + ": [ ");
	    List gs = getusers(usr);
	    for (Iterator g = gs.iterator(); g.hasNext(); ) {
		buf.append((String) g.next());
		buf.append(' ');
	    }
	    buf.append("]");
	    entries.add(buf.toString());
	}
	return entries;
    }

    /**
     * Reports the match on standard output and returns true whenever the user exists. Throws
     * CommandException only when no row is found. Only the first matching row is compared.
     */
    public boolean test(String user, String password) throws CommandException, SQLException {
	PreparedStatement pst = null;
	byte[] backup = null;
	pst = _con.prepareStatement("select " + _dbUserTablePassword + " from " +
						_dbUserTable + " where " + _dbUserTableUser +
						" = ?");
	pst.setString(1, user);
	ResultSet result = null;
	result = pst.executeQuery();
	if (result.next()) {
	    // The cast needs the driver to return a byte array for the password column type.
	    byte[] db_pwd_digest = (byte[])result.getObject(_dbUserTablePassword);
	    result.close();
	    pst.close();
	    // The typed password is hashed with the current algorithm and compared byte by byte
	    // against the stored digest.
	    backup = getPasswordDigest(password);
	    if (Arrays.equals(db_pwd_digest, backup))
		System.out.println("User name and password authenticated.");
	    else
		System.out.println("User name or password incorrect.");
	return true;
	}
	result.close();
	pst.close();
	throw new CommandException("Query returned no results");
    }

    /**
     * Rehashes with the current algorithm and overwrites the digest of every row with this user
     * name. No row is not an error.
     */
    public boolean updateuser(String model, String password) throws SQLException {
	byte[] pwd_digest = getPasswordDigest(password);
	PreparedStatement pst = null;
	pst = _con.prepareStatement("update " + _dbUserTable + " set " +
			 _dbUserTablePassword + " = ? where " + _dbUserTableUser + " = ?" );
	pst.setObject(1, pwd_digest);
	pst.setString(2, model);
	pst.executeUpdate();
	pst.close();
	return true;
    }

    /**
     * convertPass turns the characters into bytes, then KeyUtil hashes them. setValue already
     * limits the name to SHA1 or MD5.
     */
    private byte[] getPasswordDigest(String password) {
	if (_dbPasswordDigest.equalsIgnoreCase("SHA1")) {
	    return KeyUtil.sha1_digest(KeyUtil.convertPass(password.toCharArray()));
	} else if (_dbPasswordDigest.equalsIgnoreCase("MD5")) {
	    return KeyUtil.md5_digest(KeyUtil.convertPass(password.toCharArray()));
	} else {
	    throw new RuntimeException("Unknown digest type: " + _dbPasswordDigest);
	}
    }


    /**
     * This is the only connection used by every method.
     */
    private Connection _con = null;
    private String _query = null;
    private String _dbUserTable = null;
    private String _dbUserTableUser = null;
    private String _dbUserTablePassword = null;
    private String _dbGroupTable = null;
    private String _dbGroupTableUser = null;
    private String _dbGroupTableGroup = null;
    /**
     * The algorithm name as passed to setValue, or SHA1. It is compared ignoring case.
     */
    private String _dbPasswordDigest = null;
}
