/*
 * Holds a social-network user's id, names and photo URL, filled only by the two static factories
 * from VK or Facebook JSON. The private constructor stops other code from creating one.
 */
package com.torromex.rupee.model.socialCore;

import org.json.JSONObject;

public class User {
    private String id;
    private String firstName;
    private String lastName;
    private String photoUrl;

    private User(){}

    /**
     * Missing keys come back from optString as empty strings rather than null.
     */
    public static User getUserFromVk(JSONObject user) {
        User obj = new User();
        obj.id = user.optString("id");
        obj.firstName = user.optString("first_name");
        obj.lastName = user.optString("last_name");
        obj.photoUrl = user.optString("photo_100");
        return obj;
    }

    /**
     * Facebook's single name field goes into firstName and lastName stays null. The photo URL is
     * built from the id.
     */
    public static User getUserFromFb(JSONObject user) {
        User obj = new User();
        obj.id = user.optString("id");
        obj.firstName = user.optString("name");
        obj.photoUrl = "http://graph.facebook.com/" + user.optString("id") + "/picture?type=large";
        return obj;
    }

    public String getId() {
        return id;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getPhotoUrl() {return photoUrl;}


    @Override
    public String toString() {
        // Leaves out the photo URL.
        return String.format("{ id: %s; first_name: %s; last_name: %s; }", id, firstName, lastName);
    }
}
