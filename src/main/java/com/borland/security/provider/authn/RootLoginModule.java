package com.borland.security.provider.authn;

import com.borland.security.provider.DNPrincipal;
import com.borland.security.provider.GSSUPTarget;
import com.borland.security.provider.PasswordCredential;
import com.borland.security.provider.UserPrincipal;
import com.borland.security.spi.Privileges;
import com.borland.security.spi.RolePermission;

import java.security.AccessController;
import java.security.Principal;
import java.security.PrivilegedAction;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.security.auth.DestroyFailedException;
import javax.security.auth.Destroyable;
import javax.security.auth.Subject;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.login.LoginException;
import javax.security.auth.spi.LoginModule;

/**
 * This is the base implementation of the root login module.
 *
 */
public class RootLoginModule implements  LoginModule 
{
	
	/* Login module interface instance variables */
	protected Subject _subject;
    protected CallbackHandler _callbackHandler;
    protected Map _sharedState;
    protected Map _options;

    // configurable option
    protected boolean _debug = false;
    /**
     * Stays null unless the option reads "true" or "false" (case and surrounding spaces ignored);
     * any other value leaves it null and is passed to each UserPrincipal as is.
     */
    private Boolean _principalShortname;

    // realm used to match credentials
    protected GSSUPTarget _realm = null;

    // the authentication status
    protected boolean _authenticated = false;
    protected boolean _committed = false;
    
    private Destroyable _cred = null;
    private Privileges _privileges = null; // the privileges commit added to the subject
    protected Principal _princ = null;
    protected String _loginModulename = "Root";
    protected HashMap _attributes  = null;
    
    /* (non-Javadoc)
     * @see javax.security.auth.spi.LoginModule#initialize(
     *	javax.security.auth.Subject, 
     *	javax.security.auth.callback.CallbackHandler, 
     *	java.util.Map, 
     *	java.util.Map)
     */
    public void initialize(Subject subject, CallbackHandler callbackHandler, Map sharedState, Map options) 
    {
		
        // initialize any configured options
		
	    _subject = subject;
        _sharedState = sharedState;
        _options = options;
        _callbackHandler = callbackHandler;

        // Must run after _subject is assigned, because getRealm reads the realm from this field.
        _realm = getRealm();
        _attributes = new HashMap();
        _principalShortname = null;
        
		// check to see if shortnames should be enforced
		Object obj = options.get("userprincipal.useshortname");
		// Only a String value is honoured; a Boolean placed in the options map is ignored.
		if ((obj != null) && (obj instanceof String)) 
		{
			String str = ((String) obj).trim();
			if ("true".equalsIgnoreCase(str)) {
				_principalShortname = new Boolean(true);
			} else if ("false".equalsIgnoreCase(str)) {
				_principalShortname = new Boolean(false);
			}
		}

        String debugString = (String)_options.get("debug");
        if(debugString != null && !debugString.equals(""))
        {
            // Any text other than "true" in any case turns debug off, for example "yes" gives
            // false.
            _debug = (new Boolean(debugString)).booleanValue();
        }

    }
    
    /* (non-Javadoc)
     * @see javax.security.auth.spi.LoginModule#login()
     */
    public boolean login() throws LoginException 
    {
    	boolean tokenExists = true;
        // A credential already in the subject takes priority; the callback handler is asked only
        // when none matches the realm.
        _cred = extractCredential(_subject);

        if(_cred == null)
        {
            // Marks that the credential did not come from the subject, so a failed login must not
            // try to remove it from there.
            _cred = getCredentialFromUser(_callbackHandler);
            tokenExists = false;
        }

        // Attempt to authenticate by the module
        _princ = moduleLogin((PasswordCredential)_cred);
        _authenticated = (_princ != null);
        
        if(!_authenticated)
        {
			//cache the credential to create official message
			String mesg = _cred.toString();

            //remove the credential from the subject
            if(tokenExists)
            {
                // Only a credential taken from the subject is removed, leaving the subject as it
                // was before login.
                getPrivateCreds(_subject).remove(_cred);
            }
            
            //clean-up the credential
            cleanUpCredentials(_cred);
            _cred = null;
            
            //report authentication failed
			throw (new LoginException("Login failed " + mesg));
        }

        return _authenticated;
    }


	/* (non-Javadoc)
	 * @see javax.security.auth.spi.LoginModule#commit()
	 */
	public boolean commit() throws LoginException 
	{
		// Reset first so that a failure or a skipped commit never leaves an earlier commit flag
		// set.
		_committed = false;
        
        if(_authenticated)
        {
			// A credential destroyed between login and commit makes the commit fail instead of
			// publishing a destroyed credential.
			if ((_cred != null) && (!_cred.isDestroyed())){
                try
                {
				    populateAttributes(_princ); //enterprise login module
                	Privileges priv = new Privileges(_princ.getName(), _subject);
				
					// VisiPrincipal attributes are set as DN attributes before the module
					// attributes are merged on top, so the two sources stay separate.
					if (_princ instanceof VisiPrincipal) priv.setDNAttributes(((VisiPrincipal) _princ).getAsMap());
                	priv.getAttributes().putAll(_attributes);
                	setPrivileges(priv); //enterprise login module
                	_privileges = priv;
				    // The principal and credential are added only after privileges are set, so a
				    // failure above leaves neither in the subject.
				    _subject.getPrincipals().add(_princ);
                    getPrivateCreds(_subject).add(_cred);
				}
        		catch (Exception e)
				{
					// The cause is dropped; only the fixed text reaches the caller.
					throw (new LoginException("commit failed"));
	    		}
                _committed = true;
				return true;
			}
			else
			{
				throw (new LoginException("commit failed"));
			}
        }
        else
		{
            return false;
        }
    }

	/* (non-Javadoc)
	 * @see javax.security.auth.spi.LoginModule#abort()
	 */
	public boolean abort() throws LoginException 
	{
        try
        {
			// Runs first on every abort whether or not login succeeded, and any exception it
			// throws never stops the abort.
			Close();
        }
        catch(Exception e)
        {
            // exceptions from Close are ignored
        }

        if(_authenticated)
        {
            if(_committed)
                logout();
            return true;
        }
        // Reached only if login failed but the committed flag is still set; logout errors are
        // swallowed so abort still returns false.
        if(_committed)
        {
            try
            {
                logout();
            }
            catch(LoginException e)
            {
                // Swallow exceptions
            }
        }

        return false;
    }

    /* (non-Javadoc)
     * @see javax.security.auth.spi.LoginModule#logout()
     */
    public boolean logout() throws LoginException 
    {
        try
        {
            // Does nothing when there is no credential, so calling logout twice or before login is
            // harmless and still returns true.
            if(_cred != null)
            {
                moduleLogout(_princ);
                if(_subject != null)
                {
                    _subject.getPrincipals().remove(_princ);
                    getPrivateCreds(_subject).remove(_cred);
                    if (_privileges != null)
                        _subject.getPublicCredentials().remove(_privileges);
                }
                // The credential is destroyed only after it is removed from the subject, so the
                // subject never keeps a destroyed object.
                cleanUpCredentials(_cred);
                _princ = null;
                _cred = null;
                _privileges = null;
                _authenticated = false;
                _committed = false;
            }
            return true;
        }
        catch(Exception e)
        {
            throw (new LoginException("logout failed"));
        }
    }
    

	//---------------------------------------
    //Non-Interface methods
    //---------------------------------------


	private Set getPrivateCreds(final Subject subject)
	{
		// Reading private credentials is done inside doPrivileged, so callers need only this
		// code's permissions, not their own.
		return (Set)AccessController.doPrivileged(( PrivilegedAction )new PrivilegedAction() {
		    public Object run() {
				return subject.getPrivateCredentials();
				}
		    } );
	}
    
	private Set getPrivateCreds(final Subject subject, final Class type)
	{
		return (Set)AccessController.doPrivileged(( PrivilegedAction )new PrivilegedAction() {
		    public Object run() {
				return subject.getPrivateCredentials(type);
				}
		    } );
	}
    
    /**
     * This method will extract the credential object from the subject that
     * matches the realm.  If no realm is set then the first credential found
     * will be used.
     * @param subject
     * @return PasswordCredential
     */
    protected PasswordCredential extractCredential(final Subject subject)
    {
        // Returns null when no credential matches; login then falls back to the callback handler.
        PasswordCredential cred = null;

        // first see if the credential exists
        Set privCredSet = 
            getPrivateCreds(
			    subject,
                PasswordCredential.class);
                
        Iterator iter = privCredSet.iterator();
        while(iter.hasNext())
        {
            // The set is filtered by class, so this cast holds for every element.
            PasswordCredential pwc = (PasswordCredential)iter.next();
            if(_realm == null)
            {
                // No matching needed just grab the first
                cred = pwc;
                break;
            }

            GSSUPTarget target = pwc.target();
            // This calls target() on each credential, so a credential with a null target throws
            // here unless the realm is null.
            if(target.equals(_realm))
            {
                cred = pwc;
                break;
            }
        }
        return cred;
    }

    /**
     * The default behaviour if no credential is found
     */
    protected PasswordCredential getCredentialFromUser(CallbackHandler callbackHandler) throws LoginException
    {
        if(callbackHandler == null)
        {
            throw (new LoginException("Callback Handler is not set"));
        }

        try{
            
            // Prompting needs a realm, so a subject without a GSSUPTarget can only log in with a
            // credential it already holds.
            if (_realm == null) throw (new LoginException("No Realm given."));
            return DataCollection.getCredentials(_realm, callbackHandler, null);
        }
        catch(Throwable e)
        {
            e.printStackTrace();
            // Every failure, including the missing realm, is rewrapped so callers only ever see
            // LoginException, with just the message kept.
            throw (new LoginException(e.getMessage()));
        }

    }

    /**
     * Method called from abort operation
     */
    protected void Close()
    {
        // default do nothing
    }

    /**
     * This is the method that should be overriden by the login module to perform
     * the authentication.  It is called if a valid credential is found.
     * @param pwc
     * @return Principal
     * @throws LoginException
     */
    protected Principal moduleLogin(PasswordCredential pwc) throws LoginException
    {
        // This method needs to be overriden to perfrom the actual authentication
        // returns null if it fails.
        return null;
    }

    /**
     * This is the method that should be overriden by the login module to perform. 
	 * the logout.
     * @param princ
     */
    protected void moduleLogout(Principal princ)
    {
        // default do nothing
    }
    
    /**
     * This method is overriden by the enterprise module to populate the
     * attributes of the enterprise module.
     * @param princ
     */
    protected void populateAttributes(Principal princ)
    {
        // default do nothing
    }

    /**
     * This method will extract the realm from the subject
     * @return the first GSSUPTarget found in the subject, or null
     */
    protected GSSUPTarget getRealm()
    {
        Subject subject = _subject;
        // search for the the subject for a realm
        Set tarset = subject.getPublicCredentials(
            GSSUPTarget.class);

        // Any GSSUPTarget is returned; when there are several, the one chosen depends on the set's
        // iteration order.
        if(tarset != null && !tarset.isEmpty())
        {
            Iterator iter = tarset.iterator();
            while(iter.hasNext())
            {
                GSSUPTarget target = (GSSUPTarget)iter.next();
                return target;
            }
        }
        return null;
    }

    /**
    * Method that creates user principal.
    * @param cred
    * @throws LoginException
    */
    protected Principal createUserPrincipal(PasswordCredential cred) throws LoginException
    {
        if (cred == null || cred.target() == null)
        {
            throw new LoginException("No target set for credential");
        }
        UserPrincipal up =  new UserPrincipal(cred.username(), cred.target());
        // Passes on the tri-state option from initialize; null means the option was not set.
        up.setUseShortname(_principalShortname);
        return up;
    }

    /**
    * Method that creates user principal.
    * @param userid
    * @param realm
    */
    protected Principal createUserPrincipal(String userid, String realm)
    {
        UserPrincipal up =  new UserPrincipal(userid, new GSSUPTarget(realm));
        up.setUseShortname(_principalShortname);
        return up;
    }


    /**
    * Method that creates a DN principal from an attribute map.
    * @param cred
    * @param attrs
    * @throws LoginException
    */
    protected Principal createDNPrincipal(PasswordCredential cred, Map attrs) throws LoginException
    {
        if (cred == null || cred.target() == null)
        {
            throw new LoginException("No target set for credential");
        }
        DNPrincipal um =  new DNPrincipal(attrs, cred.target());
        return um;
    }

    /**
    * Method that creates a DN principal from an attribute string.
    * @param cred
    * @param attrstr
    * @throws LoginException
    */
    protected Principal createDNPrincipal(PasswordCredential cred, String attrstr) throws LoginException
    {
        if (cred == null || cred.target() == null)
        {
            throw new LoginException("No target set for credential");
        }
        DNPrincipal um =  new DNPrincipal(attrstr, cred.target());
        return um;
    }

    /**
    * Method adds the privileges to the public credentials of the subject.
    * @param privileges
    */
    protected void setPrivileges(final Privileges privileges)
    {
    	final Subject subject = _subject;
		
		AccessController.doPrivileged(( PrivilegedAction )new PrivilegedAction() {
			public Object run() {
				// The privileges go into the public credentials inside doPrivileged, for the same
				// reason as getPrivateCreds.
				subject.getPublicCredentials().add(privileges);
				return null;
			}
		} );
        
    	
    }
    
    /* BEGIN ENTERPRISE LOGIN MODULE METHODS */

    /**
     * This method will store the groups in the attributes.
     * @param grpset
     */
    protected void setGroups(Set grpset)
    {
	    // Stored under "group" and later copied into the privileges attributes during commit.
	    _attributes.put("group", grpset);
    }

    protected void setRoles(Set roleset, Subject subj)
    {
        // Roles are added straight to the subject passed in, not to _attributes, and null entries
        // are skipped.
        final Set set = subj.getPublicCredentials();
        Iterator iter = roleset.iterator();
        while(iter.hasNext())
        {
            String role = (String)iter.next();
            if(role == null)
                continue;
            set.add(new RolePermission(role));
        }
    }
    /* END ENTERPRISE LOGIN MODULE METHODS */

    /**
     * convenience methods that will create a dnprincipal given a dnname and the realm (Target);
     * @param dnname
     * @param realm
     * @return the created DN principal
     * @throws LoginException
     */
    protected Principal createDNPrincipal(String dnname, String realm) throws LoginException
    {
        try
        {
            return ( new DNPrincipal(dnname, new GSSUPTarget(realm)));
        }
        catch(Exception e)
        {
            throw (new LoginException(e.getMessage()));
        }
    }

    protected void cleanUpCredentials(Destroyable cred)
    {
        try
        {
            // A destroy failure is ignored, so the caller goes on as if cleanup succeeded.
            cred.destroy();
        }
        catch(DestroyFailedException e)
        {
        }
    }

}
