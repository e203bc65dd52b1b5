/*
 * Contract for a single social network. Login starts with authorize and completes in
 * onActivityResult. Beyond that it covers posting to the user's own wall, to one friend or to
 * many, fetching app users and the user's own profile, and checking or ending the session. Results
 * arrive through Callback, ObjectCallback or MassivePostCallback.
 */
package com.torromex.rupee.model.socialCore;

import android.app.Activity;
import android.content.Intent;

import java.util.List;

public interface SocialInterface
{
	void authorize(Activity caller);
	void onActivityResult(int requestCode, int resultCode, Intent data, Callback callback);
	void selfPost(Post post, Callback callback);

	void massivePost(Post post, Activity caller, MassivePostCallback callback, int... friendsIds);
	void post(Post post, Integer integer, Callback callback);

	void getAppUser(ObjectCallback<List<User>> callback);

	void getUserInfo(ObjectCallback<User> callback);

	String getSocialId();

	boolean isLoggedIn();

	void logOut();
}
