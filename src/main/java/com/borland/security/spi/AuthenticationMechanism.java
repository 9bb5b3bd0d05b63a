package com.borland.security.spi;

import javax.security.auth.Subject;
import javax.security.auth.callback.CallbackHandler;

/**
 * OMG Mechanism Adapter interfaces with support
 * for CORBA Security methods and modern 2 phase
 * authentication support through create/process
 * model.
 *
 */
public interface AuthenticationMechanism extends MechanismAdapter {


// ContextProcess integration
    public byte[] createInitContext(Subject anIdentity) throws NoCredentialsException;
    /**
     * Returns Target
     */
    public Target processInitContext(Subject subject, byte[] aClientContext);
    /**
     * The final context is exchanged after processInitContext has accepted the client context.
     */
    public byte[] createFinalContext(Subject subject);
    /**
     * Consumes the final context bytes sent by the other side.
     */
    public void processFinalContext (Subject subject,byte[] aClientContext);

    /**
     * Encodes the failure so the other side can read it with processErrorContext.
     */
    public byte[] createErrorContext(Subject subject,Throwable exError);
    /**
     * May use the handler to obtain new credentials and returns the resulting subject.
     */
    public Subject processErrorContext(Subject subject,byte[] anErrorContext, CallbackHandler aCallbackHandler);
    // detroys SS, and only SS related private credentials, only for ERROR recovery
    public void destroyPrivateCredentials(Subject subject);


// Private Credentials,only for IN-PROCESS use.
    public Subject acquireCredentials(Target target,
                                      CallbackHandler handler);

    /**
     * Same as the Target form, but the target is named by alias.
     */
    public Subject acquireCredentials(String alias, CallbackHandler handler);


    /**
     * Looks up a target by service name.
     */
    public Target getTarget(String serviceName);


}
