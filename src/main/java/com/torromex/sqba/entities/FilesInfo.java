/*
 * Jackson-mapped description of the files zip, holding its URL and a hash. Unknown JSON keys are
 * skipped.
 */
package com.torromex.sqba.entities;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The files zip offered by the version check reply.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class FilesInfo {

    @JsonProperty("zip")
    public String zip;

    @JsonProperty("hash")
    public String hash;

    public FilesInfo() {
    }

    /**
     * Copy constructor. Both fields are immutable strings, so copying the references is enough.
     */
    public FilesInfo(FilesInfo filesInfo) {
        zip = filesInfo.zip;
        hash = filesInfo.hash;
    }
}
