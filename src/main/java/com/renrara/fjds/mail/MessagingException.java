/*
 * Checked exception for mail protocol failures. The two-argument form keeps the underlying cause,
 * as getKeyedDate does with a ParseException.
 */
package com.renrara.fjds.mail;

/**
 * A mail protocol failure: the server refused a command or answered something unexpected.
 */
public class MessagingException extends Exception {
    private static final long serialVersionUID = 1L;

    public MessagingException(String message) {
        super(message);
    }

    public MessagingException(String message, Throwable cause) {
        super(message, cause);
    }
}
