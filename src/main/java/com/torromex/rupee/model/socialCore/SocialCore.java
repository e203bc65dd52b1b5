/*
 * Process-wide facade over a single SocialVk instance, the only network it drives. init must run
 * before getSocialCore, which returns null until then. Most methods check the VK login and forward
 * to SocialVk. When VK is logged out, selfPost, post, postToVk, getVkUserInfo and the one-argument
 * getAppUser report NotLoggedInException to their callback, while massivePost and the two-argument
 * getAppUser return without calling it.
 */
package com.torromex.rupee.model.socialCore;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.List;

public class SocialCore
{
	private static final String LOG_TAG = SocialCore.class.getSimpleName();
	/**
	 * The only network code that getSocialId recognises; any other code yields null.
	 */
	public static final int ENUM_NETWORK_VK = 0;

	private static SocialCore socialCore;

	private SocialVk socialVk;

	/**
	 * Each call replaces the shared instance and its SocialVk.
	 */
	public static void init(Context context)
	{
		socialCore = new SocialCore(context);
	}

	public static SocialCore getSocialCore()
	{
		return socialCore;
	}

	public SocialCore(Context context)
	{
		this.socialVk = SocialVk.init(context);
	}

	public void vkAuthorize(Activity caller)
	{
		socialVk.authorize(caller);
	}

	/**
	 * Forwards activity results so SocialVk can finish an authorize flow begun in vkAuthorize.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data, Callback vkAuthCallback)
	{
		socialVk.onActivityResult(requestCode, resultCode, data, vkAuthCallback);
	}

	public boolean isLoggedIn()
	{
		return socialVk.isLoggedIn();
	}

	public boolean isVkLoggedIn()
	{
		return socialVk.isLoggedIn();
	}

	public void logOut()
	{
		if(socialVk.isLoggedIn())
		{
			socialVk.logOut();
		}
	}

	/**
	 * Only "vk" is handled; any other string, or a logged-out VK session, leaves the callback
	 * uncalled. A null string throws NullPointerException.
	 */
	public void getAppUser(String socialNetworkString, ObjectCallback<List<User>> friendsCallback)
	{
		if(socialNetworkString.equals("vk"))
		{
			if(socialVk.isLoggedIn())
			{
				socialVk.getAppUser(friendsCallback);
			}
		}
	}

	public void getAppUser(ObjectCallback<List<User>> friendsCallback)
	{
		if(socialVk.isLoggedIn())
		{
			socialVk.getAppUser(friendsCallback);
		}
		else if (friendsCallback != null) {
			friendsCallback.onFail(new NotLoggedInException("Facebook is not logged in"));
		}
	}

	public void onPauseActivity(Activity caller)
	{

	}

	public void onResumeActivity(Activity caller)
	{

	}

	public void massivePost(Post post, Activity caller, MassivePostCallback callback, int... friendsIds)
	{
		if(socialVk.isLoggedIn())
		{
			socialVk.massivePost(post, caller, callback, friendsIds);
		}
	}

	public void selfPost(Post post, Activity caller, Callback callback)
	{
		if(socialVk.isLoggedIn())
		{
			socialVk.selfPost(post, callback);
		}
		else
		{
			if(callback != null)
			{
				callback.onFail(new NotLoggedInException());
			}
		}
	}

	/**
	 * The int is passed unchanged as postToVk's friendId argument.
	 */
	public void post(Post post, int socialNetworkId, Callback callback)
	{
		if(socialVk.isLoggedIn())
		{
			postToVk(post, socialNetworkId, callback);
		}
		else
		{
			if(callback != null)
			{
				callback.onFail(new NotLoggedInException());
			}
		}
	}

	public void postToVk(Post post, Integer friendId, Callback callback)
	{
		if(socialVk.isLoggedIn())
		{
			socialVk.post(post, friendId, callback);
		}
		else
		{
			if(callback != null)
			{
				callback.onFail(new NotLoggedInException());
			}
		}
	}

	public void setVkTokenInvalidCallback(Callback callback)
	{
		socialVk.setCallbackTokenInvalid(callback);
	}

	public void getVkUserInfo(ObjectCallback<User> callback)
	{
		if (!isVkLoggedIn())
		{
			if (callback != null)
			{
				callback.onFail(new NotLoggedInException("vk not logged in"));
			}

			return;
		}

		socialVk.getUserInfo(callback);
	}

	public String getSocialId(int socialNetwork) {
		switch (socialNetwork) {
			case ENUM_NETWORK_VK:
				return socialVk.getSocialId();
			default: return null;
		}
	}
}
