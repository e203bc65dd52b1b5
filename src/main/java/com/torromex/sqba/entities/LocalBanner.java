package com.torromex.sqba.entities;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.File;

/**
 * Persisted model containing banner item information
 */

@JsonIgnoreProperties(ignoreUnknown = true)
public class LocalBanner {

    /**
     * ID of banner
     */
    @JsonProperty("banner_d")
    private String id;

    @JsonProperty("version")
    private String version;

    /**
     * URL to online base banner
     */
    @JsonProperty("banner_url")
    private String bannerUrl;

    /**
     * Click URL
     */
    @JsonProperty("link")
    private String link;

    /**
     * Type of banner
     */
    @JsonProperty("banner_type")
    private BannerType type;

    /**
     * Contains data about portrait image
     */
    @JsonProperty("portrait")
    private Banner portrait;

    /**
     * Contains data about landscape image
     */
    @JsonProperty("landscape")
    private Banner landscape;

    /**
     * Path to directory which contains banner
     */
    @JsonProperty("path_dir")
    private String pathDir;

    /**
     * Set once the banner has been marked as used
     */
    @JsonProperty("used")
    private boolean used;

    /**
     * Jackson needs this no-argument constructor to deserialize.
     */
    public LocalBanner(){}

    /**
     * Image entries are copied through Banner's copy constructor, and missing ones stay null; the
     * other fields are copied by reference.
     */
    public LocalBanner(LocalBanner banner){
        if(banner.portrait != null)
            portrait = new Banner(banner.portrait);
        if(banner.landscape != null)
            landscape = new Banner(banner.landscape);
        pathDir = banner.pathDir;
        id = banner.id;
        version = banner.version;
        bannerUrl = banner.bannerUrl;
        link = banner.link;
        type = banner.type;
        used = banner.used;
    }

    /**
     * Set path directory, please, use full path which contains banner.
     * For instance: {@code /data/data/package_name/<Context.getFilesDir()>/banner1...}
     * @param pathDir - path to banner dir
     */
    public void setParhDir(String pathDir){
        this.pathDir = pathDir;
    }

    public String getPathDir(){
        return pathDir;
    }

    /**
     * Null when there is no landscape entry.
     */
    public String getLandscapePath(){
        if(landscape == null)
            return null;
        // Joins the directory and image name, for example "/files/b1" and "l.png" give
        // "/files/b1/l.png".
        return pathDir + File.separator + landscape.img;
    }

    /**
     * Null when there is no portrait entry.
     */
    public String getPortraitPath(){
        if(portrait == null)
            return null;
        return pathDir + File.separator + portrait.img;
    }

    public Banner getPortrait(){
        return portrait;
    }

    public Banner getLandscape(){
        return landscape;
    }

    public void setId(String s){id = s;}

    public String getId(){return id;}

    public void setVersion(String s){version = s;}

    public String getVersion(){return version;}

    public void setBannerUrl(String s){bannerUrl = s;}

    public String getBannerUrl(){return bannerUrl;}

    public void setLink(String s){link = s;}

    public String getLink(){return link;}


    public void setType(BannerType bannerType){type = bannerType;}

    public BannerType getType(){return type;}

    /**
     * One-way: no setter clears the flag, and only deserialization or a copy sets it otherwise.
     */
    public void setUsedFlug(){
        used = true;
    }

    public boolean isUsed(){return used;}

}
