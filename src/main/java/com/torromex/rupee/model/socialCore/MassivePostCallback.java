/*
 * Outcome of posting to many friends: success and failure counts, or overall failure.
 */
package com.torromex.rupee.model.socialCore;

public interface MassivePostCallback
{
	void onSuccess(int success, int fails);
	void onFail();
}
