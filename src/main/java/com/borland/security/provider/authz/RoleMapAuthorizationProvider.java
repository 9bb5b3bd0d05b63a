/*
 * Decides authorization by looking up a permission's name as a role in a RoleMap loaded from a
 * role DB file, then matching the caller's merged attributes against that role. initialize must
 * run first: it reads the file path, refresh settings and run-as entries from the config map,
 * loads the table (falling back to an empty one on any load error) and may schedule reload on a
 * shared timer. getPermissions hands out a collection whose implies reads the current _roleMap on
 * each call, so a reload that swaps the reference takes effect on later checks. getRunAsAlias
 * resolves run-as identities from config first, then from the role DB.
 */
package com.borland.security.provider.authz;

import com.borland.security.spi.AuthorizationServiceProvider;
import com.borland.security.spi.InitializationException;
import com.borland.security.spi.Privileges;
import com.borland.security.spi.Resource;
import com.mivotro.vbroker.Logging.LoggerObserverImpl;
import com.mivotro.vbroker.util.VBLogLevel;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.security.Permission;
import java.security.PermissionCollection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.omg.CORBA.CompletionStatus;
import org.omg.CORBA.NO_PERMISSION;

public class
    RoleMapAuthorizationProvider 
    implements AuthorizationServiceProvider
{

    /**
     * Null means no role DB file is configured; then no refresh is scheduled and implies logs an
     * alert on every check.
     */
    private String _roleDBpath = null;
    private RoleMap _roleMap; 
    protected LoggerObserverImpl _observer;
    private Map _runAsMap;
    /**
     * Lower-cased role names whose run-as value in config was the caller-identity marker;
     * consulted only when the role DB gives no alias.
     */
    private Set _callerRunAsRoles;
    /**
     * Modification time of the role DB file at the last load attempt; reload compares against it
     * to skip unchanged files.
     */
    private long _lastModifiedTime;
    private boolean _enableRoleDBRefresh;
    /**
     * Static, so every provider instance schedules its refresh task on the same daemon timer
     * thread.
     */
    private static Timer _timer; 
    private long _reloadInterval; 
    private String _name;
    
    public 
        RoleMapAuthorizationProvider()
    {
        //
        // ignore role-db refresh unless configured otherwise.
        //
        _enableRoleDBRefresh = false; 

        // 5 * 60 * 1000 = 300000 ms; replaced when refresh is enabled and an interval in seconds
        // is configured.
        _reloadInterval = ( 5 * 60 * 1000 ); // millis = 5 mins.
        _roleMap = new RoleMap();
    }
    

    public String
        getName()
    {
        return _name;
    }
    
    
    public void 
        initialize(String name, Map config)
            throws InitializationException
    {
        _name = name;

        Object o = config.get( "Logger" );
        if ( o != null )
        {
            _observer = (LoggerObserverImpl) o;
        }

        // Using remove rather than get takes the rolemap keys out of the caller's map, so the
        // run-as scan below sees only the remaining entries.
        _roleDBpath = (String) config.remove( "rolemap_path" );
        
        String enableRefresh = (String) config.remove( "rolemap_enableRefresh" );
        if (enableRefresh != null)
        {
            if (enableRefresh.equalsIgnoreCase( "true" ))
            {
                _enableRoleDBRefresh = true;
                //
			    // determine interval to wake and see if file has changed
                //
                String roleDBrefreshInterval = (String) config.remove( "rolemap_refreshTimeInSeconds" );
                if (roleDBrefreshInterval != null)
                {
                    // A value such as "30" gives 30000 ms; a non-numeric value makes
                    // Long.parseLong throw NumberFormatException out of initialize.
                    long interval = Long.parseLong( roleDBrefreshInterval);
                    _reloadInterval =  (interval * 1000);
                }
            }
        }

        // check if we have a roleDB file -- if not, initialize empty
        // role table,else load from file
        if (_roleDBpath != null)
        {
            File file = new File(_roleDBpath);
            if (file.isFile())
            {
                // Recorded before reading, so the first timed reload skips the file unless it has
                // changed since now; if the path is not a regular file the time stays 0 and the
                // read below fails into the empty-table branch.
                _lastModifiedTime = file.lastModified();
            }
            try
            {
                _roleMap = RoleMap.read( 
                    new BufferedReader( new FileReader( _roleDBpath ) ) );
                
                if ( _observer != null &&
                     _observer._logger != null &&
                     _observer._logger.isLoggingAllowed(VBLogLevel.NOTICE) )
                {
                    _observer._logger.notice( null, "Initialized role table with " + _roleDBpath );
                }
            }
            catch (Throwable e)
            {
                if ( _observer != null &&
                     _observer._logger != null &&
                     _observer._logger.isLoggingAllowed(VBLogLevel.NOTICE) )
                { 
                    _observer._logger.notice( null, "Could not parse role DB (" + _roleDBpath + 
                            ") :" + e );
                    _observer._logger.notice( null, "Initializing empty role table." );
                } 
                
                // Any failure, including a missing file or a parse error, leaves an empty table,
                // so every implies check then fails at the role lookup.
                _roleMap = new RoleMap();
            }
        }
        else
        {
            _roleMap = new RoleMap();
        }
        
        // With no role DB path there is nothing to refresh.
        if (_enableRoleDBRefresh && _roleDBpath != null)
            {
            if ( _timer == null )
            {
                _timer = new Timer( true );
            }
			// The first run comes one interval after scheduling, then every interval; each run
			// calls reload, which returns early when the file time is unchanged.
			_timer.scheduleAtFixedRate( new TimerTask()
			{
				public void run()
				{
                    reload();
				}
			}, _reloadInterval, _reloadInterval );
		
            }
        Iterator i = config.entrySet().iterator();
        _runAsMap = new HashMap();
        _callerRunAsRoles = new HashSet();
        while (i.hasNext())
        {
            Map.Entry entry = (Map.Entry) i.next();
            String key = (String) entry.getKey();
            // Only keys like "runas.Manager" count; the role is the text after the last dot,
            // lower-cased, so "runas.Manager" maps role "manager".
            if (!key.startsWith( "runas." ))
                continue;
            String role = key.substring( key.lastIndexOf( '.' ) + 1 );
            role = role.toLowerCase();
            String alias = (String) entry.getValue();
            // Both spellings of the caller-identity marker are accepted case-insensitively; any
            // other value is stored as the alias to run as.
            if (alias.equalsIgnoreCase( "use-caller-identity" )||
                alias.equalsIgnoreCase( "use_caller_identity" )
                )
            {
                _callerRunAsRoles.add( role );
            }
            else
            {
                _runAsMap.put( role, alias );
            }
        }


        
    }


    public PermissionCollection 
        getPermissions( Resource resource, Privileges caller )
    {
        //
        // throw iae if caller is null.
        //
        if (caller == null )
        {
            throw new IllegalArgumentException( "Null values for caller or caller Privilege Attributes" );
        }

        // A new collection per call, bound to this caller; it reads the provider's _roleMap only
        // when implies runs.
        return new RoleDBPermissionCollection( caller );
    }


    /**
     * Acts as an empty enumeration of itself and ignores add; only implies carries the
     * authorization decision.
     */
    private class RoleDBPermissionCollection extends PermissionCollection
        implements Enumeration
    {
        private Privileges _privileges;
        
        public RoleDBPermissionCollection(Privileges privileges)
        {
            _privileges = privileges;
        }

        public void add( Permission p )
        {
            // !  Not meaningful for this PermissionCollection implementation
        }

        public boolean hasMoreElements()
        {
            return false;
        }
        
        public Object nextElement()
        {
            return null;
        }
        
        public Enumeration elements()
        {
            return this;
        }
        
        public boolean implies( Permission permission )
        {
            // The permission name is the role name; RoleMap.get lower-cases it, so the lookup
            // ignores case.
            String role = permission.getName();
            Privileges caller = _privileges;

            // Without a file the check still runs against the current table, which initialize left
            // empty, so it fails at the role lookup.
            if ( _roleDBpath == null )
            {
                // No rolemap file configured.
                alert("No rolemap available,using only user role attribute for authorization decisions");
                }

            if ( _roleMap == null )
            {
               return false;  // FORCE FAILURE
            }

            Role thisRole = _roleMap.get( role );			 // get role object
            if ( thisRole == null )    // role does not exist ?
            {
                if ( _observer != null &&
                     _observer._logger != null &&
                     _observer._logger.isLoggingAllowed(VBLogLevel.WARN) )
                {                
                    _observer._logger.warning( 
                                null, "Role " + role + " not found" );
                }
                return false;
            }
            
            // Plain attributes and DN attributes are merged into one map; on a shared key the DN
            // attribute value replaces the plain one, and Role.matches decides against the merged
            // map.
            Map attributes = caller.getAttributes();
            Map dnAttributes = caller.getDNAttributes();
            Map specialAttributes = new HashMap();
            if ( attributes != null &&
                 attributes.size() > 0 )
            {
                specialAttributes.putAll( attributes );
            }
            
            if ( dnAttributes != null &&
                 dnAttributes.size() > 0 )
            {
                specialAttributes.putAll( dnAttributes );
            }
        	
            if ( thisRole.matches( specialAttributes ) )
            {
                return true;
            }
        
        	
            return false;
        }
    }


    public String 
        getRunAsAlias(String role)
    {
        // Lookup order: an explicit runas.<role> config entry wins, then the role's alias in the
        // role DB, then the caller-identity marker if config named the role with it.
        String alias = (String) _runAsMap.get( role.toLowerCase() );
        if (alias == null)
        {
            Role r = _roleMap.get( role );
            if (r == null)
            {
                // A role unknown to the role DB fails here even when config lists it as
                // caller-identity, because the marker is only applied after this lookup.
                throw new NO_PERMISSION(
                    "The RunAs Role specified does not exist",
                    1447175425, 
                    CompletionStatus.COMPLETED_NO );
            }
            alias = r.getAlias(); // run-as alias defined in the role DB
            // So a DB alias takes precedence over a caller-identity config entry for the same
            // role.
            if ((alias == null) && _callerRunAsRoles.contains( role.toLowerCase() ))
            {
                alias = "use-caller-identity";
            }
        }
        return alias;
    }


    public void
        reload()
    {
        FileReader reader = null;

		{
            File file = 
                new File(  _roleDBpath );
			
            // A missing or non-regular file keeps the current table.
            if ( !file.isFile() )
            {
                return;
            }
			
            long lastModified = file.lastModified();
			
            if ( _lastModifiedTime == lastModified )
            {
                //Roledb doesn't need to be reloaded
                return;
            }

            // Stored before parsing, so a file that fails to parse is not retried until its
            // modification time changes again.
            _lastModifiedTime = lastModified;
			
            RoleMap rolemap = null;
            try
            {
                rolemap = RoleMap.read(
                    new BufferedReader(
                        new FileReader( _roleDBpath ) ) );

                if ( _observer != null &&
                    _observer._logger != null &&
                    _observer._logger.isLoggingAllowed(VBLogLevel.NOTICE) )
                {
                    _observer._logger.notice( null, "Loaded role table " + _roleDBpath );
                }
            }
            catch (Throwable e)
            {
                // keep the existing rolemap if the file cannot be read
                if ( _observer != null &&
                     _observer._logger != null &&
                     _observer._logger.isLoggingAllowed(VBLogLevel.WARN) )
                {
                    _observer._logger.warning( 
                    null, "Could not parse role DB (" + _roleDBpath + ") :" + e );
                    _observer._logger.warning( null, "Using previous table." );
                }
                return;
            }
            
            // A single reference assignment; checks that start afterwards see the new table.
            _roleMap = rolemap;
        }
    }

    /**
     * Logs at ALERT only when a logger is present and allows that level; otherwise the message is
     * dropped.
     */
    private void alert(String msg)
    {
        if ( _observer != null &&
             _observer._logger != null &&
             _observer._logger.isLoggingAllowed(VBLogLevel.ALERT) )
        {
            _observer._logger.log( VBLogLevel.ALERT, null, msg, null, null );
        }
    }

} // RoleMapAuthorizationProvider
