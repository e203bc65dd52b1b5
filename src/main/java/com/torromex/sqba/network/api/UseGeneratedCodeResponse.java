package com.torromex.sqba.network.api;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class UseGeneratedCodeResponse {

	@JsonProperty("action")
	public String action;

	@JsonProperty("error_code")
	public int errorCode;

	@JsonProperty("error_message")
	public String errorMessage;

	@JsonProperty("response")
	public Response response;

	/**
	 * Filled by the custom deserializer registered in NetworkManager with the raw JSON text of
	 * action_data.
	 */
	public static class Response {
		public String actionDataObject;
	}
}
