package com.torromex.sqba.entities;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * One orientation of a banner, read from json.json in the banner zip.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Banner {

    /**
     * Image file name inside the banner directory
     */
    @JsonProperty("img")
    public String img;

    /**
     * Close button as x, y, width, height in image pixels; null when there is none
     */
    @JsonProperty("close")
    public int[] close;

    public Banner() {
    }

    public Banner(Banner banner) {
        img = banner.img;
        close = banner.close == null ? null : banner.close.clone();
    }
}
