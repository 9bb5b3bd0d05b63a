package com.borland.security.csiv2;

import com.mivotro.vbroker.IOP.ComponentValue;
import com.mivotro.vbroker.orb.ORB;

import org.omg.CORBA.BAD_PARAM;
import org.omg.CSIIOP.CompoundSecMech;

/**
 * @see org.omg.CSIIOP.CompoundSecMech
 */
public
    class CompoundSecMechImpl extends MechanismImpl
    implements CompoundSecMechValue {

  private ComponentValue _trans;
  private ASMechValue _as;
  private SASMechValue _sas;
  private CompoundSecMech _mech;

  /**
   * Rebuilds the value form from the wire struct. target_requires is taken from the struct as is,
   * while target_supports is the OR of the layers. The transport contributes only when its
   * factory-made value is a Mechanism.
   */
  CompoundSecMechImpl(ORB orb , CompoundSecMech mech) {
    super( (short) 0, (short) 0);
    _mech = mech;
    target_requires(mech.target_requires);
    short target_supports = 0;
    _trans = orb.getEntityRegistry().
              getComponentFactory(mech.transport_mech.tag).create(
        mech.transport_mech);
    if (_trans instanceof Mechanism) {
      target_supports |= ( (Mechanism) _trans).target_supports();
    }

    _as = new ASMechImpl(mech.as_context_mech);
    target_supports |= _as.target_supports();

    _sas = new SASMechImpl(mech.sas_context_mech);
    target_supports |= _sas.target_supports();

    target_supports(target_supports);
  }

  /**
   * Both option sets are the OR over all three layers. For example, a transport requiring 0x02 and
   * an AS layer requiring 0x40 give 0x42. asMech and sasMech must not be null.
   */
  public CompoundSecMechImpl(ORB orb , ComponentValue transportMech ,
                             ASMechValue asMech , SASMechValue sasMech) {
    super( (short) 0, (short) 0);

    // 1. Transport Mech comes in as class ComponentValue - we have created an interface Mechanism which
    //    we require of all arguments so implementors of protocols only have to implement this interface
    //    Whereas, should we implement TLSMechValue which mandates this method from the IDL
    //    as a requirement - we run 2 seperate risks:
    //     -Firstly, any user could introduce new types of TransportMech  they specify would be rejected because
    //      CompoundSecMechImpl() expects TLSMechValue and the user's Mech Value would
    //      by necessity be different
    //     -Secondly, we might blackbox ourselves with transportMechs - though admittedly hard to
    //      envision
    // 2. Short Garbage round target_requires/supports - only checking if the Transport Mech is indeed
    //    an instance of a Mechanism
    //
    if (!(transportMech instanceof Mechanism)) {
      throw new BAD_PARAM("Transport Mechanism is not a mechanism");
    }

    this._trans = transportMech;
    short target_requires = ( (Mechanism) _trans).target_requires();
    short target_supports = ( (Mechanism) _trans).target_supports();

    this._as = asMech;
    target_requires |= _as.target_requires();
    target_supports |= _as.target_supports();

    this._sas = sasMech;
    target_requires |= _sas.target_requires();
    target_supports |= _sas.target_supports();

    target_requires(target_requires);
    target_supports(target_supports);

    // The wire struct is built from the combined requires set, so it matches target_requires().
    _mech = new CompoundSecMech(target_requires, _trans.toTaggedComponent(),
                                _as.toContext(), _sas.toContext());
  }

  /**
   * Only this repository id is reported for truncation.
   */
  public String[] _truncatable_ids() {
    return new String[] {"IDL:borland.com/csiv2/CompoundSecMechValue:1.0"};
  }

  /**
   * @see CompoundSecMechValue#transport_mech
   */
  public ComponentValue transport_mech() {
    return _trans;
  }

  /**
   * @see CompoundSecMechValue#as_mech
   */
  public ASMechValue as_mech() {
    return _as;
  }

  /**
   * @see CompoundSecMechValue#sas_mech
   */
  public SASMechValue sas_mech() {
    return _sas;
  }

  /**
   * @see CompoundSecMechValue#toContext
   */
  public CompoundSecMech toContext() {
    return _mech;
  }

  //--- pretty print support
  public String prettyPrint() {
    StringBuffer buf = new StringBuffer();

    buf.append("CompoundSecMech:\n");
    buf.append("Requires = ");
    prettyPrint(target_requires(), buf);
    buf.append("\nTransport =: " + _trans.prettyPrint() + "\n");
    buf.append("AS Mech =: " + _as.prettyPrint() + "\n");
    buf.append("SAS Mech =: " + _sas.prettyPrint() + "\n");

    return buf.toString();
  }
}
