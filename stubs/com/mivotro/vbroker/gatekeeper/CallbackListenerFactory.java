/*
 * Stand-in for the host ORB's factory of callback listeners of one type (registered with
 * EngineManager.addCallbackListener), given the callback connection manager and the listener's
 * property prefix.
 */
package com.mivotro.vbroker.gatekeeper;

public interface CallbackListenerFactory {
  CallbackListener create(CallbackConnectionManager manager, String propertyPrefix);
}
