/*
 * Shares a constant false debug flag with any implementing type.
 */
package com.borland.security;

public interface Debug extends org.omg.CORBA.portable.IDLEntity {

    public static final boolean debug = false;

}
