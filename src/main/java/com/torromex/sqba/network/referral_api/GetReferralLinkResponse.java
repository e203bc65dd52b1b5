/*
 * Gson model of the referral link reply.
 */
package com.torromex.sqba.network.referral_api;

import com.google.gson.annotations.SerializedName;

public class GetReferralLinkResponse {

	@SerializedName("error_code")
	public int errorCode;

	@SerializedName("error_message")
	public String errorMessage;

	@SerializedName("response")
	public Response response;

	public String getLink() {
		// Null when the reply has no response object or no link.
		return response == null ? null : response.link;
	}

	public static class Response {
		@SerializedName("link")
		public String link;
	}
}
