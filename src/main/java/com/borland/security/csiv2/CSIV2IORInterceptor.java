/*
 * Adds CSIv2 security components to each IIOP profile of an object reference while a POA builds
 * its IOR. The constructor reads security properties, builds a GIOP 1.2 CDR codec, creates the
 * server request interceptor and registers a ListenPointRegistrar. post_init must run before
 * establish_components, because it loads the AS and SAS contexts that establish_components reads.
 * For each server engine, establish_components matches the engine's profile and picks transport
 * components from the registrar. It then builds a compound mechanism list from the effective
 * ServerQoP config and appends it in a fixed order. At the end it installs the CSIv2 server
 * request interceptor, unless a gatekeeper POA's helper declines it.
 */
package com.borland.security.csiv2;

import com.borland.security.LOG;
import com.borland.security.shared.Current;
import com.borland.security.shared.IdentityServicesProvider;
import com.borland.security.shared.SecurityServiceProvider;
import com.borland.security.support.gatekeeper.GATEKEEPER_SUPPORT_POLICY;
import com.borland.security.support.gatekeeper.GatekeeperSupportPolicy;
import com.borland.security.support.gatekeeper.Manager;
import com.mivotro.vbroker.IIOP.ProfileBodyValue;
import com.mivotro.vbroker.IOP.ComponentValue;
import com.mivotro.vbroker.IOP.IORValue;
import com.mivotro.vbroker.Logging.LoggerObserverImpl;
import com.mivotro.vbroker.PortableInterceptor.IORInfoExt;
import com.mivotro.vbroker.PortableInterceptor.IORInfoImpl;
import com.mivotro.vbroker.PortableInterceptor.ORBInitInfoExt;
import com.mivotro.vbroker.PortableServerExt.ServerEnginePolicyHelper;
import com.mivotro.vbroker.orb.ORB;
import com.mivotro.vbroker.properties.PropertyManager;
import com.mivotro.vbroker.util.VBLogLevel;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.omg.CORBA.INTERNAL;
import org.omg.CORBA.INV_POLICY;
import org.omg.CORBA.LocalObject;
import org.omg.CORBA.ORBPackage.InvalidName;
import org.omg.CORBA.PolicyManager;
import org.omg.CORBA.PolicyManagerHelper;
import org.omg.CSIIOP.EstablishTrustInClient;
import org.omg.CSIIOP.IdentityAssertion;
import org.omg.CSIIOP.TAG_TLS_SEC_TRANS;
import org.omg.IOP.Codec;
import org.omg.IOP.CodecFactory;
import org.omg.IOP.CodecFactoryPackage.UnknownEncoding;
import org.omg.IOP.ENCODING_CDR_ENCAPS;
import org.omg.IOP.Encoding;
import org.omg.PortableInterceptor.IORInfo;
import org.omg.PortableInterceptor.IORInterceptor;
import org.omg.PortableInterceptor.ORBInitInfo;
import org.omg.PortableInterceptor.ObjectReferenceTemplate;
import org.omg.PortableInterceptor.ServerRequestInterceptor;
import org.omg.SSLIOP.TAG_SSL_SEC_TRANS;

/**
 * This interceptor appends relevant CSIV2 components to the IOR based on the 
 * ServerQop Policy
 */

public class CSIV2IORInterceptor extends LocalObject
   implements IORInterceptor
{
   /**
    * Resolves initial references, looks up server engines by name, and is handed to the component
    * value classes it builds.
    */
   private ORB                  _orb;
   private Current              _current;
   private Codec                _codec;
   private IdentityServicesProvider  _idProvider;
   
   protected LoggerObserverImpl _observer;

   /**
    * Defaults to true when the property is missing; it only decides whether an alert is logged,
    * and never blocks IOR creation.
    */
   private boolean _secTrans = false;
   // whether request Username/Password authentications to be used for
   // all endpoints created with the ORB,   The user has the option to
   // over-ride this default value on the POA level
   private boolean _requireUP = false;   

   /**
    * Stays null until post_init; _sas holds the SAS mechanisms cloned per IOR, and _targets maps
    * realm names to AS mechanisms.
    */
   private ArrayList _sas = null;
   private Map       _targets = null;
   private PolicyManager _policymgr = null;

   private ServerRequestInterceptor _serverint;
   private ListenPointRegistrar         _registrar;
   private Manager         _gatekeeperHelper;
   
   /**
    * Only key presence is tested, against the POA's full name; each key is also its own value.
    */
   private HashMap _requireUPPoas = new HashMap();

   /**
    * Any failed lookup or codec creation is rethrown as INTERNAL, so a half-built interceptor
    * never reaches the ORB.
    */
   public CSIV2IORInterceptor(ORBInitInfo info, CodecFactory codecFactory, SecurityServiceProvider ssp)
   {
      _orb     = (ORB)((ORBInitInfoExt)info).orb() ;

      try {
         _current = (Current)_orb.resolve_initial_references("VBSharedSecurityCurrent");

         PropertyManager propsMgr = (PropertyManager)_orb.resolve_initial_references("VBPropertyManager");
         _observer = LOG.getLoggerObserver( _orb, propsMgr );

         _secTrans = propsMgr.getBoolean("vbroker.security.secureTransport", true);
         _requireUP = propsMgr.getBoolean("vbroker.security.server.requireUPIdentity", false);

         // Each property under this prefix contributes its value, not its key; a value is a full
         // POA name whose endpoints must require user/password identity.
         Enumeration names = propsMgr.propertyNames("vbroker.security.requireUP.poas.");
         while(names.hasMoreElements()) {
            String s = propsMgr.getString( (String) names.nextElement());
            _requireUPPoas.put(s,s);
         }

         // CDR encapsulation, GIOP 1.2
         _codec   = codecFactory.create_codec(new Encoding(ENCODING_CDR_ENCAPS.value, (byte)1, (byte)2));
         // getDefaultQoP uses the ORB-level policy manager when a POA has no ServerQoP policy of
         // its own.
         _policymgr = PolicyManagerHelper.narrow(_orb.resolve_initial_references("ORBPolicyManager"));

         _serverint = new CSIV2ServerRequestInterceptor(info, codecFactory, ssp);

      } catch (UnknownEncoding ue) {
         throw new INTERNAL("Could not create codec "+ue);
      } catch (InvalidName inv) {
         throw new INTERNAL("Could not resolve "+inv.getMessage());
      }

      _idProvider = ssp.getIdentityServicesProvider();

      // Registered under VBListenPointRegistrar; establish_components later reads each engine's
      // secure listener components from it with getProfile.
      _registrar = new ListenPointRegistrar();
      try {
         info.register_initial_reference("VBListenPointRegistrar",_registrar);
      } catch (org.omg.PortableInterceptor.ORBInitInfoPackage.InvalidName in) {
         throw new INTERNAL("Could not register the registrar : "+in.toString());
      }
   }

   /**
    * Must be called before any IOR is established; otherwise the realm and SAS lookups in
    * establish_components would dereference null.
    */
   public void post_init(SecurityServiceProvider ssp) 
   {
      _targets = _idProvider.get_ASContexts();
      _sas = _idProvider.get_SASContexts();
   }

   static private int [] servQoPType = { SERVER_QOP_CONFIG_TYPE.value };

   /**
    * Takes the first ORB-level override's config; any exception, such as an empty override array
    * or a failed cast, falls back to a factory-built default config.
    */
   private ServerQoPConfig getDefaultQoP()
   {
      try {
         return ((ServerQoPPolicy)_policymgr.get_policy_overrides(servQoPType)[0]).config();
      } catch (Exception e) {
         // if we couldn't find the policy, use the default
         return (new ServerQoPConfigDefaultFactory()).createConfig(false,
                                                                   (short)1,
                                                                   (short)3,
                                                                   true,
                                                                   null,
                                                                   null);
      }
   }

   /**
    * Starts from the ORB-level QoP and replaces it with the POA's effective policy when one
    * exists.
    */
   public void establish_components(IORInfo info) 
   {
      // Evaluated first, since it may add the gatekeeper's request interceptor and set
      // _gatekeeperHelper, which the check at the end reads.
      boolean isGKpoa = isGatekeeperForwardingPOA(info);

      // start with the ORB-level default, then prefer the POA's effective policy
      ServerQoPConfig config = getDefaultQoP();
      try {
         config = ((ServerQoPPolicy)info.get_effective_policy(SERVER_QOP_CONFIG_TYPE.value)).config();
      } catch (INV_POLICY in) {
         // it's ok.
      }

      // A disabled config leaves the IOR untouched and also skips installing the server request
      // interceptor.
      if (config.disable) {
         return;
      }

      // Only logs; the IOR is still built with whatever transport the config asks for.
      if (!_secTrans && (config.transport == 1)) {
         if (_observer != null && _observer._logger != null &&
             _observer._logger.isLoggingAllowed(VBLogLevel.ALERT)) {
            alert("vbroker.security.secureTransport is false, but POA requires secure transport");
         }
      }

      String[] engines = null;

      try {
         // server engine policy type
         engines = ServerEnginePolicyHelper.narrow(info.get_effective_policy(1447645954)).value();
      } catch (INV_POLICY in) {
         throw new INTERNAL("No server engines for this POA?");
      }

      ProfileBodyValue pbv = null;
      
      // The IOR value is edited in place through the implementation class; the profiles found
      // below are mutated directly.
      IORValue iorv = ((IORInfoImpl)info).ior_holder.value;

      for(int i=0; i < engines.length; i++) {
         ProfileBodyValue engine = (ProfileBodyValue) _orb.protocolManager().getServerEngine(engines[i]).profile();
         pbv = null;

         // now lets make sure that get the right tag profile value
         // there might be more than 1.
         for (int k = 0; k < iorv.profiles.length; k++) {

            ProfileBodyValue tmp = (ProfileBodyValue) iorv.profiles[k];

            // Profiles are matched to engines by host and port, and the first match wins.
            if (tmp.host.equals(engine.host) && tmp.port == engine.port) {
               pbv = tmp;
               break;
            }
         }

         if (pbv == null) {
            throw new INTERNAL("Server engine has no profile");
         }

         // now we get the corresponding profile from the registrar.
         ProfileBodyValue pb = _registrar.getProfile(engines[i]);

         ComponentValue primarySL = null;
         ComponentValue secLP = null;

         NullCompImpl nullcomp = new NullCompImpl();

         // If several components carry the same tag, the last one seen wins; without a registrar
         // entry, both stay null.
         if (pb != null) {
            for (int j = 0; j < pb.components.length; j++) {
               // TAG_TLS_SEC_TRANS marks the secure listener taken as the transport mechanism, and
               // TAG_SSL_SEC_TRANS a component copied onto the profile unchanged.
               if (pb.components[j].tag() == TAG_TLS_SEC_TRANS.value) {
                  primarySL = pb.components[j];
               } else if (pb.components[j].tag() == TAG_SSL_SEC_TRANS.value) {
                  secLP = pb.components[j];
               }
            } 
         }  

         ArrayList mechs = new ArrayList();

         // Transport 0 offers only the null transport and drops the SSL component; 1 offers only
         // the TLS component and sets the profile port to 0; 3 offers both. Any other value leaves
         // mechs empty, so no compound mechanisms are produced.
         switch(config.transport) {
         case 0:
            mechs.add(nullcomp);
            secLP=null;
            break;
         case 1:
            if (primarySL != null) {
               mechs.add(primarySL);
            } else {
               // no secure listener available; this is only reported at runtime
               if (_observer != null && _observer._logger != null &&
                   _observer._logger.isLoggingAllowed(VBLogLevel.ALERT)) {
                  alert("server engine "+engines[i]+" has no secure listeners");
               }
            }
            pbv.port = 0;
            break;
         case 3:
            mechs.add(nullcomp);
            if (primarySL != null) {
               mechs.add(primarySL);
            } else {
               if (_observer != null && _observer._logger != null &&
                   _observer._logger.isLoggingAllowed(VBLogLevel.WARN)) {
                  _observer._logger.warning(null, "server engine "+engines[i]+" has no secure listeners");
               }
            }
            break;
         }

         CSISecMechListValue secMechs = null;

         // Gatekeeper forwarding POAs get no mechanism list; at most the SSL component is
         // appended.
         if (!isGKpoa) {
            ArrayList as = new ArrayList();

            // For a non-empty realm list, unknown names are warned about and skipped, so every
            // name failing leaves as empty and the mechanism list with no entries. A null list
            // takes all configured AS contexts, or the empty context if there are none.
            if (config.realms != null) {

               if (config.realms.length == 0) {
                  // no realms: use the empty AS context
                  as.add(_idProvider.get_EmptyASContext());
               } else {
                  for (int j = 0; j < config.realms.length; j++) {
                     ASMechImpl asMech = (ASMechImpl) _targets.get(config.realms[j]);
                     if (asMech  == null) {
                        if (_observer != null && _observer._logger != null &&
                            _observer._logger.isLoggingAllowed(VBLogLevel.WARN)) {
                           _observer._logger.warning(null, "No realm named "+config.realms[j]+
                                                     "found."+
                                                     "Invalid ServerQopConfig for POA"+
                                                     ((IORInfoExt) info).full_poa_name());
                        }
                     } else {
                        as.add(asMech);
                     }
                  }
               }
            } else if (_targets.size() > 0) {
               as.addAll(_targets.values());
            } else {
               as.add(_idProvider.get_EmptyASContext());
            }
            // if caller wants UP to be used on all endpoints
            short identityToken = config.requiredIdentityType;

            // The ORB-wide flag or a listed POA name forces identity type 1, overriding the
            // config.
            if (_requireUP || _requireUPPoas.get(((IORInfoExt) info).full_poa_name()) != null) {
               identityToken = (short)1;
            }

            ArrayList asMechs = as;
            ASMechImpl asMech ;
            
            // If the identity type requires a user identity,
            // then we need to force the required UP bit to be set.
            if (identityToken == 1 || identityToken == 4) {
               asMechs = new ArrayList ();
               Iterator iter = as.iterator();
            
               // for each of the as mechs, or the UP bit
               while(iter.hasNext()) {
                  // clone it first
                  asMech = (ASMechImpl) ((ASMechImpl)iter.next()).clone();
                  
                  // then set the bit (establish trust in client)
                  asMech.target_requires((short)(asMech.target_requires() | EstablishTrustInClient.value));
               
                  // then add it to the list.
                  asMechs.add(asMech);
               }
            }

            ArrayList sasCtx = new ArrayList();

            // The SAS mechanisms are likewise cloned from _sas before the identity assertion bit
            // is ORed into their target_supports.
            if (config.supportIdentityAssertion) {
               SASMechImpl sasMech;
               Iterator iter = _sas.iterator();

               // for each of the sas mechs that exist at the server, we set the 
               // identity assertion bit
               while(iter.hasNext()) {
                  // clone the mech first
                  sasMech = (SASMechImpl) ((SASMechImpl)iter.next()).clone();
                     
                  // now set the bits
                  sasMech.target_supports((short)(sasMech.target_supports() | IdentityAssertion.value));
                     
                  // now add it to the list.
                  sasCtx.add(sasMech);
               }
            } else {
               sasCtx.add(_idProvider.get_EmptySASContext());
            }

            secMechs = getSecMechList(mechs, asMechs,  sasCtx, config);

         }

         // toAdd ends between 0 and 2: one slot for the mechanism list, one for the SSL component.
         int toAdd = 0;

         if (secMechs != null) {
            toAdd++;
         }
         if (secLP != null) {
            toAdd++;
         }

         // Existing components keep their positions; the new ones go in the tail slots.
         ComponentValue[] components = new ComponentValue[ pbv.components.length + toAdd ];
         System.arraycopy(pbv.components, 0, components, 0, pbv.components.length);


         // this sequence is important
         int k = 1;
         // The SSL component always takes the last slot. For example, with 3 existing components
         // and both added, the length is 5: secLP goes to index 4 and secMechs to index 3; if only
         // secMechs is added, it goes to index 3 of 4.
         if (secLP != null) {
            components[components.length-k] = secLP;
            k++;
         }

         if (secMechs != null) {
            components[components.length-k]  = secMechs;
         }

         pbv.components = components;
      }
      // only add the interceptor if the helper interceptor says to be compatible
      // with client side GKs.
      if (!isGKpoa || _gatekeeperHelper == null || _gatekeeperHelper.getServerHelper().installMainSRI()) {
         ((IORInfoExt) info).add_server_request_interceptor(_serverint);
      }
   }

   /**
    * Builds the cross product with AS outermost, transport in the middle and SAS innermost. For
    * example, 2 AS, 2 transport and 1 SAS mechanism give 4 compound mechanisms. An empty input
    * list gives an empty list, but the returned component is never null.
    */
   public CSISecMechListValue getSecMechList(ArrayList sLayer, 
                                             ArrayList as,
                                             ArrayList sas, 
                                             ServerQoPConfig config
                                             )
   {
      Iterator aiter = as.iterator();
      ArrayList mechs = new ArrayList();

      while (aiter.hasNext())  {
         ASMechValue asval = (ASMechValue)aiter.next();
         Iterator siter = sLayer.iterator();

         while(siter.hasNext()) {
            ComponentValue sval = (ComponentValue)siter.next();
            Iterator sasiter = sas.iterator();

            while (sasiter.hasNext()) {
               SASMechValue sasval = (SASMechValue)sasiter.next();
               CompoundSecMechValue csmv = new CompoundSecMechImpl(_orb, sval, asval, sasval);

               // Applied per compound mechanism, on top of whatever the AS mechanism itself
               // requires.
               if (config.trustInClient) {
                  csmv.target_requires((short)(csmv.target_requires() | EstablishTrustInClient.value));
               }

               mechs.add(csmv);
            }
         }
      }
      return new CSIV2ComponentValue(_orb, true, mechs);
   }

   /**
    * All remaining IORInterceptor callbacks are deliberately no-ops.
    */
   public void components_established(IORInfo info) 
   {
   }

   public void adapter_manager_state_changed(
                                             int id, 
                                             short state
                                             )
   {
   }

   public void adapter_state_changed(
                                     ObjectReferenceTemplate[] tps, 
                                     short state
                                     )
   {
   }

   public void destroy() 
   {
   }

   public String name()
   {
      return "CSIV2IORInterceptor";
   }

   /**
    * Returns true whenever the POA carries a gatekeeper support policy, even if resolving the
    * gatekeeper manager fails; the manager is resolved lazily once and then reused across POAs.
    */
   private boolean isGatekeeperForwardingPOA(IORInfo info)
   {
      boolean result = false;
      try {
         GatekeeperSupportPolicy policy = (GatekeeperSupportPolicy)info.get_effective_policy(GATEKEEPER_SUPPORT_POLICY.value);
         result = true;
         if (policy.install_server_request_interceptor()) {
            if (_gatekeeperHelper == null ) {
               _gatekeeperHelper = (Manager) _orb.resolve_initial_references("VBGatekeeperCSI");
            }
            ((IORInfoExt) info).add_server_request_interceptor(_gatekeeperHelper.getServerRequest());
         }
      } catch (INV_POLICY in) {
         // ignored.
      } catch (InvalidName in) {
        // ignored.
      }
      
      return result;
   }

   /**
    * Logs at ALERT only when an observer with a logger allows that level; otherwise the message is
    * dropped.
    */
   private void alert(String msg)
   {
      if (_observer != null && _observer._logger != null &&
          _observer._logger.isLoggingAllowed(VBLogLevel.ALERT)) {
         _observer._logger.log(VBLogLevel.ALERT, null, msg, null, null);
      }
   }
}
