/*
 * Supplies the standard helper operations for the local GatekeeperSupportPolicy interface:
 * narrowing, Any insertion and extraction, its repository id and a lazily built TypeCode. Because
 * the type is local, every stream read or write throws MARSHAL with minor code 4 and COMPLETED_NO
 * instead of marshaling.
 */
package com.borland.security.support.gatekeeper;

/**
* com/borland/security/support/gatekeeper/GatekeeperSupportPolicyHelper.java
* Helper class for : GatekeeperSupportPolicy
*/
public final class GatekeeperSupportPolicyHelper {
    private static org.omg.CORBA.TypeCode _type;

    /**
     * Null narrows to null; an object that does not implement the interface raises BAD_PARAM
     * rather than returning null.
     */
    public static com.borland.security.support.gatekeeper.GatekeeperSupportPolicy narrow(org.omg.CORBA.Object obj) {
        if (obj == null)
            return null;
        else if (obj instanceof com.borland.security.support.gatekeeper.GatekeeperSupportPolicy)
            return (com.borland.security.support.gatekeeper.GatekeeperSupportPolicy)obj;
        else
            throw new org.omg.CORBA.BAD_PARAM();
    }

    public Object read_Object(org.omg.CORBA.portable.InputStream input) {
        throw new org.omg.CORBA.MARSHAL("Local object can't be marshaled!",4,org.omg.CORBA.CompletionStatus.COMPLETED_NO);
    }

    public void write_Object(org.omg.CORBA.portable.OutputStream output, Object obj) {
        throw new org.omg.CORBA.MARSHAL("Local object can't be marshaled!",4,org.omg.CORBA.CompletionStatus.COMPLETED_NO);
    }

    public String get_id() {
        return id();
    }

    public org.omg.CORBA.TypeCode get_type() {
        return type();
    }

    /**
     * Obtains the default singleton ORB and casts it to the vendor ORB type, which supplies
     * create_local_interface_tc.
     */
    private static com.mivotro.vbroker.CORBA.ORB _orb() {
        return (com.mivotro.vbroker.CORBA.ORB)org.omg.CORBA.ORB.init();
    }

    public static com.borland.security.support.gatekeeper.GatekeeperSupportPolicy read(org.omg.CORBA.portable.InputStream input) {
        throw new org.omg.CORBA.MARSHAL("Local object can't be marshaled!",4,org.omg.CORBA.CompletionStatus.COMPLETED_NO);
    }

    public static void write(org.omg.CORBA.portable.OutputStream output, com.borland.security.support.gatekeeper.GatekeeperSupportPolicy value) {
        throw new org.omg.CORBA.MARSHAL("Local object can't be marshaled!",4,org.omg.CORBA.CompletionStatus.COMPLETED_NO);
    }

    public static void insert(org.omg.CORBA.Any any, com.borland.security.support.gatekeeper.GatekeeperSupportPolicy value) {
        any.insert_Object(value,type());
    }

    /**
     * Extraction fails inside narrow with BAD_PARAM when the stored object is not a
     * GatekeeperSupportPolicy.
     */
    public static com.borland.security.support.gatekeeper.GatekeeperSupportPolicy extract(org.omg.CORBA.Any any) {
        org.omg.CORBA.Object obj = any.extract_Object();
        return narrow(obj);
    }

    /**
     * Checked twice, the second time under the TypeCode class lock, so concurrent first calls
     * build the TypeCode once; later calls return the cached value without locking.
     */
    public static org.omg.CORBA.TypeCode type() {
        if (_type == null) {
            // Locks on the TypeCode Class object.
            synchronized (org.omg.CORBA.TypeCode.class) {
                if (_type == null) {
                    _type = _orb().create_local_interface_tc(GatekeeperSupportPolicyHelper.id(),"GatekeeperSupportPolicy");
                }

            }
        }

        return _type;
    }

    public static String id() {
        return "IDL:support.security.borland.com/gatekeeper/GatekeeperSupportPolicy:1.0";
    }

}
