package com.torromex.vksociallibrary.model.helper;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.torromex.vksociallibrary.Common;
import com.torromex.vksociallibrary.model.callback.CallbackVkResponse;
import com.torromex.vksociallibrary.model.entity.Group;
import com.torromex.vksociallibrary.model.entity.User;
import com.vk.sdk.api.VKApi;
import com.vk.sdk.api.VKError;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.VKRequest;
import com.vk.sdk.api.VKResponse;

import java.io.IOException;
import java.lang.reflect.Array;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * VkRequestHelper class for receive data from vk server.
 */

public class VkRequestHelper {

    private static final String LOG_TAG = VkRequestHelper.class.getSimpleName();

    /**
     * Custom error code for vk errors.
     */
    public static final int CUSTOM_ERROR_CODE = -1000;
    /**
     * Stays null until init is called; getInstance returns this field as is.
     */
    private static VkRequestHelper instance;
    private String serviceToken;

    private ObjectMapper mapper;

    private static final int COUNT_REQUESR_PER_SECONG = 5;

    /**
     * @return Method return this object of VkRequestHelper
     */
    public static VkRequestHelper getInstance() {
        // Returns null before init has run, so callers must call init first.
        return instance;
    }

    /**
     * Method init VkRequestHelper.
     *
     * @param serviceToken Service access token, it give from vk applications.
     */
    public static void init(String serviceToken) {
        // Every call replaces the shared instance, so later getInstance calls see the newest
        // token.
        instance = new VkRequestHelper(serviceToken);
    }

    private VkRequestHelper(String serviceToken) {
        this.serviceToken = serviceToken;
        mapper = Common.createMapper();
    }

    /**
     * Method return detail information about current user.
     *
     * @param response CallbackVkResponse with data current user detail or with error.
     */
    public void getCurrentUser(final CallbackVkResponse<User> response) {
        // Passing null ids sends no user_ids parameter. Anything other than exactly one user,
        // including a null or empty array, is reported as a CUSTOM_ERROR_CODE error rather than a
        // result.
        getUsers(null, new CallbackVkResponse<User[]>() {
            @Override
            public void onComplete(User[] users) {
                if (users == null || users.length != 1) {
                    VKError error = new VKError(CUSTOM_ERROR_CODE);
                    error.errorMessage = "Fail getCurrentUser";
                    response.onError(error);
                } else {
                    response.onComplete(users[0]);
                }
            }

            @Override
            public void onError(VKError error) {
                response.onError(error);
            }
        });
    }

    /**
     * Methods return detail information about users.
     *
     * @param usersIds IDs of users to get detail information.
     * @param callbackVkResponse CallbackVkResponse with data users detail or with error.
     */
    public void getUsers(Long[] usersIds, final CallbackVkResponse<User[]> callbackVkResponse) {
        VKRequest vkRequest;
        // A null array omits user_ids. A non-null array is joined by arrayParamsToString, so it
        // must not contain only nulls if any ids are expected.
        if (usersIds == null) {
            vkRequest = VKApi.users().get(VKParameters.from("fields", "photo_50, photo_100, photo_200"
                    , "access_token", serviceToken));

        } else {
            vkRequest = VKApi.users().get(VKParameters.from("user_ids", arrayParamsToString(usersIds)
                    , "fields", "photo_50, photo_100, photo_200"
                    , "access_token", serviceToken));
        }

        processRequestArray(vkRequest, User.class, callbackVkResponse);
    }

    /**
     * Skips null entries and appends a comma after every value, so {1, null, 3} gives "1,3," and
     * an empty array gives "". The array itself must not be null.
     */
    private <T> String  arrayParamsToString(T[] longs) {
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < longs.length; i++) {
            if (longs[i] != null) {
                stringBuilder.append(longs[i].toString()).append(",");
            }
        }
        return stringBuilder.toString();
    }

    /**
     * Methods return detail information about groups.
     *
     * @param groupsIds IDs of groups to get detail information.
     * @param callbackVkResponse CallbackVkResponse with data groups detail or with error.
     */
    public void getGroups(Long[] groupsIds, final CallbackVkResponse<Group[]> callbackVkResponse) {
        // groupsIds must be non-null, because arrayParamsToString reads its length.
        VKRequest vkRequest = VKApi.groups().getById(VKParameters.from("group_ids", arrayParamsToString(groupsIds)
                , "fields", "members_count"
                , "access_token", serviceToken));
        processRequestArray(vkRequest, Group.class, callbackVkResponse);
    }

    /**
     * Parses a top-level "response" array into an array of classItem. One bad element drops the
     * whole result and reports a single CUSTOM_ERROR_CODE error.
     */
    private <T> void processRequestArray(VKRequest vkRequest
            , final Class classItem, final CallbackVkResponse<T[]> callbackVkResponse) {
        vkRequest.executeWithListener(new VKRequest.VKRequestListener() {
            @Override
            public void onComplete(VKResponse response) {
                // JsonParseException and JsonMappingException extend IOException, so they must be
                // caught before IOException or the code will not compile.
                try {
                    JSONArray users = response.json.getJSONArray("response");

                    // Array.newInstance builds an array whose runtime type is classItem[], which a
                    // generic new T[] cannot do. The unchecked cast holds only when classItem
                    // matches T.
                    T[] resultArray = (T[]) Array.newInstance(classItem, users.length());
                    for (int i = 0; i < users.length(); i++) {
                        JSONObject user = users.getJSONObject(i);
                        resultArray[i] = (T) mapper.readValue(user.toString(), classItem);
                    }
                    callbackVkResponse.onComplete(resultArray);
                    // Without this return, a successful parse would fall through and also report
                    // the error below.
                    return;

                } catch (JsonParseException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (JsonMappingException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // Only reached after one of the parse catches above, so the caller gets exactly
                // one callback per response.
                VKError error = new VKError(CUSTOM_ERROR_CODE);
                error.errorMessage = "Fail onComplete";
                callbackVkResponse.onError(error);
            }

            @Override
            public void onError(VKError error) {
                checkHTTPError(error);
                callbackVkResponse.onError(error);
            }

            @Override
            public void attemptFailed(VKRequest request, int attemptNumber, int totalAttempts) {
                // Another attempt follows. Only onError reports that the request failed.
            }
        });
    }

    /**
     * Method join current user into group.
     *
     * @param groupId ID of group to join.
     * @param callbackVkResponse CallbackVkResponse with data join to group or with error.
     */
    public void joinInGroup(long groupId, final CallbackVkResponse<Integer> callbackVkResponse) {

        // No access_token is passed here, unlike getUsers and getGroups. The "response" field is
        // read as an int, and a missing or non-integer value becomes a CUSTOM_ERROR_CODE error.
        VKRequest vkRequest = VKApi.groups().join(VKParameters.from("group_id", groupId));
        vkRequest.executeWithListener(new VKRequest.VKRequestListener() {
            @Override
            public void onComplete(VKResponse response) {
                try {
                    callbackVkResponse.onComplete(response.json.getInt("response"));
                } catch (JSONException e) {
                    e.printStackTrace();
                    VKError error = new VKError(CUSTOM_ERROR_CODE);
                    error.errorMessage = "Fail onComplete";
                    callbackVkResponse.onError(error);
                }
            }

            @Override
            public void onError(VKError error) {
                checkHTTPError(error);
                callbackVkResponse.onError(error);
            }

            @Override
            public void attemptFailed(VKRequest request, int attemptNumber, int totalAttempts) {
                // Another attempt follows. Only onError reports that the request failed.
            }
        });
    }

    /**
     * Method return detail information about friends current user which are not installed application.
     *
     * @param count Count to return users.
     * @param offset Offset for result.
     * @param callbackVkResponse CallbackVkResponse with data users detail or with error.
     */
    public void getFriendsForInvite(int count, int offset, final CallbackVkResponse<User[]> callbackVkResponse) {
        // count and offset are sent as decimal strings. With extended set to "1", the parsing
        // below expects "response" to be an object holding an "items" array of user objects, not a
        // bare array.
        VKRequest vkRequest = new VKRequest("apps.getFriendsList",
                VKParameters.from("extended", "1"
                        , "count", Integer.toString(count)
                        , "offset", Integer.toString(offset)
                        , "fields", "photo_50, photo_100, photo_200"));
        vkRequest.executeWithListener(new VKRequest.VKRequestListener() {
            @Override
            public void onComplete(VKResponse response) {
                try {

                    // Any failure while parsing, including one bad item, replaces the whole page
                    // with a single CUSTOM_ERROR_CODE error.
                    JSONObject jsonResponse = response.json.getJSONObject("response");
                    JSONArray items = jsonResponse.getJSONArray("items");

                    User[] friends = new User[items.length()];
                    for (int i = 0; i < items.length(); i++) {
                        JSONObject values = items.getJSONObject(i);
                        friends[i] = mapper.readValue(values.toString(), User.class);
                    }
                    callbackVkResponse.onComplete(friends);
                    return;

                } catch (JsonParseException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (JsonMappingException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                VKError error = new VKError(CUSTOM_ERROR_CODE);
                error.errorMessage = "Fail onComplete";
                callbackVkResponse.onError(error);

            }

            @Override
            public void onError(VKError error) {
                checkHTTPError(error);
                callbackVkResponse.onError(error);
            }

            @Override
            public void attemptFailed(VKRequest request, int attemptNumber, int totalAttempts) {
                // Another attempt follows. Only onError reports that the request failed.
            }
        });
    }

    /**
     * Method to invite the friends who are not installed application.
     *
     * @param userId     IDs friend to invite
     * @param callbackVkResponse CallbackVkResponse with data users detail or with error.
     */
    public void inviteFriend(Long userId, final CallbackVkResponse<Long> callbackVkResponse) {
        // userId must be non-null, because toString is called on it before the request is built.
        VKRequest vkRequest = new VKRequest("apps.sendRequest", VKParameters.from("user_id", userId.toString(), "type", "invite"));
        vkRequest.executeWithListener(new VKRequest.VKRequestListener() {
            @Override
            public void onComplete(VKResponse response) {
                try {
                    JSONObject jsonResponse = response.json;
                    Long idsBadge = jsonResponse.getLong("response");
                    callbackVkResponse.onComplete(idsBadge);
                } catch (JSONException e) {
                    e.printStackTrace();
                    VKError error = new VKError(CUSTOM_ERROR_CODE);
                    error.errorMessage = "Fail onComplete";
                    callbackVkResponse.onError(error);
                }
            }

            @Override
            public void onError(VKError error) {
                checkHTTPError(error);
                callbackVkResponse.onError(error);
            }

            @Override
            public void attemptFailed(VKRequest request, int attemptNumber, int totalAttempts) {
                // Another attempt follows. Only onError reports that the request failed.
            }
        });
    }

    /**
     * Returns a list of IDs of current user's friends, who use the application.
     *
     * @param callbackVkResponse CallbackVkResponse with data users detail or with error.
     */
    public void getFriendsInApp(final CallbackVkResponse<Long[]> callbackVkResponse) {
        VKRequest request = VKApi.friends().getAppUsers(null);
        request.executeWithListener(new VKRequest.VKRequestListener() {
            @Override
            public void onComplete(VKResponse response) {
                try {
                    JSONObject jsonResponse = response.json;
                    // Unlike the other list calls, "response" here is a flat array of numeric ids,
                    // read with getLong.
                    JSONArray items = jsonResponse.getJSONArray("response");
                    Long[] friends = new Long[items.length()];
                    for (int i = 0; i < items.length(); i++) {
                        friends[i] = items.getLong(i);
                    }
                    callbackVkResponse.onComplete(friends);
                } catch (JSONException e) {
                    e.printStackTrace();
                    VKError error = new VKError(CUSTOM_ERROR_CODE);
                    error.errorMessage = "Fail onComplete";
                    callbackVkResponse.onError(error);
                }
            }

            @Override
            public void onError(VKError error) {
                checkHTTPError(error);
                callbackVkResponse.onError(error);
            }

            @Override
            public void attemptFailed(VKRequest request, int attemptNumber, int totalAttempts) {
                // Another attempt follows. Only onError reports that the request failed.
            }
        });
    }

    /**
     * Method write post on current user wall.
     *
     * @param message Message for post.
     * @param urlImage URL image to post.
     * @param callbackVkResponse CallbackVkResponse with data about post or with error.
     */
    public void shareOnWall(String message, String urlImage, CallbackVkResponse<Long> callbackVkResponse) {
        // Passes null as the second image, which takes the single-attachment branch.
        shareOnWall(message, urlImage, null, callbackVkResponse);
    }

    /**
     * Method write post on current user wall.
     *
     * @param message Message for post.
     * @param urlImageOne URL image to post.
     * @param urlImageTwo URL image to post.
     * @param callbackVkResponse CallbackVkResponse with data about post or with error.
     */
    public void shareOnWall(String message, String urlImageOne, String urlImageTwo
            , final CallbackVkResponse<Long> callbackVkResponse) {
        VKRequest vkRequest;
        // The two-image form is used only when the second URL is non-null and non-empty. Otherwise
        // only urlImageOne is attached, and urlImageOne may itself be null.
        if (urlImageTwo != null && urlImageTwo.length() > 0) {
            vkRequest = new VKRequest("wall.post", VKParameters.from("message", message
                    , "attachments", Arrays.asList(urlImageOne, urlImageTwo)));
        } else {
            vkRequest = new VKRequest("wall.post", VKParameters.from("message", message
                    , "attachments", urlImageOne));
        }

        vkRequest.executeWithListener(new VKRequest.VKRequestListener() {
            @Override
            public void onComplete(VKResponse response) {
                try {
                    JSONObject jsonResponse = response.json;
                    jsonResponse = jsonResponse.getJSONObject("response");
                    // The post id is read from the nested "response" object, not from the top
                    // level.
                    Long postId = jsonResponse.getLong("post_id");
                    callbackVkResponse.onComplete(postId);
                } catch (JSONException e) {
                    e.printStackTrace();
                    VKError error = new VKError(CUSTOM_ERROR_CODE);
                    error.errorMessage = "Fail onComplete";
                    callbackVkResponse.onError(error);
                }
            }

            @Override
            public void onError(VKError error) {
                checkHTTPError(error);
                callbackVkResponse.onError(error);
            }

            @Override
            public void attemptFailed(VKRequest request, int attemptNumber, int totalAttempts) {
                // Another attempt follows. Only onError reports that the request failed.
            }
        });
    }

    private void checkHTTPError(VKError error) {
        Exception httpError = error.httpError;
    }
}
