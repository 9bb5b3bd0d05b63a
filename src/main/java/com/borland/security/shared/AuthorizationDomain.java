package com.borland.security.shared;

/**
 * An AuthorizationDomain holds the logic relating to access rights management.
 * All of the logic relating to roles, permissions, establishing privileges for calls to a target or
 * revoking privileges at the end of the call is handled here (or in a delegate).
 *
 */
public interface AuthorizationDomain
{

    /**
     * Checks whether the given principal is in the given role.
     *
     * @param subject The principal of the caller.
     * @param rolename The name of the role.
     * @return true if the caller is in the role.
     */
    public boolean isCallerInRole(java.security.Principal subject, String rolename);

    /**
     * Checks whether the given subject is in the given role.
     *
     * @param subject The subject of the caller.
     * @param rolename The name of the role.
     * @return true if the caller is in the role.
     */
    public boolean isCallerInRole(javax.security.auth.Subject subject, String rolename);

    /**
     * This call is made in the server before control is passed to the target.
     * The AccessControlContext gives the starting context - an array of roles that must
     * be assigned to this incoming call on this target or access is denied.
     *
     * @param ctx  The Current for the call.
     * @param subjectContext The AccessControlledContext (on the resource) for this incoming call.
     * @return true if access is granted.
     */
    public boolean establishPrivileges(Current ctx, AccessControlContext subjectContext);

    /**
     * This is a revoke for every corresponding establish.  This assures
     * that empty threads aren't kicking around and that ThreadLocals (caller context stack)
     * don't really leak into other threads.
     *
     * @param ctx  The Current for the call.
     * @param subjectContext The AccessControlledContext (on the resource) for this incoming call.
     */
    public void revokePrivileges(Current ctx, AccessControlContext subjectContext);

    /**
     * This method takes the prospective caller (and the ACC that will be entered as a caller in the Current)
     * and sees if the subject can put a "runAs" wallet on the stack.  If the method returns TRUE,
     * then the new wallet will be pushed.  NOTE: this wallet push equals a client identity push in the Current.
     *
     * @param ctx  The Current for the call.
     * @param acc The AccessControlledContext (on the resource) for this incoming call.
     * @return BOOLEAN indicating TRUE if the WALLET was swapped and FALSE if no swap occurred.
     */
    public boolean setUpRunAsCallerStack(Current ctx, AccessControlContext acc);

}
