package com.borland.security.csiv2;

import com.mivotro.vbroker.IOP.ComponentValue;

/**
 * Marks a component value that is also a Mechanism; it adds no members.
 */
public interface NullComponentValue extends ComponentValue,  Mechanism{

}
