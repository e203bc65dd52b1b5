/*
 * Result callback with no value: success, or failure with an exception.
 */
package com.torromex.rupee.model.socialCore;

public interface Callback
{
	void onSuccess();
	void onFail(Exception e);
}
