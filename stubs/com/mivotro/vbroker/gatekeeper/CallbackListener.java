/*
 * Stand-in for the gatekeeper's callback listener: each accept takes one connection a server
 * behind the gatekeeper opens, and tells it its stream id (tag).
 */
package com.mivotro.vbroker.gatekeeper;

import com.mivotro.vbroker.ProtocolEngine.ProtocolConnection;

public interface CallbackListener {
  ProtocolConnection accept(int tag);
  void destroy();
}
