package com.borland.security.util;

/**
 * Loads and initialises a class by name, from the thread's context class loader when it has one.
 */
public class LoaderUtil
{
  public static Class loadClass(String name) throws ClassNotFoundException
  {
    ClassLoader loader = Thread.currentThread().getContextClassLoader();
    // Both branches initialise the class; without a context loader, the loader of this class is
    // used.
    return loader == null ? Class.forName(name) : Class.forName(name, true, loader);
  }
}
