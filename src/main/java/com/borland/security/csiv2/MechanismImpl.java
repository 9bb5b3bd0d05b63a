package com.borland.security.csiv2;

/**
 * Holds the target_supports and target_requires association-option bit masks shared by the
 * mechanism values.
 */
public class MechanismImpl implements Mechanism {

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
        StringBuffer buff = new StringBuffer();

        buff.append("supports :(");
        buff = prettyPrint(_supports, buff);
        buff.append(")\nrequires :(");
        buff = prettyPrint(_requires, buff);
        buff.append(")");
        return buff.toString();
    }



    /**
     * Appends the names of the set bits in a fixed order. The separator is only left out before
     * CF, so a mask without bit 4 starts with " | "; a zero mask appends nothing.
     */
    public static StringBuffer prettyPrint(short t, StringBuffer sb) {

        if (((t & 4) ==
                4))
            sb.append("CF");

        if (((t & 0x800) ==
                0x800))
            sb.append(" | DBC");

        if (((t & 0x10) ==
                0x10))
            sb.append(" | DM");

        if (((t & 8) ==
                8))
            sb.append(" | DR");

        if (((t & 0x40) ==
                0x40))
            sb.append(" | ETC");


        if (((t & 0x20) ==
                0x20))
            sb.append(" | ETT");

        if (((t & 0x400) ==
                0x400))
            sb.append(" | IA");

        if (((t & 2) ==
                2))
            sb.append(" | INT");


        return sb;
    }


    /**
     * Truncating to the plain Mechanism id lets a receiver that knows only the base type still
     * read the value.
     */
    public String[] _truncatable_ids() {
        return new String[]{MechanismHelper.id()};
    }
}
