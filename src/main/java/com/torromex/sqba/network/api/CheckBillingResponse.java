/*
 * Jackson model of the billing check reply: the action name, an error code and message, and a
 * nested response with the verify flag and out_key. Unknown keys are ignored at both levels.
 */
package com.torromex.sqba.network.api;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CheckBillingResponse {

	@JsonProperty("action")
	public String action;

	/**
	 * A missing error_code leaves this at 0.
	 */
	@JsonProperty("error_code")
	public int errorCode;

	@JsonProperty("error_message")
	public String errorMessage;

	@JsonProperty("response")
	public Response response;

	/**
	 * out_key is the server's md5 proof that it made the verify answer.
	 */
	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class Response {
		@JsonProperty("verify")
		public boolean verify;

		@JsonProperty("out_key")
		public String outKey;
	}
}
