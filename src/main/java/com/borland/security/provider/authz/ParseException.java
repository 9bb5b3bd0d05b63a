package com.borland.security.provider.authz;

/**
 * A rolemap that cannot be read; the message names the file and the line.
 */
public class ParseException extends Exception
{
    /**
     * RoleDBParser builds the message as file:line: text.
     */
    public ParseException(String message)
    {
	super(message);
    }
}
