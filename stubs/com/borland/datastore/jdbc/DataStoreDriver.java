/*
 * Stand-in for the embedded datastore's JDBC driver: takes jdbc:borland:dslocal:<file> URLs and
 * opens the H2 file that the stand-in DataStore made for <file>.
 */
package com.borland.datastore.jdbc;

import com.borland.datastore.DataStore;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.util.Properties;
import java.util.logging.Logger;

public class DataStoreDriver implements java.sql.Driver {
  private static final String PREFIX = "jdbc:borland:dslocal:";

  static {
    try {
      DriverManager.registerDriver(new DataStoreDriver());
    } catch (SQLException e) {
      throw new ExceptionInInitializerError(e);
    }
  }

  public Connection connect(String url, Properties info) throws SQLException {
    if (!acceptsURL(url))
      return null;
    // The URL is turned into an H2 URL for the same absolute path with IFEXISTS=TRUE, so a store
    // must first be made by DataStore.create. The real driver opens the datastore's own file
    // format, not an H2 database.
    return DriverManager.getConnection(DataStore.h2Url(url.substring(PREFIX.length())) + ";IFEXISTS=TRUE", info);
  }

  public boolean acceptsURL(String url) {
    return url != null && url.toLowerCase().startsWith(PREFIX);
  }

  public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
    return new DriverPropertyInfo[0];
  }

  public int getMajorVersion() { return 1; }
  public int getMinorVersion() { return 0; }
  public boolean jdbcCompliant() { return false; }
  public Logger getParentLogger() { return Logger.getLogger(DataStoreDriver.class.getName()); }
}
