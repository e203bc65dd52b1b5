/*
 * Gson shape of a take-reward reply: an error code and message, plus a response body holding the
 * reward count and the id of the last reward.
 */
package com.torromex.sqba.network.referral_api;

import com.google.gson.annotations.SerializedName;

public class TakeRewardResponse {

	@SerializedName("error_code")
	public int errorCode;

	@SerializedName("error_message")
	public String errorMessage;

	@SerializedName("response")
	public Response response;

	/**
	 * A reply without a response body reads as zero rewards, and getLastRewardId gives 0 in the
	 * same case.
	 */
	public int getRewardCount() {
		return response == null ? 0 : response.rewardCount;
	}

	public int getLastRewardId() {
		return response == null ? 0 : response.lastRewardId;
	}

	public static class Response {
		@SerializedName("reward_count")
		public int rewardCount;

		@SerializedName("last_reward_id")
		public int lastRewardId;
	}
}
