/*
 * Receives the outcome of an asynchronous job: a result, an exception, or a cancellation.
 */
package com.torromex.rupee;

public interface Callback<T> {

    void onSuccess(T object);

    void OnError(Exception exception);

    void onCancel();
}
