/*
 * A MessagingException subtype, so callers can tell a refused login from other protocol failures.
 */
package com.renrara.fjds.mail;

/**
 * The server rejected the login.
 */
public class AuthenticationFailedException extends MessagingException {
    private static final long serialVersionUID = 1L;

    public AuthenticationFailedException(String message) {
        super(message);
    }
}
