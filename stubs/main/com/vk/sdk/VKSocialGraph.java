// Stand-in for VK's API servers, which no machine here reaches: the in-memory social graph the VK SDK
// stand-in answers from. A run or a test fills it (on the main thread) and reads back what was posted.
package com.vk.sdk;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Only the methods in answer() are served, from static state; app request and wall post ids are
 * counters from 1 shared by all users and owners, not ids VK assigns, and parameters a case does
 * not read, such as the API version v, are ignored.
 */
public final class VKSocialGraph {

    public static class Person {
        public final long id;
        public String firstName;
        public String lastName;
        public String photoUrl;
        public boolean hasApp;

        Person(long id, String firstName, String lastName, String photoUrl, boolean hasApp) {
            this.id = id;
            this.firstName = firstName;
            this.lastName = lastName;
            this.photoUrl = photoUrl;
            this.hasApp = hasApp;
        }
    }

    public static class Group {
        public final long id;
        public String name;
        public String photoUrl;
        public int membersCount;
        public boolean member;

        Group(long id, String name, int membersCount, boolean member, String photoUrl) {
            this.id = id;
            this.name = name;
            this.membersCount = membersCount;
            this.member = member;
            this.photoUrl = photoUrl;
        }
    }

    public static class WallPost {
        public final long postId;
        public final long ownerId;
        public final String message;
        public final String attachments;

        WallPost(long postId, long ownerId, String message, String attachments) {
            this.postId = postId;
            this.ownerId = ownerId;
            this.message = message;
            this.attachments = attachments;
        }
    }

    public static class AppRequest {
        public final long requestId;
        public final long userId;
        public final String type;

        AppRequest(long requestId, long userId, String type) {
            this.requestId = requestId;
            this.userId = userId;
            this.type = type;
        }
    }

    /** The user VKSdk's login signs in; null makes every login fail. */
    public static Person localUser;
    /** The app's service token; requests carrying it in access_token may read users and groups without a login. */
    public static String serviceToken;
    public static final Map<Long, Person> friends = new LinkedHashMap<>();
    public static final Map<Long, Group> groups = new LinkedHashMap<>();
    public static final List<WallPost> wallPosts = new ArrayList<>();
    public static final List<AppRequest> appRequests = new ArrayList<>();

    public static Person setLocalUser(long id, String firstName, String lastName, String photoUrl) {
        localUser = new Person(id, firstName, lastName, photoUrl, true);
        return localUser;
    }

    public static Person addFriend(long id, String firstName, String lastName, String photoUrl, boolean hasApp) {
        Person friend = new Person(id, firstName, lastName, photoUrl, hasApp);
        friends.put(id, friend);
        return friend;
    }

    public static Group addGroup(long id, String name, int membersCount, boolean member, String photoUrl) {
        Group group = new Group(id, name, membersCount, member, photoUrl);
        groups.put(id, group);
        return group;
    }

    /** Empties the graph and drops the session and token trackers without telling them (test isolation). */
    public static void reset() {
        localUser = null;
        serviceToken = null;
        friends.clear();
        groups.clear();
        wallPosts.clear();
        appRequests.clear();
        VKAccessToken.setCurrent(null, false);
        VKAccessTokenTracker.trackers.clear();
    }

    /**
     * Answers one API call as VK would: {"response": ...}, or {"error":{"error_code":c,"error_msg":m}}.
     */
    public static JSONObject answer(String method, Map<String, String> params) throws JSONException {
        VKAccessToken token = VKAccessToken.currentToken();
        boolean user = token != null && localUser != null && String.valueOf(localUser.id).equals(token.userId);
        boolean service = user || (!TextUtils.isEmpty(serviceToken) && serviceToken.equals(params.get("access_token")));
        String fields = params.containsKey("fields") ? params.get("fields") : "";
        boolean serviceMethod = method.equals("groups.getById")
                || (method.equals("users.get") && params.containsKey("user_ids"));
        if (!(serviceMethod ? service : user)) {
            return error(5, "User authorization failed: no access_token passed.");
        }
        JSONObject json = new JSONObject();
        JSONArray list = new JSONArray();
        switch (method) {
            case "users.get":
                if (!params.containsKey("user_ids")) {
                    list.put(person(localUser, fields));
                }
                for (long id : ids(params.get("user_ids"))) {
                    Person person = findPerson(id);
                    if (person != null) {
                        list.put(person(person, fields));
                    }
                }
                return json.put("response", list);

            case "groups.getById":
                for (long id : ids(params.get("group_ids"))) {
                    Group group = groups.get(id);
                    if (group != null) {
                        list.put(group(group, fields, user));
                    }
                }
                if (list.length() == 0) {
                    return error(100, "One of the parameters specified was missing or invalid: group_ids");
                }
                return json.put("response", list);

            case "groups.join":
                List<Long> groupId = ids(params.get("group_id"));
                Group group = groupId.isEmpty() ? null : groups.get(groupId.get(0));
                if (group == null) {
                    return error(100, "One of the parameters specified was missing or invalid: group_id");
                }
                if (!group.member) {
                    group.member = true;
                    group.membersCount++;
                }
                return json.put("response", 1);

            case "friends.getAppUsers":
                for (Person friend : friends.values()) {
                    if (friend.hasApp) {
                        list.put(friend.id);
                    }
                }
                return json.put("response", list);

            case "friends.get":
                for (Person friend : friends.values()) {
                    list.put(friend.id);
                }
                return json.put("response", new JSONObject().put("count", list.length()).put("items", list));

            case "apps.getFriendsList":
                boolean withApp = "request".equals(params.get("type"));
                boolean extended = "1".equals(params.get("extended"));
                int offset = number(params.get("offset"), 0);
                int count = number(params.get("count"), 20);
                int total = 0;
                for (Person friend : friends.values()) {
                    if (friend.hasApp != withApp) {
                        continue;
                    }
                    if (total >= offset && total < offset + count) {
                        list.put(extended ? person(friend, fields) : friend.id);
                    }
                    total++;
                }
                return json.put("response", new JSONObject().put("count", total).put("items", list));

            case "apps.sendRequest":
                List<Long> userId = ids(params.get("user_id"));
                if (userId.isEmpty() || !friends.containsKey(userId.get(0))) {
                    return error(100, "One of the parameters specified was missing or invalid: user_id");
                }
                String type = params.containsKey("type") ? params.get("type") : "request";
                AppRequest request = new AppRequest(appRequests.size() + 1, userId.get(0), type);
                appRequests.add(request);
                return json.put("response", request.requestId);

            case "wall.post":
                List<Long> ownerId = ids(params.get("owner_id"));
                long owner = ownerId.isEmpty() || ownerId.get(0) == 0 ? localUser.id : ownerId.get(0);
                if (owner != localUser.id && !friends.containsKey(owner)) {
                    return error(214, "Access to adding post denied");
                }
                String message = params.get("message");
                String attachments = params.get("attachments");
                if (TextUtils.isEmpty(message) && TextUtils.isEmpty(attachments)) {
                    return error(100, "One of the parameters specified was missing or invalid: message is empty");
                }
                WallPost post = new WallPost(wallPosts.size() + 1, owner, message, attachments);
                wallPosts.add(post);
                return json.put("response", new JSONObject().put("post_id", post.postId));

            default:
                return error(3, "Unknown method passed: " + method);
        }
    }

    private static Person findPerson(long id) {
        return localUser != null && localUser.id == id ? localUser : friends.get(id);
    }

    /** A user object with the photo_* sizes asked for in fields. */
    private static JSONObject person(Person person, String fields) throws JSONException {
        JSONObject json = new JSONObject().put("id", person.id)
                .put("first_name", person.firstName).put("last_name", person.lastName);
        // Every photo_* field asked for, whatever its size, gets the one stored URL, whereas VK
        // gives a separate image URL per size.
        for (String field : fields.split(",")) {
            field = field.trim();
            if (field.startsWith("photo_") && person.photoUrl != null) {
                json.put(field, person.photoUrl);
            }
        }
        return json;
    }

    private static JSONObject group(Group group, String fields, boolean user) throws JSONException {
        JSONObject json = new JSONObject().put("id", group.id).put("name", group.name)
                .put("is_member", user && group.member ? 1 : 0);
        if (fields.contains("members_count")) {
            json.put("members_count", group.membersCount);
        }
        if (group.photoUrl != null) {
            // All three sizes share the one stored URL, unlike VK, which serves a different image
            // for each.
            json.put("photo_50", group.photoUrl).put("photo_100", group.photoUrl).put("photo_200", group.photoUrl);
        }
        return json;
    }

    /** The numeric ids of a comma list; empty and non-numeric items (e.g. "null") are skipped. */
    private static List<Long> ids(String value) {
        List<Long> ids = new ArrayList<>();
        if (value != null) {
            for (String item : value.split(",")) {
                try {
                    ids.add(Long.parseLong(item.trim()));
                } catch (NumberFormatException e) {
                    // not an id
                }
            }
        }
        return ids;
    }

    private static int number(String value, int fallback) {
        List<Long> parsed = ids(value);
        return parsed.isEmpty() ? fallback : parsed.get(0).intValue();
    }

    private static JSONObject error(int code, String message) throws JSONException {
        return new JSONObject().put("error", new JSONObject().put("error_code", code).put("error_msg", message));
    }
}
