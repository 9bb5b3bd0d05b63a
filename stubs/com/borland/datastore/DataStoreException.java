/*
 * Stand-in for the embedded datastore's error type.
 */
package com.borland.datastore;

public class DataStoreException extends Exception {
  public DataStoreException(String message, Throwable cause) {
    super(message, cause);
  }
}
