/*
 * Jackson-bound VK community with its membership flag, member count and three photo sizes; the
 * choice of photo is delegated to User.
 */
package com.torromex.vksociallibrary.model.entity;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * VK community as returned by groups.getById with fields=members_count.
 */
public class Group {

    @JsonProperty("id")
    private long id;
    @JsonProperty("name")
    private String name;
    @JsonProperty("is_member")
    private int isMember;
    @JsonProperty("members_count")
    private int countUsers;
    @JsonProperty("photo_50")
    private String photo50;
    @JsonProperty("photo_100")
    private String photo100;
    @JsonProperty("photo_200")
    private String photo200;

    public Group() {
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean isMember() {
        // is_member arrives as an int; only the value 1 counts as membership.
        return isMember == 1;
    }

    public int getCountUsers() {
        return countUsers;
    }

    /**
     * Uses the same size rule as User.getUrlPhoto; for example 80 px picks photo_100 when it is
     * present.
     */
    public String getUrlPhoto(int sizePx) {
        return User.pickPhoto(sizePx, photo50, photo100, photo200);
    }
}
