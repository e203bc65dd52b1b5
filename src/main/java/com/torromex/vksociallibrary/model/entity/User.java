/*
 * Jackson-bound VK user with a name and three photo URLs; a copy constructor clones the fields,
 * and pickPhoto holds the size rule that Group also uses.
 */
package com.torromex.vksociallibrary.model.entity;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * VK user as returned by users.get and apps.getFriendsList.
 */
public class User {

    @JsonProperty("id")
    private long id;
    @JsonProperty("first_name")
    private String firstName;
    @JsonProperty("last_name")
    private String lastName;
    @JsonProperty("photo_50")
    private String photo50;
    @JsonProperty("photo_100")
    private String photo100;
    @JsonProperty("photo_200")
    private String photo200;

    public User() {
    }

    /**
     * Copies each of the six fields; the strings are shared, which is safe as Java strings cannot
     * change.
     */
    public User(User user) {
        this.id = user.id;
        this.firstName = user.firstName;
        this.lastName = user.lastName;
        this.photo50 = user.photo50;
        this.photo100 = user.photo100;
        this.photo200 = user.photo200;
    }

    public long getId() {
        return id;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    /**
     * The smallest photo not smaller than sizePx, or the largest one there is.
     */
    public String getUrlPhoto(int sizePx) {
        return pickPhoto(sizePx, photo50, photo100, photo200);
    }

    /**
     * Thresholds of 50 and 100 pick the first present photo that is large enough. For example, 80
     * px with photo_100 missing falls through to photo_200, and with that missing too it returns
     * photo_50. The result is null only when all three are null.
     */
    static String pickPhoto(int sizePx, String photo50, String photo100, String photo200) {
        if (sizePx <= 50 && photo50 != null) return photo50;
        if (sizePx <= 100 && photo100 != null) return photo100;
        if (photo200 != null) return photo200;
        return photo100 != null ? photo100 : photo50;
    }
}
