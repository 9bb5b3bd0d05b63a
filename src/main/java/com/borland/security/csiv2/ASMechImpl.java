package com.borland.security.csiv2;

import com.borland.security.util.DerInputStream;
import com.borland.security.util.DerOutputStream;
import com.borland.security.util.ObjectIdentifier;

import java.io.IOException;

import org.omg.CORBA.MARSHAL;
import org.omg.CSIIOP.AS_ContextSec;
import org.omg.CSIIOP.EstablishTrustInClient;

/**
 * An implementation of the CORBA Authentication Service mechanism.
 *
 */
public class ASMechImpl 
	extends MechanismImpl
	implements ASMechValue, Cloneable {

	private GSSNTExportedName _target;
	private ObjectIdentifier _mech;

	/**
     * Copy constructor
     *
     * @param other the ASMechImpl
     */
	private ASMechImpl(ASMechImpl other) {
		// The copy shares the source's _target and _mech objects rather than duplicating them;
		// supports and requires are carried over through the superclass.
		super(other.target_supports(), other.target_requires());
		_target = other._target;
		_mech = other._mech;
	}

	/**
     * Constructor from AS_ContextSec
     *
     * @param as the AS_ContextSec
     */
	public ASMechImpl(AS_ContextSec as) {
		super(as.target_supports, as.target_requires);
        DerInputStream ds = new DerInputStream(as.client_authentication_mech);
	        try {
				_mech = ds.getOID();
			} catch (IOException ioe) {
				// A mechanism that does not decode as an OID is accepted only when target_supports
				// is 0, leaving _mech null; otherwise MARSHAL is raised.
				if (target_supports() != 0) {
					throw new MARSHAL("Mechanism in AS_ContextSec not an OID");
				}
				_mech = null;
			}
	        try {
        		_target = new GSSNTExportedNameImpl(as.target_name);
			} catch (IOException ioe) {
				if (target_supports() != 0) {
					throw new MARSHAL("Target in AS_ContextSec not an GSS_C_NT_EXPORTED_NAME");
				}
				_target = null;
			} catch (RuntimeException e) {
				if (target_supports() != 0) {
					throw new MARSHAL("Target in AS_ContextSec not an GSS_C_NT_EXPORTED_NAME");
                }
                _target = null;
            }
    }

	/**
     * Constructor from GSSNTExportedName and qop
     *
     * @param target the GSSNTExportedName
     * @param supports supported qop
     */
	public ASMechImpl(GSSNTExportedName target, short supports) {
		super(supports, (short) 0);
		_target = target;
		// The target must be a GSSNTExportedNameImpl, or the cast throws ClassCastException;
		// target_requires is always 0 here.
		_mech = ((GSSNTExportedNameImpl)_target).getMechOID();
	}

	/**
     * Constructor from GSSNTExportedName
     *
     * @param target the GSSNTExportedName
     */
	public ASMechImpl(GSSNTExportedName target) {
		this(target, EstablishTrustInClient.value);
	}
	/**
     * Return as AS_ContectSec
     *
     * @return the AS_ContectSec
     */
	public AS_ContextSec toContext() {
		// Without a target the stored supports/requires are ignored, and all four fields are zero
		// or empty.
		return _target != null
			? new AS_ContextSec(target_supports(), target_requires(),
				_target.getMechanismOID(), _target.getEncoded())
			: new AS_ContextSec((short) 0, (short) 0, new byte[0], new byte[0]);
	}

	/**
     * Return mech ObjectIdentifier
     *
     * @return the ObjectIdentifier
     */
	public ObjectIdentifier getMechOID() {
		return _mech;
	}

	/**
     * Return mech encoding
     *
     * @return the mech encoding
     */
	public byte[] getMechanism() {
		// Null means either no mechanism or an encoding failure; callers cannot tell which.
		try {
        	if (_mech == null)
	        	return null;
	        DerOutputStream ds = new DerOutputStream();
	        ds.putOID(_mech);
			return ds.toByteArray();
		} catch (Exception ioe) {
			return null;
		}

	}
	
	/**
     * Return Target as a GSSNTExportedName
     *
     * @return the gssNTExportedName target
     */
	public GSSNTExportedName target_name() {
        return _target;
    }
	
	/**
     * Return pretty String of Mechanism
     *
     * @return the String
     */
	public String prettyPrint() {
		StringBuffer buf = new StringBuffer();
		buf.append("AS_ContextSec =: \n");
		buf.append("  target_supports =: " + target_supports() + "\n");
		buf.append("  target_requires =: " + target_requires() + "\n");
		buf.append("  client_authentication_mech =: " + ((_mech != null) ? _mech.toString() : null) + "\n");
		try {
		// Name bytes are read as UTF-8; any failure prints ERROR instead of throwing.
		buf.append("  target_name =: " + ((_target != null) ? new String(_target.getName(), "UTF-8") : null) + "\n");
		} catch (Exception e) {
		buf.append("  target_name =: ERROR\n");
        }
		return buf.toString();
	}

	/**
     * Return copy
     *
     * @return the copy
     */
	public Object clone() {
		return new ASMechImpl(this);
	}

    /**
     * Return the id's of this object
     *
     * @return the id's
     */
    public String _truncatable_ids()[] {
        return new String[] { 
	    	"IDL:borland.com/csiv2/ASMechValue:1.0"
        };
    }
}
