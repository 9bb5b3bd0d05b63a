/*
 * A CSIv2 Security Attribute Service mechanism. It extends the option masks with privilege
 * authorities, naming mechanisms held as decoded object identifiers, and a bit mask of supported
 * identity token types. It is built from a prototype, from a server-side assertion flag, or from a
 * received SAS_ContextSec whose DER-encoded naming mechanism OIDs it decodes. toContext encodes
 * the OIDs again to rebuild a SAS_ContextSec, and prettyPrint gives a multi-line text dump.
 */
package com.borland.security.csiv2;

import com.borland.security.util.DerInputStream;
import com.borland.security.util.DerOutputStream;
import com.borland.security.util.ObjectIdentifier;

import java.io.IOException;

import org.omg.CORBA.INTERNAL;
import org.omg.CSI.ITTAnonymous;
import org.omg.CSI.ITTDistinguishedName;
import org.omg.CSI.ITTPrincipalName;
import org.omg.CSI.ITTX509CertChain;
import org.omg.CSIIOP.IdentityAssertion;
import org.omg.CSIIOP.SAS_ContextSec;
import org.omg.CSIIOP.ServiceConfiguration;

public class SASMechImpl extends MechanismImpl implements SASMechValue {
    /**
     * Shared empty array used whenever there are no naming mechanisms, so _namingList is never
     * null after any constructor.
     */
    private static ObjectIdentifier[] _noNamingMechanisms = new ObjectIdentifier[0];
    private ServiceConfiguration[] _paList; // type ServiceConfigurationList
    private ObjectIdentifier[] _namingList; // type SupportedNamingMechanisms
    private int _identityTypes; // type SupportedIdentityType


    /**
     * The copy shares the prototype's arrays rather than duplicating them, so changing array
     * contents affects both. clone relies on this constructor.
     */
    public SASMechImpl(final SASMechImpl proto) {
        super(proto.target_supports(), proto.target_requires());
        _paList = proto._paList;
        _namingList = proto._namingList;
        _identityTypes = proto._identityTypes;
    }

    /**
     * Server side mechanism, optionally supporting identity assertion.
     */
    public SASMechImpl(final boolean byAssertion,
                       final ServerQoPConfig config) {
        // Supports identity assertion only when byAssertion is set. The required mask is always
        // zero.
        super((byAssertion ? IdentityAssertion.value : (short)0),  // supports
              ((short) 0)); // requires


        if (byAssertion) {
          // GSS_UP
          _identityTypes = 15;
          // The single naming mechanism advertised is the GSSUP OID.
          _namingList = new ObjectIdentifier[1];
          _namingList[0] = GssOid.GSSUP.id();
        } else {
            _identityTypes = 0;
            _namingList = _noNamingMechanisms;
          }
        // A mechanism built this way always has an empty privilege authority list.
        _paList = new ServiceConfiguration[0];
    }

    public SASMechImpl(final SAS_ContextSec spec) {
        super(spec.target_supports, spec.target_requires);

        _identityTypes =  spec.supported_identity_types;
        // Privilege authorities are kept by reference to the spec's array.
        _paList = spec.privilege_authorities;

        // A null or empty list maps to the shared empty array. Otherwise each entry is DER-decoded
        // into an OID, and a failure on any entry aborts construction with INTERNAL.
        if (spec.supported_naming_mechanisms != null &&
            spec.supported_naming_mechanisms.length > 0 ) {
            try {
                _namingList = new ObjectIdentifier[spec.supported_naming_mechanisms.length];
                for (int i = 0; i < spec.supported_naming_mechanisms.length; i++) {
                    DerInputStream in =
                        new DerInputStream(spec.supported_naming_mechanisms[i]);
                    _namingList[i] = in.getOID();
                }
            } catch (java.io.IOException e) {
                throw new INTERNAL("Invalid naming_mech oid : " + e.getMessage());
            }
        } else {
            _namingList = _noNamingMechanisms;
        }
    }

    /**
     * Builds a fresh context on each call. Naming mechanisms are encoded again every time.
     */
    public org.omg.CSIIOP.SAS_ContextSec toContext() {
        return new org.omg.CSIIOP.SAS_ContextSec(target_supports(),
                                                 target_requires(),
                                                 /* copied as is */
                                                 _paList,
                                                 /* copied shallowly */
                                                 getSupportedNamingMechanisms(),
                                                 _identityTypes);
    }


    public org.omg.CSIIOP.ServiceConfiguration[] getPrivilegeAuthorities() {
        return _paList;
    }

    public byte[][] getSupportedNamingMechanisms()  {
        // result always has as many slots as _namingList. An OID whose encoding throws leaves its
        // slot null, and the loop moves on to the next one.
        byte[][] result = new byte[_namingList.length][];
        for ( int i=0; i<_namingList.length; i++)
            try {
                DerOutputStream in = new DerOutputStream();
                in.putOID( _namingList[i] );
                result[i] = in.toByteArray();
            } catch (IOException e) {
                continue;  // ignore the problematic OID
            }
        return result;
    }


    /**
     * Returns a new instance through the copy constructor, without calling super.clone, so the
     * arrays are shared.
     */
    public Object clone() {
        return new SASMechImpl(this);
    }

    public int getSupportedIdentityTypes(){
        return _identityTypes;
    }

    public String prettyPrint() {
        StringBuffer buff = new StringBuffer();

        buff.append("SAS_ContextSec =: \n");
        // Both masks are printed as decimal numbers, not as option names.
        buff.append("  target_supports =: " + target_supports() + "\n");
        buff.append("  target_requires =: " + target_requires() + "\n");
        buff.append("  supported_naming_mechs = { ");
        for(int i=0; i<_namingList.length;i++){
            // GSSUP is printed by name and other OIDs by their toString, separated by ", " with no
            // trailing separator.
            if(GssOid.GSSUP.equals(_namingList[i])){
                buff.append(GssOid.GSSUP.getName());
            }
            else{
                buff.append(_namingList[i].toString());
            }
            if(i != _namingList.length-1){
                buff.append(", ");
            }
        }
        buff.append("}\n");
        buff.append("  supported_identity_types: {");
        // Each identity token bit is tested separately, so several names can appear, in a fixed
        // order.
        if((_identityTypes & ITTAnonymous.value)>0){
            buff.append(" ITTAnonymous ");
        }
        if((_identityTypes & ITTPrincipalName.value)>0){
            buff.append(" ITTPrincipalName ");
        }
        if((_identityTypes & ITTDistinguishedName.value)>0){
            buff.append(" ITTDistinguishedName ");
        }
        if((_identityTypes & ITTX509CertChain.value)>0){
            buff.append(" ITTX509Certchain ");
        }
        buff.append("}\n");

        buff.append("  privilege_authorities =: \n");
        for(int i=0; i<_paList.length;i++){
            buff.append("     "+i+" =: [" + _paList[i].syntax+":");

            try{
                // Only entries with this one syntax value are decoded, as exported-name bytes read
                // as UTF-8. Other syntaxes print UNKNOWN, and any exception while decoding prints
                // ERROR.
                if(_paList[i].syntax == 324817){
                    buff.append(new String(new GSSNTExportedNameImpl(_paList[i].name).getName(),"UTF-8"));
                }
                else{
                    buff.append("UNKNOWN");
                }
            }
            catch(Exception e){
                buff.append("ERROR");
            }
            buff.append("]\n");
        }

        return buff.toString();
    }


    public String[] _truncatable_ids() {
        // The truncatable id is the SASMechValue repository id, not Mechanism's.
        return new String[]{"IDL:borland.com/csiv2/SASMechValue:1.0"};
    }
}
