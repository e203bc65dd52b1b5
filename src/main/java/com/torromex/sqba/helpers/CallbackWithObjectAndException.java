package com.torromex.sqba.helpers;

/**
 * Typed-result callback whose failure passes the exception.
 */
public interface CallbackWithObjectAndException<T> {
    void onSuccess(T response);
    void onFail(Exception e);
}
