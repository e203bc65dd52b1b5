/*
 * Result callback that carries a typed value on success or an exception on failure.
 */
package com.torromex.sqba.helpers;

public interface Callback<T> {
    void onSuccess(T response);
    void onFail(Exception e);
}
