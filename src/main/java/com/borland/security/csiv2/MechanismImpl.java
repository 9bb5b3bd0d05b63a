/*
 * Holds two CSIv2 association-option bit masks: what a target supports and what it requires. Each
 * mask has IDL-attribute-style getter and setter pairs. toString renders both masks through
 * prettyPrint, which names each CSIIOP option whose bits are set. Subclasses supply the initial
 * masks through the protected constructor.
 */
package com.borland.security.csiv2;

import org.omg.CSIIOP.Confidentiality;
import org.omg.CSIIOP.DelegationByClient;
import org.omg.CSIIOP.DetectMisordering;
import org.omg.CSIIOP.DetectReplay;
import org.omg.CSIIOP.EstablishTrustInClient;
import org.omg.CSIIOP.EstablishTrustInTarget;
import org.omg.CSIIOP.IdentityAssertion;
import org.omg.CSIIOP.Integrity;

public class MechanismImpl implements Mechanism {

    /**
     * Bit mask of CSIIOP association options, one bit per option. _requires uses the same
     * encoding.
     */
    private short _supports;
    private short _requires;


    protected MechanismImpl(short supports, short requires) {
        _supports = supports;
        _requires = requires;
    }

    public short target_requires() {
        return _requires;
    }

    public void target_requires(final short t) {
            _requires = t;
    }

    public short target_supports() {
        return _supports;
    }

    public void target_supports(final short t) {
        _supports = t;
    }

    public String toString() {
        // For example, supports = Confidentiality|Integrity and requires = 0 give "supports :(CF |
        // INT)" and "requires :()".
        StringBuffer buff = new StringBuffer();

        buff.append("supports :(");
        // prettyPrint appends to the buffer it is given and returns it, so this reassignment keeps
        // the same object.
        buff = prettyPrint(_supports, buff);
        buff.append(")\nrequires :(");
        buff = prettyPrint(_requires, buff);
        buff.append(")");
        return buff.toString();
    }



    /**
     * Appends the names of the set bits in a fixed order. The separator is only left out before
     * CF, so a mask without Confidentiality starts with " | "; a zero mask appends nothing.
     */
    public static StringBuffer prettyPrint(short t, StringBuffer sb) {

        // Each test compares the masked value with the whole constant, so an option counts only
        // when all of its bits are present.
        if ((t & Confidentiality.value) == Confidentiality.value)
            sb.append("CF");

        if ((t & DelegationByClient.value) == DelegationByClient.value)
            sb.append(" | DBC");

        if ((t & DetectMisordering.value) == DetectMisordering.value)
            sb.append(" | DM");

        if ((t & DetectReplay.value) == DetectReplay.value)
            sb.append(" | DR");

        if ((t & EstablishTrustInClient.value) == EstablishTrustInClient.value)
            sb.append(" | ETC");


        if ((t & EstablishTrustInTarget.value) == EstablishTrustInTarget.value)
            sb.append(" | ETT");

        if ((t & IdentityAssertion.value) == IdentityAssertion.value)
            sb.append(" | IA");

        if ((t & Integrity.value) == Integrity.value)
            sb.append(" | INT");


        return sb;
    }


    /**
     * The truncatable id list holds only the Mechanism repository id.
     */
    public String[] _truncatable_ids() {
        return new String[]{MechanismHelper.id()};
    }
}
