package com.garvitro.prx.exception;

/**
 * A request or data step failed in a way the user can be told about (offline, bad reply, rejected record).
 */
public class FunctionalException extends Exception {

    public FunctionalException(String message) {
        super(message);
    }

    public FunctionalException(String message, Throwable cause) {
        super(message, cause);
    }
}
