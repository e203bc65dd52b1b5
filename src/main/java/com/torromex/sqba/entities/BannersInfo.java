package com.torromex.sqba.entities;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * One entry of the banner list in the version check reply.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class BannersInfo {

    @JsonProperty("banner_id")
    public String bannerId;

    @JsonProperty("version")
    public String version;

    /**
     * URL of the banner zip; its last path segment must end in .zip
     */
    @JsonProperty("zip")
    public String zip;

    @JsonProperty("banner_url")
    public String bannerUrl;

    @JsonProperty("link")
    public String bannerLink;

    @JsonProperty("banner_type")
    public BannerType bannerType;
}
