/*
 * Result callback with a typed success value and a failure that carries no exception.
 */
package com.torromex.sqba.helpers;

public interface CallbackWithObject<T> {
    void onSuccess(T response);
    void onFail();
}
