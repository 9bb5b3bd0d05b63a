/*
 * Stand-in for the host ORB's property manager (initial reference VBPropertyManager): the ORB's
 * properties, kept in a java.util.Properties. An observer registered for a property that
 * implements PropertyManager.Observer is told its value at once.
 */
package com.mivotro.vbroker.properties;

import java.util.Enumeration;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

public class PropertyManager extends org.omg.CORBA.LocalObject {
  /** An observer of properties. */
  public interface Observer {
    void propertyChanged(String name, String value);
  }

  private final Properties _props = new Properties();

  public void addAll(Map props) {
    for (Object key : props.keySet())
      _props.setProperty(String.valueOf(key), String.valueOf(props.get(key)));
  }

  public String getString(String name, String defaultValue) {
    return _props.getProperty(name, defaultValue);
  }

  public boolean getBoolean(String name, boolean defaultValue) {
    String value = _props.getProperty(name);
    return value == null ? defaultValue : Boolean.parseBoolean(value.trim());
  }

  /** The names of the properties that start with prefix. */
  public Enumeration propertyNames(String prefix) {
    Vector names = new Vector();
    for (String name : _props.stringPropertyNames())
      if (name.startsWith(prefix))
        names.add(name);
    return names.elements();
  }

  public void registerObserver(Object observer, String name, short type) {
    String value = _props.getProperty(name);
    if (observer instanceof Observer && value != null)
      ((Observer) observer).propertyChanged(name, value);
  }

  public void registerObserver(Object observer, String name, short type, String method, String arg) {
    registerObserver(observer, name, type);
  }
}
