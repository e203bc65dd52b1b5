/*
 * Maps a version-check reply: action, the error fields and a Response body that holds the parsed
 * files, banners and server time. Unknown keys are skipped.
 */
package com.torromex.sqba.network.api;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.torromex.sqba.entities.BannersInfo;
import com.torromex.sqba.entities.FilesInfo;

import java.util.ArrayList;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CheckVersionResponse {

	@JsonProperty("action")
	public String action;

	@JsonProperty("error_code")
	public int errorCode;

	@JsonProperty("error_message")
	public String errorMessage;

	@JsonProperty("response")
	public Response response;

	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class Response {

		public boolean needAppInfo;

		public FilesInfo filesInfo;

		public List<BannersInfo> bannersInfoList;

		public long unixtime;

		public Response() {
		}

		/**
		 * FilesInfo is copied through its own copy constructor. The banner list becomes a new list
		 * that holds the same BannersInfo instances, so adding to or removing from the copy leaves
		 * the source list unchanged.
		 */
		public Response(Response response) {
			this.needAppInfo = response.needAppInfo;
			if (response.filesInfo != null) {
				this.filesInfo = new FilesInfo(response.filesInfo);
			}
			if (response.bannersInfoList != null) {
				this.bannersInfoList = new ArrayList<>();
				for (BannersInfo bannersInfo : response.bannersInfoList) {
					this.bannersInfoList.add(bannersInfo);
				}
			}
			this.unixtime = response.unixtime;
		}
	}
}
