/*
 * Stand-in for the embedded datastore's transaction manager: the H2 file behind the stand-in
 * store keeps its own transaction log, so this only marks the store as transactional.
 */
package com.borland.datastore;

public class TxManager {
}
