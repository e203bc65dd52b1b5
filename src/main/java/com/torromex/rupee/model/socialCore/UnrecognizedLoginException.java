/*
 * A checked exception for a login that can't be recognized; its four constructors only pass
 * message and cause to Exception.
 */
package com.torromex.rupee.model.socialCore;

public class UnrecognizedLoginException extends Exception {
    public UnrecognizedLoginException() {
        super();
    }

    public UnrecognizedLoginException(String message) {
        super(message);
    }

    public UnrecognizedLoginException(String message, Throwable cause) {
        super(message, cause);
    }

    public UnrecognizedLoginException(Throwable cause) {
        super(cause);
    }
}
