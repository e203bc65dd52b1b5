/*
 * Holds the reply to an app-info save request. getResponseActive returns the active value, or null
 * when the response object or its active key is missing.
 */
package com.torromex.sqba.network.api;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SavingResponse {

	@JsonProperty("action")
	public String action;

	@JsonProperty("error_code")
	public int errorCode;

	@JsonProperty("error_message")
	public String errorMessage;

	@JsonProperty("response")
	public Response response;

	public Integer getResponseActive(){
		return response == null ? null : response.getActive();
	}

	public class Response {

		@JsonProperty("active")
		public Integer active;

		public Integer getActive(){
			return active;
		}
	}
}
