/*
 * Result callback with no success value and an exception on failure.
 */
package com.torromex.sqba.helpers;

public interface CallbackWithException {
    void onSuccess();
    void onFail(Exception e);
}
