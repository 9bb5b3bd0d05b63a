/*
 * Stand-in for the host ORB's entity registry: the component value factories by tag. A tag with
 * no factory gives a value that keeps the component as it is.
 */
package com.mivotro.vbroker.IOP;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class EntityRegistry {
  private final Map<Integer, ComponentValueFactory> _factories = new ConcurrentHashMap<Integer, ComponentValueFactory>();

  public void registerComponentFactory(int tag, ComponentValueFactory factory) {
    _factories.put(tag, factory);
  }

  public ComponentValueFactory getComponentFactory(int tag) {
    ComponentValueFactory f = _factories.get(tag);
    return f != null ? f : new ComponentValueFactory() {
      public ComponentValue create(TaggedComponent tc) {
        return new Opaque(tc);
      }
    };
  }

  /** A component that no factory decodes. */
  private static class Opaque implements ComponentValue {
    private final TaggedComponent _tc;

    Opaque(TaggedComponent tc) { _tc = tc; }

    public int tag() { return _tc.tag; }
    public org.omg.IOP.TaggedComponent toTaggedComponent() { return new org.omg.IOP.TaggedComponent(_tc.tag, _tc.component_data); }
    public ComponentValue copy() { return this; }
    public boolean matchesTemplate(ComponentValue template) { return template.tag() == tag(); }
    public String prettyPrint() { return "component " + tag() + " (" + _tc.component_data.length + " octets)"; }
  }
}
