package com.borland.security.provider.trust;

import com.borland.security.shared.AuthorizationDomain;
import com.borland.security.shared.Context;
import com.borland.security.shared.SecurityServiceProvider;
import com.borland.security.spi.InitializationException;
import com.borland.security.spi.Privileges;
import com.borland.security.spi.TrustProvider;
import com.mivotro.vbroker.Logging.LoggerObserverImpl;
import com.mivotro.vbroker.util.VBLogLevel;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.security.auth.Subject;

import org.omg.CORBA.ORB;

/**
 * The default implementation of the trust service.
 * It can be configured to trust assertions from any authenticated peer. Otherwise an assertion is trusted
 * only if the peer subject is in one of the configured roles of the matching authorization domain.
 * The peer identity is retrieved from the privileges of the peer.
 */
public class TrustImpl implements TrustProvider {

    /**
     * Set only when config holds a LoggerObserverImpl under "Logger"; every log call checks it and
     * its logger for null first.
     */
    private LoggerObserverImpl _observer = null;
    /**
     * Maps a trusted role name to the AuthorizationDomain that checks membership in that role.
     * Filled only by initialize.
     */
    private Map _trustMap = new HashMap();
    /**
     * When set, isAssertionTrusted accepts any peer and the role map stays empty.
     */
    private boolean _trustAll = false;

    /**
     * Initialize the trust service with the provided configuration. Either any authenticated peer is trusted,
     * or the configured entries of the form role@domain name the roles whose members are trusted.
     *
     * @param config The configuration information for the trust service impl.
     * @throws InitializationException if the trusted roles cannot be set up
     */
    public void initialize(Map config) throws InitializationException {
        Object loggerObject = config.get("Logger");
        if (loggerObject != null && loggerObject instanceof LoggerObserverImpl) {
            _observer = (LoggerObserverImpl) loggerObject;
        }
        // The trust settings are removed from the shared config map, so later readers of config no
        // longer see them.
        Map trustConfig = (Map) config.remove("defaultTrustProviderMap");
        // "config_root" is not a role entry and must not reach the parsing loop below.
        trustConfig.remove("config_root");

        //test to see if we are going to trust any authenticated peer
        String allValue = (String) trustConfig.get("all");
        // Any case of "true" enables trust-all; any other value falls through to role parsing.
        if (allValue != null && allValue.equalsIgnoreCase("true")) {
            _trustAll = true;
            if (_observer != null && _observer._logger != null && _observer._logger.isLoggingAllowed(VBLogLevel.INFO)) {
                _observer._logger.info(null, "Security service is configured to trust assertions from any authenticated peer");
            }
            return;
        }
        try {
            // The ORB must be in config; if it is missing, the failure is caught below and
            // reported as an InitializationException.
            ORB orb = (ORB) config.get("ORB");
            Context context = (Context) orb.resolve_initial_references("VBSharedSecurityContext");
            SecurityServiceProvider provider = context.getProvider();

            // Keys are ignored and each value is parsed as role@domain. "admin@corp" gives role
            // "admin" in domain "corp", "admin" gives domain null, "admin@" gives domain "", and
            // "@corp" is skipped.
            Set set = trustConfig.keySet();
            for (Iterator iterator = set.iterator(); iterator.hasNext();) {
                String name = (String) iterator.next();
                String roleDomainString = (String) trustConfig.get(name);
                roleDomainString = roleDomainString.trim();
                if (roleDomainString != null && !roleDomainString.equals("")) {
                    int index = roleDomainString.indexOf('@');
                    String role = null;
                    String domain = null;
                    if (index == -1) {
                        role = roleDomainString;
                    } else if (index == 0) { //no role name in entry - just skip over this.
                        continue;
                    } else {
                        role = roleDomainString.substring(0, index);
                        if (index == (roleDomainString.length() - 1)) {
                            domain = ""; //domain name is missing.
                        } else {
                            domain = roleDomainString.substring(index + 1);
                        }
                    }
                    // A domain the provider does not know comes back null, and the entry is
                    // dropped without a log message.
                    AuthorizationDomain authorizationDomain = provider.getAuthorizationDomain(domain);
                    if (authorizationDomain == null) {
                        continue;
                    }
                    // Keyed by role: if two entries name the same role, only one domain survives,
                    // and which one depends on HashMap iteration order.
                    _trustMap.put(role, authorizationDomain);
                }
            }
        } catch (Exception e) {
            if (_observer != null && _observer._logger != null && _observer._logger.isLoggingAllowed(VBLogLevel.DEBUG)){
                _observer._logger.debug("Exception initializing default trust provider", e);
            }
            // Every failure, including a value that is not a String, becomes an
            // InitializationException carrying only the exception's text. The stack trace goes to
            // DEBUG only.
            throw new InitializationException("Error initializing TrustImpl " + e);
        }

    }

    /**
     * Checks whether the peer that sent the assertion is trusted, i.e. whether the peer subject is in one of
     * the configured trusted roles.
     *
     * @param subject The subject from the incoming assertion.
     * @param peer The privileges of the peer.
     * @return true if any peer is trusted or the peer subject is in one of the trusted roles.
     */
    public boolean isAssertionTrusted(Subject subject, Privileges peer) {
        if (_trustAll) {
            return true;
        }
        int size = 0;
        // With no trusted roles configured, every assertion is refused, and no alert is logged.
        if (_trustMap == null || (size = _trustMap.size()) == 0){
            return false;
        } else {
            // Trust is decided on the peer's subject; the asserted subject is used only in the
            // refusal message.
            Subject peerSubject = peer.getSubject();
            Set entrySet = _trustMap.entrySet();
            Iterator iterator = entrySet.iterator();
            while (iterator.hasNext()){
                Map.Entry entry = (Map.Entry) iterator.next();
                // One matching role is enough, so map order does not affect the result.
                if (((AuthorizationDomain)entry.getValue()).isCallerInRole(peerSubject, (String)entry.getKey())){
                    return true;
                }
            }
            // Checked here so the message is built only when ALERT logging is enabled.
            if (_observer != null && _observer._logger != null && _observer._logger.isLoggingAllowed(VBLogLevel.ALERT)){
                StringBuffer buff = new StringBuffer();
                buff.append("Assertion refused for ");
                buff.append(subject.toString());
                buff.append(". Peer ");
                buff.append(peer.getSubjectName());
                buff.append(" is not trusted");
                alert(buff.toString());
            }
            return false;
        }
    }

    private void alert(String message) {
        if (_observer != null && _observer._logger != null && _observer._logger.isLoggingAllowed(VBLogLevel.ALERT))
            _observer._logger.log(VBLogLevel.ALERT, null, message, null, null);
    }


}
