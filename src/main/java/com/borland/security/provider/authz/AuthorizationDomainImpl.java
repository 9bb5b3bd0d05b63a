/*
 * Decides whether a caller may use a resource in one named authorization domain and, once access
 * is granted, places any run-as identity on the caller's assertion stack. The constructor takes
 * settings out of the options map and picks a provider class. post_init must run next: it fetches
 * the identity services and initializes that provider, falling back to the role-map provider on
 * failure. establishPrivileges and setUpRunAsCallerStack push an assertion-stack mark on a
 * per-thread stack. revokePrivileges later pops that mark on the same thread and clears everything
 * asserted after it. Role checks first look for matching RolePermission credentials on the
 * Subject, then ask the provider.
 */
package com.borland.security.provider.authz;

import com.borland.security.core.AuthenticationContext;
import com.borland.security.provider.authn.VisiPrincipal;
import com.borland.security.shared.AccessControlContext;
import com.borland.security.shared.AuthorizationDomain;
import com.borland.security.shared.Current;
import com.borland.security.shared.EncoderCache;
import com.borland.security.shared.IdentityServicesProvider;
import com.borland.security.shared.SecurityServiceProvider;
import com.borland.security.spi.AuthorizationServiceProvider;
import com.borland.security.spi.InitializationException;
import com.borland.security.spi.Privileges;
import com.borland.security.spi.Resource;
import com.borland.security.spi.RolePermission;
import com.borland.security.util.LoaderUtil;
import com.mivotro.vbroker.Logging.LoggerObserverImpl;
import com.mivotro.vbroker.util.VBLogLevel;

import java.io.File;
import java.security.AccessController;
import java.security.Principal;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.security.auth.Subject;

/**
 * This authorization domain implementation delegates to a pluggable Authorization
 * Service provider. This service provider is responsible for returning
 * the appropriate permissions for the callers of the protected resources.
 * Support is provided for principal delegation through run-as roles.
 */
public class AuthorizationDomainImpl implements AuthorizationDomain {

  private String _domain = null;
  private AuthorizationServiceProvider _authz_provider = null;
  /**
   * Settings handed to the provider's initialize call; the constructor removes the keys it
   * consumes and stores the resolved rolemap_path back.
   */
  private java.util.Map _options;
  protected LoggerObserverImpl _observer;
  /**
   * Default rule for resources that name no required roles: true grants, false denies.
   */
  private boolean _grant;
  /**
   * Set by post_init; once it is non-null, later post_init calls return at once.
   */
  private IdentityServicesProvider _idProvider = null;

  private AuthorizationDomainImpl() {
  }

  public AuthorizationDomainImpl(final String domain,
                                 final java.util.Map props,
                                 final LoggerObserverImpl observer,
                                 final SecurityServiceProvider sp) {

    _observer = observer;
    _domain = domain;
    // When props is non-null it is used directly, so the removals and the put below change the
    // caller's own map.
    _options = props;
    if (props == null) {
      _options = new java.util.HashMap();
    }

    // An absent value or "grant" gives true and "deny" gives false; any other string leaves _grant
    // at its default false.
    String defaultAccessRule = (String) (_options.remove("defaultAccessRule"));
    if (defaultAccessRule == null
        || defaultAccessRule.equals("grant")) {
      _grant = true;

    } else if (defaultAccessRule.equals("deny")) {
      _grant = false;
    }

    final String config_root = (String) (_options.remove("config_root"));
    String rolemap = (String) (_options.remove("rolemap_path"));
    // Without an explicit path the file is named after the domain under config_root, e.g.
    // config_root "/etc/sec" and domain "app" give "/etc/sec/app.rolemap" where the separator is
    // "/".
    if (rolemap == null) {
      rolemap = config_root + File.separator + _domain + ".rolemap";
    } else {
      rolemap = rolemap.trim();
      final File f = new File(rolemap);
      // A relative path is resolved against config_root, e.g. "maps/a.rolemap" becomes
      // "/etc/sec/maps/a.rolemap"; an absolute path is kept as trimmed.
      if (!f.isAbsolute()) {
        rolemap = config_root + File.separator + rolemap;
      }
    }
    // The provider reads the resolved path from this key during initialize.
    _options.put("rolemap_path", rolemap);


    final String p = (String) (_options.remove("provider"));
    if (p != null) {
      try {
        // The named class is created through its no-argument constructor; any Throwable, including
        // a failed cast to AuthorizationServiceProvider, is caught and reported, leaving the field
        // null so the default is chosen below.
        _authz_provider = (AuthorizationServiceProvider)
          LoaderUtil.loadClass(p).newInstance();
      } catch (java.lang.Throwable t) {
        if (_observer != null) {
          if (_observer._logger != null) {
            if (_observer._logger.isLoggingAllowed(VBLogLevel.ALERT)) {
              alert("Role provider " + p + " could not be loaded." + "Will use default");
            }
          }
        }
      }
    }
    if (_authz_provider == null) {
      _authz_provider = getDefaultAuthorizationProvider();
    }
  }

  /**
   * Returns the provider used when no other provider can be loaded or initialized.
   */
  public AuthorizationServiceProvider getDefaultAuthorizationProvider() {
    // A new instance on each call, so the fallback in post_init starts from an uninitialized
    // provider.
    return new RoleMapAuthorizationProvider();
  }

  /**
   * Initializes the authorization provider, falling back to the default one on failure.
   */
  public void post_init(SecurityServiceProvider ssp) {
    if (_idProvider != null) {
      return;
    }
    _idProvider = ssp.getIdentityServicesProvider();

    try {
      // The provider is initialized under a name built from the domain, e.g. domain "app" gives
      // "AuthzService_app", with the options prepared by the constructor.
      _authz_provider.initialize("AuthzService_" + _domain, _options);
    } catch (InitializationException ie) {
      //---- Ok, provider problem... we need to fallback
      if (_authz_provider instanceof RoleMapAuthorizationProvider) {
        throw new IllegalArgumentException("Could not initialize default Authz provider :" + ie);
      }
      if (_observer != null) {
        if (_observer._logger != null) {
          if (_observer._logger.isLoggingAllowed(VBLogLevel.ALERT)) {
            alert("Role provider " + _authz_provider + " failed initialization." + "Will use default");
          }
        }
      }
      // The replacement is initialized with a fixed service name rather than the domain-based one,
      // using the same options.
      _authz_provider = getDefaultAuthorizationProvider();
      try {
        _authz_provider.initialize("AuthzService_Borland", _options);
      } catch (InitializationException ie1) {
        throw new IllegalArgumentException("Could not initialize default Authz provider :" + ie1);
      }
    }
    if (_observer != null) {
      if (_observer._logger != null) {
        if (_observer._logger.isLoggingAllowed(VBLogLevel.NOTICE)) {
          _observer._logger.notice(null, "Authorization Service provider " +
            _authz_provider.getName() + " " + "initialized");
        }
      }
    }
  }

  /**
   * Logs the collected reasons of an access control decision.
   */
  private void printReasons(LinkedList reasons,
                            Subject subject,
                            String resource,
                            boolean grant) {

    if (_observer != null) {
      if (_observer._logger != null) {
        if (_observer._logger.isLoggingAllowed(VBLogLevel.INFO)) {

          // A null list prints just the header and footer.
          if (reasons == null) {
            reasons = new LinkedList();
          }
          if (resource == null) {
            resource = "null";
          }

          StringBuffer text = new StringBuffer(
            "\n\n:::::::::::::::::::::::::: ACCESS CONTROL DECISION :::::::::::::::::::::::::::::\n" +
            "\nRESOURCE  : [" + resource + "]\n" +
            "\nSUBJECT   : [" + (subject == null ? "null" : subject.toString()) +
              "]\n" + "\nDECISION : " + (grant ? "GRANTED" : "DENIED") + "\n\n");

          // Reasons are collected with addFirst, so they print in reverse order of collection: the
          // verdict line first, then the evidence found before it.
          for (Iterator iter = reasons.iterator(); iter.hasNext();) {
            text.append((String) iter.next() + "\n\n");
          }
          text.append(
            "\nEnd of Access Control Decission\n" +
            "::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::\n");

          _observer._logger.info(null, text.toString());
        }
      }
    }
  }

  /**
   * Check if the caller has enough privileges to execute
   * the called method.
   *
   * @param currentRef The Current reference that holds the caller's identity.
   * @param accessControlContext The access control context of the requested resource.
   *
   * @return true if access allowed and initializes the address space with the appropriate privileges for the caller, false otherwise.
   * @throws org.omg.CORBA.NO_PERMISSION if the caller has no identity, is not authenticated, or the run-as role has no configured alias.
   * @throws org.omg.CORBA.BAD_PARAM if the context or the Current is null.
   */
  public boolean establishPrivileges(final Current currentRef,
                                     final AccessControlContext accessControlContext) {
    final Resource resource;

    // Checked before the mark is pushed, so this exception leaves the per-thread mark stack
    // unchanged.
    if (accessControlContext == null || currentRef == null) {
      throw new org.omg.CORBA.BAD_PARAM("Context or current is null");
    }

    // A null domain only produces an alert; the check still proceeds.
    if (_domain == null) {
      alert("Domain unspecified, using only user role attribute for authorization decisions");
    }

    //---- NOTE: in order to be able to revoke privileges we need to mark the assertion stack.
    //---- NOTE: this mark needs to be done _before_ the following operations which can put
    //---- NOTE: new privileges on the assertion stack (i.e. pushRunAsPrincipal())
    pushHandle(currentRef.markAssertionStack());

    // From here on a mark is on the thread's stack even when the method throws NO_PERMISSION or
    // returns false, so each call needs a matching revokePrivileges to pop it.
    Subject caller = currentRef.getCallerSubject();
    String resName = accessControlContext.getResourceName();
    // The reasons list only feeds the INFO-level decision report.
    LinkedList reasons = new LinkedList();

    // A missing identity is denied by exception, not by returning false.
    if (caller == null) {
      StringBuffer sb = new StringBuffer("Access denied to unknown user (NO identity found) for ");
      sb.append(resName);

      if (_observer != null) {
        if (_observer._logger != null) {
          if (_observer._logger.isLoggingAllowed(VBLogLevel.ALERT)) {
            alert(sb.toString());
            if (reasons != null) {
              reasons.addFirst("*** Subject has no identity");
              reasons.addFirst("*** ACCESS DENIED because..");
              printReasons(reasons, caller, resName, false);
            }
          }
        }
      }
      throw new org.omg.CORBA.NO_PERMISSION("Access attempted by an Unknown User (NO identity found)", 0x56422503,
        org.omg.CORBA.CompletionStatus.COMPLETED_NO);
    }
    // A Subject with no AuthenticationContext attached is treated as unauthenticated and rejected.
    AuthenticationContext ac = AuthenticationContext.get(caller);
    if (ac == null) {
      if (_observer != null) {
        if (_observer._logger != null) {
          if (_observer._logger.isLoggingAllowed(VBLogLevel.ALERT)) {
            alert("Untrusted Identity [" + caller.toString() + "]!" + " Access Denied for " + resName);
            if (reasons != null) {
              reasons.addFirst("*** [" + caller.toString() + "] is not trusted");
              reasons.addFirst("*** ACCESS DENIED because..");
              printReasons(reasons, caller, resName, false);
            }
          }
        }
      }
      throw new org.omg.CORBA.NO_PERMISSION("Access attemptted by an Unauthenticated User", 0x56422504,
        org.omg.CORBA.CompletionStatus.COMPLETED_NO);
    }

    // Privileges come from the adapter of the caller's authentication context. When it has none,
    // they are rebuilt from the first principal the Subject's iterator yields, with its DN
    // attributes if it is a VisiPrincipal, or with an empty name when the Subject has no
    // principals.
    Privileges privileges = ac.getAdapter().getPrivileges(caller);
    if (privileges == null) { //---- no privileges found, build them from the first principal
      if (_observer != null) {
        if (_observer._logger != null) {
          if (_observer._logger.isLoggingAllowed(VBLogLevel.ALERT)) {
            alert("Subject [" + caller.toString() + "] without valid privileges found!");
          }
        }
      }
      java.util.Iterator it = caller.getPrincipals().iterator();
      if (it.hasNext()) {
        java.security.Principal p = (java.security.Principal) it.next();

        privileges = new Privileges(p.getName(), caller);
        if (p instanceof VisiPrincipal) {
          privileges.setDNAttributes(VisiPrincipal.class.cast(p).getAsMap());
        }
      } else {
        privileges = new Privileges("", caller);
      }

    }

    if (_observer != null) {
      if (_observer._logger != null) {
        if (_observer._logger.isLoggingAllowed(VBLogLevel.INFO)) {
          _observer._logger.info(null, "Caller [" + privileges.getSubject() +
            "] trying to access " + resName);
        }
      }
    }

    // A null or empty role list means the resource names no roles, and the domain's default rule
    // decides.
    String[] roles = accessControlContext.getRequiredRoles();
    if (null != roles && 0 != roles.length) {

      if (_observer != null) {
        if (_observer._logger != null) {
          if (_observer._logger.isLoggingAllowed(VBLogLevel.INFO)) {
            StringBuffer sb = new StringBuffer("Resource " + resName + " requires" + " caller to be in role(s) [");
            for (int i = 0; i < roles.length; i++) {
              sb.append(roles[i]);
              sb.append(' ');
            }
            sb.append(']');
            _observer._logger.info(null, sb.toString());

            if (reasons != null) {
              StringBuffer required = new StringBuffer("*** Roles required for accessing resource [" + resName + "] are: ");
              String role;
              for (int i = 0; i < roles.length; i++) {
                role = roles[i];
                required.append("[" + role + "] ");
              }
              reasons.addFirst(required.toString());
            }
          }
        }
      }

      // Roles are tried in order and the first one granted ends the search; the result is then
      // whatever run-as setup returns, so a granted role can still yield false or NO_PERMISSION.
      resource = accessControlContext.getResource();
      for (int i = 0; i < roles.length; i++) {
        if (hasPermission(privileges, new RolePermission(roles[i]), resource, reasons)) {
          if (_observer != null) {
            if (_observer._logger != null) {
              if (_observer._logger.isLoggingAllowed(VBLogLevel.INFO) &&
                null != reasons) {
                reasons.addFirst("*** [" + caller.toString() +
                  "] " + "belongs to role [" + roles[i] + "] because..");
                reasons.addFirst("*** ACCESS GRANTED because..");
                printReasons(reasons, caller, resName, true);
              }
            }
          }

          return pushRunAsPrincipal(currentRef, accessControlContext);
        }
      }
      // Reached only when no listed role was granted, including when every check failed
      // internally.
      if (_observer != null) {
        if (_observer._logger != null) {
          if (_observer._logger.isLoggingAllowed(VBLogLevel.ALERT)) {
            alert("Access denied to caller [" + caller + "] for " + resName +
              "! Caller does not belong to any of the required roles in domain " +
              _domain + "!");

            if (reasons != null) {
              reasons.addFirst("*** [" + caller.toString() +
                "] " + "does not belong to any of the required roles");
              reasons.addFirst("*** ACCESS DENIED because..");
              printReasons(reasons, caller, resName, false);
            }
          }
        }
      }
      return false;
    } else {
      // With no required roles, _grant alone decides: false denies here, and true falls through to
      // the run-as setup below.
      if (reasons != null) {
        reasons.addFirst("*** Roles required for accessing resource [" + resName + "] are not specified");
      }
      if (_grant == false) {
        if (_observer != null) {
          if (_observer._logger != null) {
            if (_observer._logger.isLoggingAllowed(VBLogLevel.ALERT)) {
              StringBuffer buff = new StringBuffer("Access denied to user [" + privileges.getSubject() + "] (resource");
              buff.append(" [" + resName + "] has only default access policy " + _grant + ")");
              alert(buff.toString());
              if (reasons != null) {
                reasons.addFirst("*** Authorization domain [" +
                  (_domain == null ? "null" : _domain) + "] " +
                  "has default access policy \"DENNY\" and..");
                reasons.addFirst("*** ACCESS DENIED because..");
                printReasons(reasons, caller, resName, false);
              }
            }
          }
        }
        return false;
      } else {
        if (_observer != null) {
          if (_observer._logger != null) {
            if (_observer._logger.isLoggingAllowed(VBLogLevel.INFO) &&
              null != reasons) {
              reasons.addFirst("*** Authorization domain [" +
                (_domain == null ? "null" : _domain) +
                "]" + " has default access policy \"GRANT\" and..");
              reasons.addFirst("*** ACCESS GRANTED because..");
              printReasons(reasons, caller, resName, true);
            }
          }
        }
      }
    }
    // Reached only on the default-grant path; role grants return inside the loop.
    return pushRunAsPrincipal(currentRef, accessControlContext);
  }


  public String toString() {
    // E.g. domain "app" gives "[Domain :app]".
    StringBuffer sb = new StringBuffer("[Domain :");
    sb.append(_domain);
    sb.append("]");
    return sb.toString();
  }

  /**
   * Clears the assertions pushed since the matching mark of this thread.
   */
  public void revokePrivileges(Current currentRef, AccessControlContext context) {
    // A null Current returns before popping, leaving this thread's latest mark in place.
    if (currentRef == null) {
      return;
    }
    // Pops the latest mark of this thread; an empty stack yields null, so an unmatched revoke does
    // nothing.
    Object mark = popHandle();
    if (mark != null) {
      currentRef.clearAssertionsToMark(mark);
    }
  }

  /**
   * Checks the role membership of the Subject wrapped by the given principal.
   */
  public boolean isCallerInRole(Principal principal, String roleName) {
    // Needs post_init to have run, since _idProvider is set there; the provider turns the wrapped
    // principal into a Subject.
    return isCallerInRole(_idProvider.getSubjectFromWrappedPrincipal(principal), roleName);
  }

  /**
   * Returns the result of a call to the authorization provider to check the authorization
   * of a given principal for a specified role
   *
   * @return true if the caller belongs to the specified role
   */
  public boolean isCallerInRole(Subject caller, String roleName) {
    // Unlike establishPrivileges, an untrusted Subject yields false instead of an exception.
    AuthenticationContext ac = AuthenticationContext.get(caller);
    if (ac == null) {
      if (_observer != null) {
        if (_observer._logger != null) {
          if (_observer._logger.isLoggingAllowed(VBLogLevel.ALERT)) {
            alert("Untrusted Identity [" + caller.toString() + "]");
          }
        }
      }
      return false;
    }
    Privileges privileges = ac.getAdapter().getPrivileges(caller);
    if (privileges == null) { //---- no privileges found, build them from the first principal
      if (_observer != null) {
        if (_observer._logger != null) {
          if (_observer._logger.isLoggingAllowed(VBLogLevel.ALERT)) {
            alert("Subject [" + caller.toString() + "] without valid privileges found!");
          }
        }
      }
      java.util.Iterator it = caller.getPrincipals().iterator();
      if (it.hasNext()) {
        java.security.Principal p = (java.security.Principal) it.next();

        privileges = new Privileges(p.getName(), caller);
        if (p instanceof VisiPrincipal) {
          privileges.setDNAttributes(VisiPrincipal.class.cast(p).getAsMap());
        }
      } else {
        privileges = new Privileges("", caller);
      }

    }
    // No resource or reason list is passed, so the provider decides without a resource and nothing
    // is recorded.
    return hasPermission(privileges, new RolePermission(roleName), null, null);
  }

  /**
   * Auxiliary method that checks whether a specific permission is granted to a caller
   *
   * @param privileges The Subject and related attributes of the caller protected by this permission.
   * @param permission The permission object that should be checked for authorization.
   *
   * @return true if the caller holds the permission explicitly or the authorization provider grants it, false otherwise
   */
  private boolean hasPermission(final Privileges privileges,
                                final RolePermission permission,
                                final Resource resource,
                                final LinkedList reasons) {
    final Subject caller = privileges.getSubject();
    Iterator it;
    // Reads the Subject's RolePermission public credentials inside doPrivileged, so the lookup
    // runs with this code's protection domain rather than its callers'.
    it = (Iterator) AccessController.doPrivileged(
      new java.security.PrivilegedAction() {

      public Object run() {
        return caller.getPublicCredentials(RolePermission.class).iterator();
      }
    });
    while (it.hasNext()) {
      RolePermission r = (RolePermission) it.next();
      // An equal credential grants at once without asking the provider; a run-as Subject built for
      // use-caller-identity carries its run-as role this way.
      if (permission.equals(r)) {
        if (reasons != null) {
          reasons.addFirst("*** [" + caller.toString() + "] " + "has explicit permission: " + r.toString());
        }
        return true;
      }
    }
    String callerName = privileges.getSubjectName();

    try {
      //---- Pick the permissions for the caller based on the resource and the caller's privileges
      boolean result = _authz_provider.getPermissions(resource, privileges).implies(permission);

      if (reasons != null) {
        reasons.addFirst("*** [" + privileges.toString() + "]" +
          " comprise a set of permissions, which " +
          (result ? "IMPLIES" : "DOES NOT IMPLY") +
          " the required permission: " + permission.toString());
      }
      return result;
    } catch (java.lang.Throwable t) {

      if (_observer != null) {
        if (_observer._logger != null) {
          if (_observer._logger.isLoggingAllowed(VBLogLevel.ALERT)) {
            alert("Exception " + t.getMessage() + "raised while checking for " + "authorization permission " +
              permission + "for Caller " + callerName + ". Access Denied");
          }
        }
      }

      if (reasons != null) {
        reasons.addFirst("*** Going for failsafe assumption: [IT DOES NOT IMPLY]");
        reasons.addFirst("*** Internal failure in checking whether" + " [" + privileges.toString() + "]" +
          " comprises a set of permissions, which implies the required permission: " + permission.toString());
      }
      return false;
    }
  }

  /**
   * Marks the assertion stack and sets up the run-as Subject on the current context.
   * Only if there is a runAs, in any other case true
   */
  public boolean setUpRunAsCallerStack(Current current, AccessControlContext context) {
    // The mark precedes the doAssert in pushRunAsPrincipal, so the matching revokePrivileges
    // clears the run-as assertion too.
    pushHandle(current.markAssertionStack()); //---- push before
    return pushRunAsPrincipal(current, context);
  }

  //----------
  //---- PRIVATE
  //----------
  private boolean pushRunAsPrincipal(final Current currentRef,
                                     final AccessControlContext accessControlContext) {

    // find the runas case here.
    final String role = accessControlContext.getRunAsRole();
    // No run-as role means nothing to assert, which counts as success.
    if (role == null) {
      return true;
    }
    final String resName = accessControlContext.getResourceName();
    final Subject caller = currentRef.getCallerSubject();

    // The provider maps the role to an alias; a missing alias is an error, while the alias
    // use-caller-identity (hyphen or underscore, any case) keeps the caller's own identity.
    final String alias = _authz_provider.getRunAsAlias(role);

    if (alias == null) {
      alert("run-as role " + role + " has no configured alias");
      throw new org.omg.CORBA.NO_PERMISSION("RunAs role has no configured alias",
        0x56422502,
        org.omg.CORBA.CompletionStatus.COMPLETED_NO);
    }

    Subject runAsSubject = null;
    if (alias.equalsIgnoreCase("use-caller-identity") ||
      alias.equalsIgnoreCase("use_caller_identity")) {
      try {
        // Builds a fresh Subject that mirrors the caller. Private credentials are copied, except
        // authentication contexts, which are cloned onto the new Subject when not destroyed, and
        // the encoder cache, which is left out.
        runAsSubject = new javax.security.auth.Subject();
        Privileges p = null;
        AuthenticationContext ac = null;
        List list = new ArrayList();

        for (Object next : caller.getPrivateCredentials()) {
          if (next instanceof AuthenticationContext) {
            ac = AuthenticationContext.class.cast(next);
            if (!ac.isDestroyed()) {
              AuthenticationContext newAc = new AuthenticationContext(runAsSubject);
              newAc.cloning(ac);
              list.add(newAc);
            }
            continue;
          }

          if (next instanceof EncoderCache) {
            // the encoder cache stays with the caller
            continue;
          }

          runAsSubject.getPrivateCredentials().add(next);
        }
        // Cloned contexts, and later rebuilt privileges, are gathered in list and added after each
        // loop; clear lets the same list be reused.
        runAsSubject.getPrivateCredentials().addAll(list);
        list.clear();

        for (Object next : caller.getPublicCredentials()) {
          // Privileges are rebuilt bound to the new Subject with the same name, DN attributes and
          // attributes; destroyed ones are dropped, and other public credentials are copied as
          // they are.
          if (next instanceof Privileges) {
            p = Privileges.class.cast(next);
            if (!p.isDestroyed()) {
              Privileges newP = new Privileges(p.getSubjectName(), runAsSubject);
              newP.setDNAttributes(p.getDNAttributes());
              newP.getAttributes().putAll(p.getAttributes());
              list.add(newP);
            }
            continue;
          }

          runAsSubject.getPublicCredentials().add(next);
        }
        // Next come the caller's principals and a RolePermission for the run-as role, which
        // hasPermission accepts as an explicit grant.
        runAsSubject.getPublicCredentials().addAll(list);
        //---- Now re-add the caller's principals
        runAsSubject.getPrincipals().addAll(caller.getPrincipals());

        //---- lastly add the rolePermission based on runAs role
        runAsSubject.getPublicCredentials().add(new RolePermission(role));

      } catch (java.lang.Throwable t) {
        // A failure here is only reported; the partly built Subject still goes to the trust check
        // below, which fails if no authentication context was cloned onto it.
        if (_observer != null) {
          if (_observer._logger != null) {
            if (_observer._logger.isLoggingAllowed(VBLogLevel.ALERT)) {
              alert("Exception while trying to runAs " + role + ":" + t.getMessage());
            }
          }
        }
      }
    } else {
      //---- Get the run-as identity from the IdentityServicesProvider
      runAsSubject = _idProvider.getRunAsIdentity(alias);
      // An alias the identity provider does not know denies by returning false rather than
      // throwing.
      if (runAsSubject == null) {
        alert("run-as role " + role + " has no configured principal");
        return false;
      }

    }
    // The run-as Subject must carry an authentication context, just as callers must.
    if (AuthenticationContext.get(runAsSubject) == null) {
      if (_observer != null) {
        if (_observer._logger != null) {
          if (_observer._logger.isLoggingAllowed(VBLogLevel.ALERT)) {
            alert("Untrusted runAs Identity [" + runAsSubject.toString() + "]!" + " Access Denied for " + resName);

          }
        }
      }
      return false;
    }

    // The assertion lands above the mark pushed earlier, so revokePrivileges removes it.
    currentRef.doAssert(runAsSubject);
    return true;
  }

  private void alert(String txt) {
    if (_observer != null) {
      if (_observer._logger != null) {
        if (_observer._logger.isLoggingAllowed(VBLogLevel.ALERT)) {
          _observer._logger.log(VBLogLevel.ALERT,
            null, txt, null, null);
        }
      }
    }
  }

  /**
   * Marks form a stack per thread and per domain instance, since _marks is an instance ThreadLocal
   * whose initial value is an empty LinkedList.
   */
  private void pushHandle(Object handle) {
    ((LinkedList) _marks.get()).addLast(handle);
  }

  private Object popHandle() {
    try {
      // An empty stack gives null instead of an exception.
      return ((java.util.LinkedList) _marks.get()).removeLast();
    } catch (java.util.NoSuchElementException ne) {
      return null;
    }
  }



  // per-thread stack of assertion stack marks
  private java.lang.ThreadLocal _marks = new java.lang.ThreadLocal() {
      public Object initialValue() {
          return new java.util.LinkedList();
      }
  };
}
