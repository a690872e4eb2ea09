package com.calvolia.mip.plugin.sections.exceptions;

/**
 * Checked exception whose message is the prompt explaining why a section operation was refused.
 */
public class SectionsException extends Exception {
    // Default parameterless constructor
    public SectionsException() { super(); }

    // Constructor that accepts a message
    public SectionsException(String msg) { super(msg); }

    // Constructor that accepts a Throwable
    public SectionsException(Throwable throwableMsg) { super(throwableMsg); }

    // Constructor that accepts a String and Throwable
    public SectionsException(String msg, Throwable throwableMsg)
    { super(msg, throwableMsg); }
}
