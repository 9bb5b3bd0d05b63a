package com.borland.security.tools;

/**
 * Checked exception that carries only a message, visible within this package.
 */
class CommandException extends Exception {

    /**
     * @param detail The message associated with the exception.
     */
    CommandException(String detail) {
        super(detail);
    }
}
