/*
 * Wraps the VK SDK behind SocialInterface, covering login through an activity, handling the login
 * result, friend and profile queries, and wall posts. Instances come only from init, which
 * initializes the SDK and starts a token tracker. When the token becomes null, that tracker logs
 * out and fires the token-invalid callback. Each query builds a VKRequest and reports back later
 * through the caller's callback, which may be null. getAppUser chains into getUsers to turn friend
 * ids into User objects, and massivePost fans out to post and joins the results on a background
 * thread.
 */
package com.torromex.rupee.model.socialCore;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.vk.sdk.VKAccessToken;
import com.vk.sdk.VKAccessTokenTracker;
import com.vk.sdk.VKCallback;
import com.vk.sdk.VKSdk;
import com.vk.sdk.api.VKApi;
import com.vk.sdk.api.VKError;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.VKRequest;
import com.vk.sdk.api.VKResponse;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.json.JSONArray;
import org.json.JSONObject;

public class SocialVk implements SocialInterface {
    private static final String LOG_TAG = SocialVk.class.getSimpleName();
    private final static String RESPONSE = "response";

    /**
     * Initializes the SDK before building the instance. The tracker field is already set by its
     * initializer when the constructor returns, so tracking can start here, and from then on token
     * changes reach onVKAccessTokenChanged.
     */
    public static SocialVk init(Context context) {
        VKSdk.initialize(context);
        SocialVk socialVk = new SocialVk(context);
        socialVk.vkAccessTokenTracker.startTracking();
        return socialVk;
    }

    /**
     * Optional; when it is null, a lost token still logs out but notifies nobody.
     */
    public void setCallbackTokenInvalid(Callback callbackTokenInvalid) {
        this.callbackTokenInvalid = callbackTokenInvalid;
    }

    private SocialVk(Context context) {
        this.context = context;
    }

    private Context context;
    /**
     * Permissions requested at login: friend lists and wall posting, which the friend queries and
     * post rely on.
     */
    private final String[] vkScope = new String[] { "friends", "wall" };
    /**
     * Only a change to a null token acts here; a new non-null token is ignored.
     */
    private VKAccessTokenTracker vkAccessTokenTracker = new VKAccessTokenTracker() {
        @Override
        public void onVKAccessTokenChanged(VKAccessToken oldToken, VKAccessToken newToken) {
            if (newToken == null) {
                logOut();
                if (callbackTokenInvalid != null) {
                    callbackTokenInvalid.onSuccess();
                }
            }
        }
    };
    private Callback callbackTokenInvalid;

    @Override
    public void authorize(Activity activity) {
        VKSdk.login(activity, vkScope);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data, final Callback callback) {
        isLoggedIn();

        VKSdk.onActivityResult(requestCode, resultCode, data, new VKCallback<VKAccessToken>() {
            @Override
            public void onResult(VKAccessToken res) {
                if(callback!= null)
                    callback.onSuccess();
            }
            @Override
            public void onError(VKError error) {
                if(callback!= null)
                    callback.onFail(new Exception(error.errorMessage));
            }
        });

    }

    @Override
    public boolean isLoggedIn() {
        return VKSdk.isLoggedIn();
    }

    @Override
    public void logOut() {
        VKSdk.logout();
    }

    /**
     * Asks VK for the friend ids that use this app, then resolves them to users through getUsers,
     * so callback hears of success only after that second request. A missing response array yields
     * onSuccess(null) and an empty one yields an empty list, both without the second request.
     */
    @Override
    public void getAppUser(final ObjectCallback<List<User>> callback) {
        VKRequest requestApp = new VKRequest("friends.getAppUsers");
        requestApp.executeWithListener(new VKRequest.VKRequestListener() {
            @Override
            public void onError(VKError error) {
                if(callback!= null)
                    callback.onFail(new Exception(error.errorMessage));
            }

            @Override
            public void onComplete(VKResponse response) {
                JSONArray jsonArray = response.json.optJSONArray(RESPONSE);

                if (jsonArray == null) {
                    if(callback!= null)
                        callback.onSuccess(null);
                    return;
                }
                if (jsonArray.length() == 0) {
                    if(callback!= null)
                        callback.onSuccess(new ArrayList<User>());
                    return;
                }
                // Converts each numeric id to text for the user_ids parameter of users.get.
                String[] stringFriendsId = new String[jsonArray.length()];
                for (int i = 0; i < jsonArray.length(); i++) {
                    int friendId = jsonArray.optInt(i, -1);
                    if (friendId != -1) {
                        stringFriendsId[i] = Integer.toString(friendId);
                    }
                }
                getUsers(callback, stringFriendsId);
            }
        });
    }

    /**
     * Reads the id list under response.items and passes the numeric ids, in server order, to
     * callback. Items that don't read as ints are dropped.
     */
    public void getAllFriends(final ObjectCallback<List<Integer>> callback) {
        VKRequest vkRequest = new VKRequest("friends.get");
        vkRequest.executeWithListener(new VKRequest.VKRequestListener() {
            @Override
            public void onError(VKError error) {
                if(callback!= null)
                    callback.onFail(new Exception(error.errorMessage));
            }

            @Override
            public void onComplete(VKResponse response) {
                JSONObject userResponse = response.json.optJSONObject(RESPONSE);
                if(userResponse == null) { return; }
                JSONArray jsonArray = userResponse.optJSONArray("items");
                if(jsonArray == null) { return; }

                List<Integer> listOfIds = new ArrayList<>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    int friendsId = jsonArray.optInt(i, -1);
                    if(friendsId != -1) {
                        listOfIds.add(friendsId);
                    }
                }
                if(callback != null)
                    callback.onSuccess(listOfIds);
            }
        });
    }

    @Override
    public void getUserInfo(final ObjectCallback<User> callback) {
        com.vk.sdk.api.VKRequest request = VKApi.users().get();
        request.executeWithListener(new com.vk.sdk.api.VKRequest.VKRequestListener() {
            @Override
            public void onComplete(VKResponse response) {
                super.onComplete(response);
                JSONArray jsonArray = response.json.optJSONArray(RESPONSE);
                JSONObject vkUser = jsonArray.optJSONObject(0);
                User user = User.getUserFromVk(vkUser);
                if (callback != null) {
                    callback.onSuccess(user);
                }

            }

            @Override
            public void onError(VKError error) {
                super.onError(error);
                if (callback != null) {
                    callback.onFail(new Exception(error.errorMessage));
                }
            }
        });
    }

    /**
     * Looks up all given ids with one users.get call, also asking for the photo_100 field that
     * User.getUserFromVk reads.
     */
    private void getUsers(final ObjectCallback<List<User>> callback, String... usersId) {
        StringBuilder friendsId = new StringBuilder();

        // Puts a comma after each id, so ids 5 and 7 give "5,7,".
        for (String userId : usersId) {
            friendsId.append(userId).append(",");
        }

        VKParameters vkParameters = VKParameters.from("user_ids", friendsId.toString());
        vkParameters.put("fields", "photo_100");

        com.vk.sdk.api.VKRequest requestApp = new VKRequest("users.get", vkParameters);
        requestApp.executeWithListener(new VKRequest.VKRequestListener() {
            @Override
            public void onError(VKError error) {
                if (callback != null) {
                    callback.onFail(new Exception(error.errorMessage));
                }
            }

            @Override
            public void onComplete(VKResponse response) {
                JSONArray jsonArray = response.json.optJSONArray(RESPONSE);
                if (jsonArray == null) {
                    return;
                }
                // Array elements that are not objects are skipped, so the list can be shorter than
                // the response.
                List<User> getUsers = new ArrayList<>(jsonArray.length());
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject obj = jsonArray.optJSONObject(i);
                    if (obj != null) {
                        User user = User.getUserFromVk(obj);
                        getUsers.add(user);
                    }
                }
                if (callback != null) {
                    callback.onSuccess(getUsers);
                }
            }
        });
    }

    /**
     * Tallies post outcomes for massivePost; one instance is shared by all callbacks of a single
     * call.
     */
    private class Counter {
        private int success = 0;
        private int fails = 0;

        public void success() {
            success++;
        }

        public void fail() {
            fails++;
        }

        public int getSuccess() {
            return success;
        }

        public int getFails() {
            return fails;
        }
    }

    /**
     * Posts the same content to every owner id, then reports how many posts succeeded and how many
     * failed.
     */
    @Override
    public void massivePost(final Post post, final Activity activity, final MassivePostCallback callback, int... ownerIds) {
        // One count per owner id. Each post callback counts down once, on success or failure, so
        // await returns only after every post has answered. With no ids the count is zero and the
        // result is (0, 0) at once.
        final CountDownLatch countDownLatch = new CountDownLatch(ownerIds.length);
        final Counter counter = new Counter();

        for (int ownerId : ownerIds) {
            post(post, ownerId, new Callback() {
                @Override
                public void onSuccess() {
                    counter.success();
                    countDownLatch.countDown();
                }

                @Override
                public void onFail(Exception error) {
                    counter.fail();
                    countDownLatch.countDown();
                }
            });

        }
        // Waiting happens on a new thread so the caller's thread isn't blocked; the callback is
        // therefore invoked from that thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    countDownLatch.await();
                    if(callback !=null)
                        callback.onSuccess(counter.getSuccess(), counter.getFails());
                } catch (InterruptedException e) {
                    // If the wait is interrupted, no counts are reported and onFail is called
                    // instead.
                    Log.e(LOG_TAG, "Await fail", e);
                    if(callback !=null)
                        callback.onFail();
                }
            }
        }).start();
    }


    @Override
    public void selfPost(Post post, Callback callback) {
        // Passes 0, not null, so owner_id=0 is sent with the request.
        post(post, 0, callback);
    }

    @Override
    public void post(Post post, Integer ownerId, final Callback callback) {
        // The image reference goes in as the attachments value, and a null message becomes an
        // empty string.
        VKParameters vkParameters = VKParameters.from("attachments", post.vkImageUrl);
        if (post.message == null)
            vkParameters.put("message", "");
        else
            vkParameters.put("message", post.message);

        // A null owner id leaves owner_id out of the request entirely.
        if (ownerId != null) {
            vkParameters.put("owner_id", ownerId);
        }
        VKRequest vkRequest = VKApi.wall().post(vkParameters);
        vkRequest.executeWithListener(new VKRequest.VKRequestListener() {
            @Override
            public void onComplete(VKResponse response) {
                if (callback != null) {
                    callback.onSuccess();
                }
            }

            @Override
            public void onError(VKError error) {
                if (callback != null) {
                    callback.onFail(new Exception(error.errorMessage));
                }
            }
        });

    }

    @Override
    public String getSocialId() {
        // Null until a token exists; otherwise the VK user id held by the current token.
        if(VKAccessToken.currentToken() == null) {
            return null;
        } else {
            return VKAccessToken.currentToken().userId;
        }
    }
}
