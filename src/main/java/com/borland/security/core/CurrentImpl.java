/*
 * Keeps per-thread security identity for requests: a peer subject, a stack of caller subjects and
 * a stack of asserted subjects. Each is held in a ThreadLocal, so threads never see each other's
 * values. The public methods read these and resolve principals through the provider's identity
 * services. The inner shared view is registered as a second initial reference and adds operations
 * to set the peer, push and pop callers, mark and unwind the assertion stack and pick the
 * invocation subject. Both views share the same ThreadLocals, so a push through one is seen by
 * reads through the other on that thread.
 */
package com.borland.security.core;

import com.borland.security.Current;
import com.borland.security.LOG;
import com.borland.security.csiv2.SSLConnection;
import com.borland.security.shared.SecurityServiceProvider;
import com.borland.security.spi.Privileges;
import com.mivotro.vbroker.Logging.LoggerObserverImpl;
import com.mivotro.vbroker.PortableInterceptor.ORBInitInfoExt;
import com.mivotro.vbroker.ProtocolEngine.Connection;
import com.mivotro.vbroker.orb.ORB;
import com.mivotro.vbroker.orb.ServerThreadInfo;
import com.mivotro.vbroker.properties.PropertyManager;

import java.security.Principal;
import java.util.EmptyStackException;
import java.util.LinkedList;
import java.util.ListIterator;

import javax.net.ssl.SSLSession;
import javax.security.auth.Subject;
import javax.security.auth.callback.CallbackHandler;

import org.omg.CORBA.BAD_OPERATION;
import org.omg.CORBA.BAD_PARAM;
import org.omg.CORBA.INITIALIZE;
import org.omg.CORBA.LocalObject;
import org.omg.PortableInterceptor.ORBInitInfo;
import org.omg.PortableInterceptor.ORBInitInfoPackage.InvalidName;

public class CurrentImpl extends LocalObject implements Current {
  private ThreadLocal _peer;

  private ThreadLocal _caller;

  private ThreadLocal _assertions;

  private LoggerObserverImpl _observer = null;

  private com.borland.security.shared.Current _sharedCurrent;
  private SecurityServiceProvider _secProvider;

  /**
   * Supplies the callback handler that the shared view returns.
   */
  private ContextImpl _context;

  private ORB _orb;

  public CurrentImpl(ContextImpl context, ORBInitInfo orbInitInfo,
      SecurityServiceProvider provider) {

    // Has no initial value, so the peer is null on each thread until setPeer is called there.
    _peer = new ThreadLocal();
    // Each thread lazily gets its own empty list, so _caller() never returns null.
    _caller = new ThreadLocal() {
      public Object initialValue() {
        return new LinkedList();
      }
    };

    _assertions = new ThreadLocal() {
      public Object initialValue() {
        return new LinkedList();
      }
    };

    // Built before the try so that it exists for the registration below.
    _sharedCurrent = new SharedCurrentImpl();

    try {
      _orb = (ORB) ((ORBInitInfoExt) orbInitInfo).orb();
      PropertyManager pm = (PropertyManager) orbInitInfo.resolve_initial_references("VBPropertyManager");
      _observer = LOG.getLoggerObserver(orbInitInfo, pm);

      _secProvider = provider;

      _context = context;

      // InvalidName from either registration or from the property-manager lookup becomes
      // INITIALIZE.
      orbInitInfo.register_initial_reference("VBSecurityCurrent", this);
      orbInitInfo.register_initial_reference("VBSharedSecurityCurrent", _sharedCurrent);
    }
    catch (InvalidName iname) {
      throw new INITIALIZE("Could not initialize");
    }
  }

  private LinkedList _assertions() {
    return (LinkedList) _assertions.get();
  }

  private Subject _peer() {
    return (Subject) _peer.get();
  }

  private LinkedList _caller() {
    return (LinkedList) _caller.get();
  }

  public Principal getPeerPrincipal() {
    // Passes the peer subject straight to the provider, even when it is null.
    return _secProvider.getIdentityServicesProvider().getPrincipal(getPeerSubject());
  }

  public Subject getCallerSubject() {
    Subject caller = null;
    LinkedList callers = _caller();
    // Precedence is the most recently pushed caller, then the peer, then the provider's anonymous
    // subject. For example, callers [A, B] give B. Assertions are not consulted here, unlike in
    // getInvocationSubject.
    if (!callers.isEmpty())
      caller = (Subject) callers.getLast();
    else if (_peer() != null)
      caller = _peer();
    else
      caller = _secProvider.getIdentityServicesProvider().getAnonymous();

    return caller;
  }

  public void asserting(Principal p) {
    doAssert(p);
  }

  public Subject getPeerSubject() {
    return _peer();
  }

  public Principal getCallerPrincipal() {
    return _secProvider.getIdentityServicesProvider().getWrappedPrincipal(getCallerSubject());
  }

  /**
   * <p>Asserts the specified subject.
   * The specified subject will be used in authorization decisions until a
   * <Code>clearAssertion()</Code> is called.
   */

  public void doAssert(Subject subject) {
    // Rejects null so the assertion stack never holds a null entry.
    if (subject == null)
      throw new BAD_PARAM("Cannot doAssert null");
    else
      _assertions().addLast(subject);
  }

  /**
   * <p>Asserts the specified principal.
   * The principal must be associated with an authenticated subject,
   * and that subject will be used for authorization decisions until a
   * <Code>clearAssertion()</Code> is called.
   */

  public void doAssert(Principal p) {
    try {
      // A null subject from the provider becomes BAD_OPERATION, and the provider's
      // IllegalArgumentException is translated to BAD_OPERATION as well.
      Subject subject = _secProvider.getIdentityServicesProvider().getSubjectFromWrappedPrincipal(p);
      if (subject == null)
        throw new BAD_OPERATION("Invalid principal");
      else
        doAssert(subject);
    }
    catch (IllegalArgumentException e) {
      throw new BAD_OPERATION(e.getMessage());
    }
  }

  /**
   * <p>Clears the previous assertion.
   * If multiple assertions have been made, this will remove the most recent.
   */

  public void clearAssertion() {
    // On an empty stack, LinkedList.removeLast throws NoSuchElementException.
    _assertions().removeLast();
  }

  // csiv2 support

  public SSLSession getPeerSession() {
    // Reads the connection the ORB records for the server thread that is running this call.
    Connection con = ServerThreadInfo.instance(_orb).getConnection();
    if (con == null)
      throw new BAD_OPERATION("The connection has not been established yet.");
    if (!(con instanceof SSLConnection))
      throw new BAD_OPERATION("Current only valid in an SSL Connection");
    return ((SSLConnection) con).getPeerSession();
  }

  // Interface to Shared Ctx

  private class SharedCurrentImpl extends LocalObject implements com.borland.security.shared.Current {
    public CallbackHandler getCallbackHandler() {
      // Reads the context's package-visible handler field directly.
      return _context._handler;
    }

    public Principal getPeerPrincipal() {
      return CurrentImpl.this.getPeerPrincipal();
    }

    public Principal getCallerPrincipal() {
      return CurrentImpl.this.getCallerPrincipal();
    }

    public Subject getPeerSubject() {
      return CurrentImpl.this.getPeerSubject();
    }

    public Subject getCallerSubject() {
      return CurrentImpl.this.getCallerSubject();
    }

    public void asserting(Principal p) {
      doAssert(p);
    }

    public void doAssert(Subject subject) {
      CurrentImpl.this.doAssert(subject);
    }

    public void doAssert(Principal p) {
      CurrentImpl.this.doAssert(p);
    }

    public void clearAssertion() {
      CurrentImpl.this.clearAssertion();
    }

    public void setPeer(Subject subject) {
      // Replaces any earlier peer for this thread; passing null clears it.
      _peer.set(subject);
    }

    public void pushCaller(Subject subject) {
      // There is no null check here, unlike doAssert, so a pushed null becomes the caller that
      // getCallerSubject returns.
      _caller().addLast(subject);
    }

    public void pushCallerPrincipal(Principal principal) {
      pushCaller(_secProvider.getIdentityServicesProvider().getSubjectFromWrappedPrincipal(principal));
    }

    public Subject popCaller() {
      // Returns null instead of throwing when no caller was pushed.
      if (_caller().isEmpty())
        return null;
      return (Subject) _caller().removeLast();
    }

    /**
     * getInvocationSubject
     * It retrieves the subject that has the highest priority as determined by:
     *  the current assertion , if any
     *  the caller subject, if any
     *  the peer subject
     * @return Subject
     *
     */
    public Subject getInvocationSubject() {
      // Returns null when all three are empty, unlike getCallerSubject, which falls back to the
      // anonymous subject. For example, assertions [S] with callers [A] give S.
      Subject result = null;
      LinkedList assertions = _assertions();
      LinkedList callers = _caller();
      if (!assertions.isEmpty()) {
        result = (Subject) assertions.getLast();
      }
      else if (!callers.isEmpty()) {
        result = (Subject) callers.getLast();
      }
      else if (_peer() != null) {
        result = _peer();
      }
      return result;
    }

    public SSLSession getPeerSession() {
      return CurrentImpl.this.getPeerSession();
    }

    /**
     * Marks a position in the assertions stack.
     *
     */

    private class handle {
      /**
       * The size of the assertion stack at marking time; the handle holds nothing else.
       */
      private int _x;

      private handle(int x) {
        _x = x;
      }
    }

    public Object markAssertionStack() {
      // A handle is only a count, so unwinding it on another thread applies that count to that
      // thread's stack.
      return new handle(CurrentImpl.this._assertions().size());
    }

    public void clearAssertionsToMark(Object h) {
      // Example: mark at size 2, then three asserts give size 5, and unwinding removes indexes 2
      // to 4. If clearAssertion has already dropped the size to 1, EmptyStackException is thrown;
      // at size 2 nothing changes.
      if (!(h instanceof handle))
        throw new IllegalArgumentException("Invalid handle");

      if (((handle) h)._x > CurrentImpl.this._assertions().size())
        throw new EmptyStackException();
      else if (((handle) h)._x == CurrentImpl.this._assertions().size())
        return;

      // The iterator starts at the marked index, so only entries added after the mark are removed.
      ListIterator it = CurrentImpl.this._assertions().listIterator(((handle) h)._x);
      while (it.hasNext()) {
        it.next();
        it.remove();
      }
    }

    public SecurityServiceProvider getProvider() {
      return _secProvider;
    }

    public Principal getAnonymous() {
      Subject anon = getAnonymousSubject();
      return _secProvider.getIdentityServicesProvider().getWrappedPrincipal(anon);
    }

    public Subject getAnonymousSubject() {
      return _secProvider.getIdentityServicesProvider().getAnonymous();
    }


    public Privileges getPrivileges(javax.security.auth.Subject subject) {
      // Delegates directly to the provider for any subject passed in, not only the current
      // thread's.
      return _secProvider.getIdentityServicesProvider().getPrivileges(subject);
    }
  }
}
