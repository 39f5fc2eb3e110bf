package com.garvitro.prx.exception;

/**
 * The server could not be reached or the connection failed.
 */
public class NetworkException extends Exception {

    public NetworkException(String message) {
        super(message);
    }

    public NetworkException(String message, Throwable cause) {
        super(message, cause);
    }
}
