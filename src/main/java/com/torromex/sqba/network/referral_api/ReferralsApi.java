/*
 * Retrofit interface for the referral server. Each call is a form-encoded POST carrying the player
 * id, and the reply arrives later through the Callback passed as the last argument.
 */
package com.torromex.sqba.network.referral_api;

import retrofit.Callback;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

/**
 * Referral server calls. Replies are decoded by the RestAdapter's default (Gson) converter.
 */
public interface ReferralsApi {

	/**
	 * The void return with a trailing Callback makes Retrofit run the request asynchronously
	 * instead of blocking the caller.
	 */
	@FormUrlEncoded
	@POST("/api/referral/check")
	void checkInstallation(
			@Field("player_id") int playerId,
			Callback<CheckInstallationResponse> cb
	);

	@FormUrlEncoded
	@POST("/api/referral/link")
	void getReferralLink(
			@Field("player_id") int playerId,
			Callback<GetReferralLinkResponse> cb
	);

	@FormUrlEncoded
	@POST("/api/referral/reward")
	void takeReward(
			@Field("player_id") int playerId,
			@Field("last_reward_id") int lastRewardId,
			Callback<TakeRewardResponse> cb
	);
}
