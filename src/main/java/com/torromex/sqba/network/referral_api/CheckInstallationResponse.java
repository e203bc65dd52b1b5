/*
 * Gson model of the referral installation check reply.
 */
package com.torromex.sqba.network.referral_api;

import com.google.gson.annotations.SerializedName;

public class CheckInstallationResponse {

	@SerializedName("error_code")
	public int errorCode;

	@SerializedName("error_message")
	public String errorMessage;

	@SerializedName("response")
	public Response response;

	public boolean installedByRef() {
		// A missing or null response counts as not installed by referral instead of throwing.
		return response != null && response.installedByRef;
	}

	public static class Response {
		@SerializedName("installed_by_ref")
		public boolean installedByRef;
	}
}
