/*
 * Holds a private constant stamp string and declares nothing else.
 */
package com.borland.security;

public abstract class ProductVersion {
    private static final String _evalStampString = "";
}
