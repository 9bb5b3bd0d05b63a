/*
 * Stand-in for the embedded datastore: a store file named by setFileName, kept as an H2
 * database file, <name>.mv.db,, which getFileName names. create() makes it with the given user and
 * password, with an "object" column type that holds byte arrays as they are, as the datastore's
 * does; open() checks that it opens with them.
 */
package com.borland.datastore;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

public class DataStore {
  private String fileName;
  private String userName;
  private String password;

  public void setFileName(String fileName) {
    this.fileName = fileName;
  }

  public String getFileName() {
    return new File(fileName).getAbsolutePath() + ".mv.db";
  }

  public void setUserName(String userName) {
    this.userName = userName;
  }

  public void setPassword(String password) {
    this.password = password;
  }

  public void setTxManager(TxManager txManager) {
  }

  public void create() throws DataStoreException {
    try (Connection con = DriverManager.getConnection(h2Url(fileName), userName, password)) {
      con.createStatement().executeUpdate("create domain object as varbinary");
    } catch (SQLException e) {
      throw new DataStoreException(e.getMessage(), e);
    }
  }

  public void open() throws DataStoreException {
    try (Connection con = DriverManager.getConnection(h2Url(fileName) + ";IFEXISTS=TRUE", userName, password)) {
    } catch (SQLException e) {
      throw new DataStoreException(e.getMessage(), e);
    }
  }

  public void close() {
  }

  /** The H2 URL behind a store file name. */
  public static String h2Url(String fileName) {
    return "jdbc:h2:" + new File(fileName).getAbsolutePath();
  }
}
