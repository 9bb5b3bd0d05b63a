/*
 * Stand-in for the host ORB's factory of component values for one tag.
 */
package com.mivotro.vbroker.IOP;

public interface ComponentValueFactory {
  ComponentValue create(org.omg.IOP.TaggedComponent tc);
}
