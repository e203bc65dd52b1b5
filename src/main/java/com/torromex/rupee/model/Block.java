package com.torromex.rupee.model;

/**
 * for callbacks
 * @param <T> success block argument type
 */
public interface Block<T> {
    void onSuccess(T result);
    /**
     * Failure path, receiving the exception instead of a result.
     */
    void onFail(Exception e);
}
