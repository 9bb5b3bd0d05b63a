/*
 * Stand-in for the host ORB's factory of component values for one tag.
 */
package com.mivotro.vbroker.IOP;

public interface ComponentValueFactory {
  ComponentValue create(TaggedComponent tc);

  default ComponentValue create(org.omg.IOP.TaggedComponent tc) {
    return create(new TaggedComponent(tc.tag, tc.component_data));
  }
}
