/*
 * Checked exception that carries an integer error code alongside the usual message and cause; each
 * constructor passes its message or cause on to Exception and stores the code, with the
 * no-argument form storing 0.
 */
package com.torromex.rupee.model.exception;

public class NetworkException extends Exception
{
    public final int errorCode;

    public NetworkException()
    {
        super();
        this.errorCode = 0;
    }

    public NetworkException(int code)
    {
        super();
        this.errorCode = code;
    }

    public NetworkException(int code, String message)
    {
        super(message);
        this.errorCode = code;
    }

    public NetworkException(int code, String message, Throwable throwable)
    {
        super(message, throwable);
        this.errorCode = code;
    }

    public NetworkException(int code, Throwable throwable)
    {
        super(throwable);
        this.errorCode = code;
    }
}
