package com.vellevel.engine.core.exception;

/**
 * Thrown when the server does not know this device, or a database cannot be used.
 */
public class DatabaseException extends RuntimeException {

    public DatabaseException() {
        super();
    }
}
