package com.borland.security.shared;

import com.borland.security.spi.Privileges;

import javax.security.auth.Subject;
import javax.security.auth.callback.CallbackHandler;

/**
 * "com.borland.security.shared.Current" is the interface
 * to the Current object used to take control of which Subject is currently
 * establishing an administrative Subject to control the call.  Whenever a call is
 * sent to another server the Subject calling the method must either push
 * another administrative Subject into the Current for the call or let the original
 * caller run the incoming call.
 *
 */
public interface Current extends com.borland.security.Current {
/**
 * Return Current callbackhandler for login
 */
    public CallbackHandler getCallbackHandler();

    /**
     * Records the identity of the peer for the current call.
     */
    public void setPeer(Subject peerIdentity);

/**
 * Push the given subject as the caller for the current thread.
 *
 */
    public void pushCaller(javax.security.auth.Subject aSubject);

/**
 * Some callers want to push a principal and not a subject due to Java constraints.
 *
 */
    public void pushCallerPrincipal(java.security.Principal principal);

/**
 * Pop the current subject executing in this thread from the stack.  Returns the
 * subject that is currently popped ONLY if the new subject is NULL (a previous call did not
 * swap a wallet).  Always returns NULL (and does no stack manipulation) if there
 * is no subject representing the caller on the stack.
 *
 */
    public Subject popCaller();

/**
 * Get the subject that is currently calling the active context.
 * If the subject was established on this thread then return the active subject.
 * If the subject was never set but we know the original caller subject we will return this subject.
 * If the active method has no caller subject (anonymous) then we will return null.
 * <p/>
 * This is the correct method to call to establish the "caller subject" when making outgoing
 * calls passing an AssertionQOP (to let the receiving side know what assertions are available
 * for forwarding to another target).
 *
 */
    public javax.security.auth.Subject getInvocationSubject();

    /**
     * Return a marker on the top of the subject stack.  This is used as a reference point in case
     * control returns to a finally block.  If the finally block contains a call to invoke the
     * original call, this baseStackFrame can be used to reset the stack to the point where we entered
     * the method that contained the finally block.
     *
     * @return Object that is used to remember the current location of the base of the subject stack.
     */
    public Object markAssertionStack();

    /**
     * Clear the current stack of references to assertions down to the the stackFrame field of the AssertionContext
     * object that is passed to this method.  In reality, we can just assign the address of the object
     * in the stackframe field to the current top of the stack thread local variable.
     *
     * @param baseStackFrame The stack position to which we want to clear references on this stack.
     */
    public void clearAssertionsToMark(Object baseStackFrame);

    /**
     * Returns the same provider type that Context.getProvider returns.
     */
    public com.borland.security.shared.SecurityServiceProvider getProvider();

    /**
     * Returns the anonymous principal for callers without an identity.
     */
    public java.security.Principal getAnonymous();

    /**
     * Returns the subject form of the anonymous identity; getInvocationSubject returns null rather
     * than this for anonymous callers.
     */
    public javax.security.auth.Subject getAnonymousSubject();

   /**
    * For a given Subject, get the privileges bound to it.
    * These are the actual Identity/AuthN tokens from which we
    * derive roles/principal/assertions..
    *
    * @return  The privileges object or null if none exists
    */
    public Privileges getPrivileges(Subject subject);
}
