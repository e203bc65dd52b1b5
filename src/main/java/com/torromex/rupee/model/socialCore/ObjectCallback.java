/*
 * Asynchronous result callback: a T value on success, or an exception on failure.
 */
package com.torromex.rupee.model.socialCore;

public interface ObjectCallback<T>
{
	void onSuccess(T success);
	void onFail(Exception e);
}
