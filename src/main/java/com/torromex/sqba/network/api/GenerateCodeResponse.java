/*
 * Holds the reply to a code-creation request. getCode returns the generated code, or null when the
 * reply has no response object.
 */
package com.torromex.sqba.network.api;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class GenerateCodeResponse {

	@JsonProperty("action")
	public String action;

	@JsonProperty("error_code")
	public int errorCode;

	@JsonProperty("error_message")
	public String errorMessage;

	@JsonProperty("response")
	public Response response;

	public String getCode() {
		return response == null ? null : response.code;
	}

	public class Response {
		@JsonProperty("code")
		public String code;
	}
}
