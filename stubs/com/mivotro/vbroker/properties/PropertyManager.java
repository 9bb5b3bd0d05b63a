/*
 * Stand-in for the host ORB's property manager (initial reference VBPropertyManager): the ORB's
 * properties, kept in a java.util.Properties. An observer registered for a property that
 * implements PropertyManager.Observer is told its value at once; an owner registered for a
 * property gets its value at once through its setter set<Last part of the name>(String).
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

  public String getString(String name) {
    return _props.getProperty(name);
  }

  public String getString(String name, String defaultValue) {
    return _props.getProperty(name, defaultValue);
  }

  public boolean getBoolean(String name, boolean defaultValue) {
    String value = _props.getProperty(name);
    return value == null ? defaultValue : Boolean.parseBoolean(value.trim());
  }

  /** Throws BAD_PARAM when the property is not set. */
  public boolean getBoolean(String name) {
    String value = _props.getProperty(name);
    if (value == null)
      throw new org.omg.CORBA.BAD_PARAM(name + " is not set");
    return Boolean.parseBoolean(value.trim());
  }

  public void addProperty(String name, boolean value) {
    _props.setProperty(name, String.valueOf(value));
  }

  /** Adds the properties of the resource beside owner that are not set yet. */
  public void addProperties(Class owner, String resource) {
    Properties defaults = new Properties();
    try (java.io.InputStream in = owner.getResourceAsStream(resource)) {
      if (in == null)
        throw new org.omg.CORBA.INITIALIZE("No resource " + resource + " beside " + owner.getName());
      defaults.load(in);
    } catch (java.io.IOException e) {
      throw new org.omg.CORBA.INITIALIZE("Cannot read " + resource + ": " + e);
    }
    for (String name : defaults.stringPropertyNames())
      if (_props.getProperty(name) == null)
        _props.setProperty(name, defaults.getProperty(name));
  }

  public void registerOwner(Object owner, String name, short type) {
    String value = _props.getProperty(name);
    if (value == null)
      return;
    String last = name.substring(name.lastIndexOf('.') + 1);
    try {
      owner.getClass().getMethod("set" + Character.toUpperCase(last.charAt(0)) + last.substring(1), String.class)
          .invoke(owner, value.trim());
    } catch (java.lang.reflect.InvocationTargetException e) {
      throw e.getCause() instanceof RuntimeException ? (RuntimeException) e.getCause()
          : new org.omg.CORBA.BAD_PARAM(name + ": " + e.getCause());
    } catch (ReflectiveOperationException e) {
      throw new org.omg.CORBA.BAD_PARAM(owner.getClass().getName() + " has no setter for " + name);
    }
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
