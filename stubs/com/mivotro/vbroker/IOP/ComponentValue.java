/*
 * Stand-in for the host ORB's value form of an IOR tagged component.
 */
package com.mivotro.vbroker.IOP;

public interface ComponentValue {
  int tag();
  org.omg.IOP.TaggedComponent toTaggedComponent();
  ComponentValue copy();
  boolean matchesTemplate(ComponentValue template);
  String prettyPrint();
}
