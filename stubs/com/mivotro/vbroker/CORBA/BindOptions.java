/*
 * Stand-in for the host ORB's bind options (a type only: the stand-in's bind has no options).
 */
package com.mivotro.vbroker.CORBA;

public class BindOptions {
}
