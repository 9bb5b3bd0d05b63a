package com.borland.security.hiops;

import com.mivotro.vbroker.ProtocolEngine.ProtocolAdapter;
import com.mivotro.vbroker.ProtocolEngine.ServerConnectionManager;
import com.mivotro.vbroker.orb.ORB;

/**
 * The HTTPS end point of a server engine that a web container serves (listener type
 * HIOPS-SERVLET): it publishes the HTTPS component of the container's port
 * (<code>&lt;prefix&gt;port</code>) and path like HIOPSListener, and listens on no socket of its
 * own, so it accepts no connection before it is destroyed.
 */
public class HIOPSServletListener extends HIOPSListener
{
  private boolean _destroyed;

  HIOPSServletListener(ORB orb, ServerConnectionManager scm, String prefix)
  {
    super(orb, scm, prefix, false);
  }

  /**
   * This blocks the accepting thread until destroy() and then returns null. Interrupts are
   * ignored, so only destroy() ends the wait, and the timeout is not applied.
   */
  public synchronized ProtocolAdapter accept(long timeout)
  {
    while (!_destroyed) {
      try {
        wait();
      } catch (InterruptedException e) {
        // wait on
      }
    }
    return null;
  }

  /**
   * This overrides SSLListener.destroy(), which would close _serverSocket; that field is null here
   * because nothing is bound.
   */
  public synchronized void destroy()
  {
    // The flag is set under the same lock as accept, so a woken waiter rechecks it and sees true.
    _destroyed = true;
    notifyAll();
  }
}
