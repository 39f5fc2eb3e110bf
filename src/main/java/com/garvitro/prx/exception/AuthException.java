package com.garvitro.prx.exception;

/**
 * The server no longer accepts the stored user name and token.
 */
public class AuthException extends Exception {

    public AuthException(String message) {
        super(message);
    }

    public AuthException(String message, Throwable cause) {
        super(message, cause);
    }
}
