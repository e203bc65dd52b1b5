/*
 * Builds form-POST requests for the game's player, battle, billing and exchange endpoints, sends
 * them through a Volley queue and reports results through Block callbacks. Each public method
 * wraps its parameter building in a Callable and hands it to lockAndExecute. That method runs the
 * Callable on one background thread after taking a single-permit semaphore, passes the semaphore
 * to the EncodedRequest and queues the request. Responses go through checkForError, which unwraps
 * the "response" object on success. On the repeat code it re-invokes the calling method through a
 * Runnable, and one retry counter is shared by every request. Signed calls add rand_key and an MD5
 * key that ends with the current requestKey.
 */
package com.torromex.rupee.model.core.network;

import android.content.Context;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.torromex.rupee.Common;
import com.torromex.rupee.R;
import com.torromex.rupee.controller.core.ClickerCoreApplication;
import com.torromex.rupee.helpers.SecureHelper;
import com.torromex.rupee.model.Block;
import com.torromex.rupee.model.Manager;
import com.torromex.rupee.model.socialCore.SocialCore;
import com.torromex.utils.EncodedRequest;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.Semaphore;

import org.json.JSONException;
import org.json.JSONObject;

public class NetworkManager {
    private static final String TAG = NetworkManager.class.getSimpleName();

    /**
     * Concatenated into every signature digest by addAuthenticationInfo, so any change to it
     * alters every key that is sent.
     */
    public static final String API_KEY = "YOUR_API_KEY";

    /**
     * Paths appended to apiUrl by the request methods below.
     */
    private static final String REQUEST_PLAYER_CREATE = "/player/create";
    private static final String REQUEST_PLAYER_UPDATE = "/player/update";
    private static final String REQUEST_PLAYER_GET_START = "/player/getstart";
    private static final String REQUEST_PLAYER_BUY_SHIELD = "/player/buyshield";
    private static final String REQUEST_PLAYER_GET_BY_SOC = "/player/getBySoc";
    private static final String REQUEST_PLAYER_GET = "/player/get";
    private static final String REQUEST_PLAYER_GET_BY_LEAGUE = "/player/getByLeague";
    private static final String REQUEST_BATTLE_ADD = "/battle/add";
    private static final String REQUEST_BATTLE_GET_NEWS = "/battle/getNews";
    private static final String REQUEST_BATTLE_GET_ENEMY = "/battle/getEnemy";
    private static final String REQUEST_PLAYER_GET_TITAN_TOP = "/player/gettitantop";
    private static final String REQUEST_PLAYER_KEEP_ALIVE = "/player/keepAlive";
    private static final String REQUEST_BILLING_ANDROID = "/billing/android";
    private static final String J_EXCHANGE_API_URL = "/player/exchangelist";

    public static final String SENT_TOKEN_TO_SERVER = "need_sent_token_to_server";
    public static final String SENT_TOKEN_VALUE = "need_sent_token_value";

    /**
     * checkForError treats this error_code as a request to resend the same call rather than as a
     * failure.
     */
    private final static int REPEAT_CODE = 727;

    private static final String USER_AGENT_TEMPLATE = "rcoins-android (%s)";

    /**
     * Last part of every signature digest. It starts as this value, can be replaced through
     * setRequestKey, and is read when each request is built on the executor thread.
     */
    private String requestKey = "player/create";

    /**
     * Retries left for the repeat code, shared by all request types; checkForError resets it to 5
     * on any other code and when the budget runs out.
     */
    private int repeatCount = 5;
    private RequestQueue requestQueue;
    private String serverUrl;
    private String userAgent;
    private String apiUrl;

    /**
     * One permit, taken on the executor thread before a request is built. It is released here only
     * when no request gets queued; otherwise it is handed to the request through setLock.
     */
    private Semaphore lock = new Semaphore(1);
    /**
     * A single worker thread, so request building happens one task at a time in submission order.
     */
    private Executor executor = Executors.newSingleThreadExecutor();

    /**
     * Server URL, API URL and app version are read once here, so later changes to the game
     * defaults are not seen by this instance.
     */
    public NetworkManager(Context context) {
        requestQueue = Volley.newRequestQueue(context);
        this.serverUrl = Manager.getGameDefaults().getServerUrl();
        this.apiUrl = Manager.getGameDefaults().getApiUrl();
        this.userAgent = String.format(USER_AGENT_TEMPLATE, Manager.getGameDefaults().getServiceAppVersion());
    }

    /**
     * Posts to the create endpoint with only the common fields and a signature with an empty user
     * salt; on the repeat code it calls itself again with the same callback.
     */
    public void createUser(final Block<JSONObject> callback) {
        lockAndExecute(new Callable<EncodedRequest>() {
            @Override
            public EncodedRequest call() throws Exception {
                String url = apiUrl + REQUEST_PLAYER_CREATE;

                Map<String, String> params = new HashMap<>();
                addCommonInfo(params);
                addAuthenticationInfo(params, "");

                return (new EncodedRequest(Request.Method.POST, url, params, userAgent,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                checkForError(response, callback, new Runnable() {
                                    @Override
                                    public void run() {
                                        createUser(callback);
                                    }
                                });
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                if (callback != null) {
                                    callback.onFail(error);
                                }
                            }
                        }));
            }
        });
    }

    /**
     * Uploads the local player's state: city JSON, score, sacrifice totals, nickname, push token
     * and linked VK id. The request is signed with the player id followed by the score.
     */
    public void updateUser(final Block<JSONObject> callback) {
        lockAndExecute(new Callable<EncodedRequest>() {
            @Override
            public EncodedRequest call() throws Exception {
                String url = apiUrl + REQUEST_PLAYER_UPDATE;
                Context context = ClickerCoreApplication.getContext();

                // The cur_soc_* fields are added only when a current network id exists; a
                // JSONException is printed and the city is sent without them.
                JSONObject city = Manager.getGameState().getLocalCity().toDictionary();
                if (Manager.getGeneralState().getCurrentNetworkId() != null) {
                    try {
                        city.put("cur_soc_type", Manager.getGeneralState().getCurrentNetwork());
                        city.put("cur_soc_id", Manager.getGeneralState().getCurrentNetworkId());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // Runs before toString, so Player[data] carries the object in whatever form this
                // call leaves it.
                Common.removeLargeNumbersFromJSONObject(city);
                String cityString = city.toString();

                Map<String, String> params = new HashMap<>();
                addCommonInfo(params);
                params.put("Player[player_id]", Manager.getGeneralState().getPlayerId());
                params.put("Player[score]", Integer.toString(Manager.getGameState().getScore()));
                params.put("Player[data]", cityString);
                params.put("Player[lang]", context.getString(R.string.lang_id));

                params.put("Player[sacrifices]", Integer.toString(Manager.getSacrificeState().getTotalSacrifices()));
                params.put("Player[amulets_overall]", Integer.toString(Manager.getSacrificeState().getAmuletsOverall()));

                // A set nickname has brackets, parentheses and quotes stripped; with none set, the
                // initial_nick resource formatted with the player id is sent.
                if (Manager.getGeneralState().getCurrentNick() != null)
                    params.put("Player[nick]", createSafetyString(Manager.getGeneralState().getCurrentNick()));
                else
                    params.put("Player[nick]", context.getString(R.string.initial_nick, Manager.getGeneralState().getPlayerId()));

                if (Manager.getGeneralState().getPushToken() != null) {
                    params.put("Player[and_token]", Manager.getGeneralState().getPushToken());
                }

                // Only slot 0 of the soc array is ever filled, and only when VK reports a login
                // and returns a non-null id.
                if (SocialCore.getSocialCore().isVkLoggedIn()) {
                    String vkId = SocialCore.getSocialCore().getSocialId(0);
                    if (vkId != null) {
                        params.put("Player[soc][0][network]", "vk");
                        params.put("Player[soc][0][soc_id]", vkId);
                    }
                }

                // The salt is plain string concatenation: player id "42" with score 100 gives
                // "42100".
                addAuthenticationInfo(params, Manager.getGeneralState().getPlayerId() + Manager.getGameState().getScore());

                return (new EncodedRequest(Request.Method.POST, url, params, userAgent,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                checkForError(response, callback, new Runnable() {
                                    @Override
                                    public void run() {
                                        updateUser(callback);
                                    }
                                });
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                callback.onFail(error);
                            }
                        }));
            }
        });
    }

    /**
     * Fetches another player's data by id and sends the current user's id alongside; this call
     * carries no signature.
     */
    public void requestPlayer(final String playerId, final Block<JSONObject> callback) {
        lockAndExecute(new Callable<EncodedRequest>() {
            @Override
            public EncodedRequest call() throws Exception {
                // The check runs on the executor thread, so onFail fires there. Returning null
                // makes lockAndExecute release the permit without queuing anything.
                if (playerId == null) {
                    if (callback != null) {
                        callback.onFail(new Exception("PlayerId is null"));
                    }
                    return null;
                }

                String url = apiUrl + REQUEST_PLAYER_GET;

                Map<String, String> params = new HashMap<>();
                addCommonInfo(params);
                params.put("curuser_id", Manager.getGeneralState().getPlayerId());
                params.put("player_id", playerId);

                return (new EncodedRequest(Request.Method.POST, url, params, userAgent,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                checkForError(response, callback, new Runnable() {
                                    @Override
                                    public void run() {
                                        requestPlayer(playerId, callback);
                                    }
                                });
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                if (callback != null) {
                                    callback.onFail(error);
                                }
                            }
                        }));
            }
        });
    }

    /**
     * Lists the players of a league. League 0 is rejected before any request is built, and the
     * callback fails on the executor thread.
     */
    public void requestPlayersByLeague(final int league, final Block<JSONObject> callback) {
        lockAndExecute(new Callable<EncodedRequest>() {
            @Override
            public EncodedRequest call() throws Exception {
                if (league == 0) {
                    if (callback != null) {
                        callback.onFail(new Exception("league id is 0"));
                    }
                    return null;
                }

                String url = apiUrl + REQUEST_PLAYER_GET_BY_LEAGUE;

                Map<String, String> params = new HashMap<>();
                addCommonInfo(params);
                params.put("league", Integer.toString(league));

                return (new EncodedRequest(Request.Method.POST, url, params, userAgent,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                checkForError(response, callback, new Runnable() {
                                    @Override
                                    public void run() {
                                        requestPlayersByLeague(league, callback);
                                    }
                                });
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                if (callback != null) {
                                    callback.onFail(error);
                                }
                            }
                        }));
            }
        });
    }

    /**
     * Fetches start data together with news newer than lastNewsId.
     */
    public void requestStartData(final int lastNewsId, final String randKey, final Block<JSONObject> callback) {
        lockAndExecute(new Callable<EncodedRequest>() {
            @Override
            public EncodedRequest call() throws Exception {
                String url = apiUrl + REQUEST_PLAYER_GET_START;

                Map<String, String> params = new HashMap<>();
                addCommonInfo(params);
                params.put("player_id", Manager.getGeneralState().getPlayerId());
                params.put("last_news_id", Integer.toString(lastNewsId));

                // With a non-null randKey, that exact key is sent and hashed; with null, a random
                // key is generated. Both paths use the player id as salt, and a retry passes the
                // same randKey again.
                if (randKey == null)
                    addAuthenticationInfo(params, Manager.getGeneralState().getPlayerId());
                else
                    addAuthenticationInfo(params, randKey, Manager.getGeneralState().getPlayerId());

                return (new EncodedRequest(Request.Method.POST, url, params, userAgent,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                checkForError(response, callback, new Runnable() {
                                    @Override
                                    public void run() {
                                        requestStartData(lastNewsId, randKey, callback);
                                    }
                                });
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                if (callback != null) {
                                    callback.onFail(error);
                                }
                            }
                        }));
            }
        });
    }

    /**
     * Polls battle news after lastNewsId, signed with the player id as salt. The signature is
     * added before player_id, but the digest depends only on its own inputs, not on map order.
     */
    public void requestNews(final int lastNewsId, final Block<JSONObject> callback) {
        lockAndExecute(new Callable<EncodedRequest>() {
            @Override
            public EncodedRequest call() throws Exception {
                String url = apiUrl + REQUEST_BATTLE_GET_NEWS;

                Map<String, String> params = new HashMap<>();
                addCommonInfo(params);
                addAuthenticationInfo(params, Manager.getGeneralState().getPlayerId());
                params.put("player_id", Manager.getGeneralState().getPlayerId());
                params.put("last_news_id", Integer.toString(lastNewsId));


                return (new EncodedRequest(Request.Method.POST, url, params, userAgent,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                checkForError(response, callback, new Runnable() {
                                    @Override
                                    public void run() {
                                        requestNews(lastNewsId, callback);
                                    }
                                });
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                if (callback != null) {
                                    callback.onFail(error);
                                }
                            }
                        }));
            }
        });
    }

    public void requestForBuyShield(final Block<JSONObject> callback) {
        lockAndExecute(new Callable<EncodedRequest>() {
            @Override
            public EncodedRequest call() throws Exception {
                String url = apiUrl + REQUEST_PLAYER_BUY_SHIELD;

                Map<String, String> params = new HashMap<>();
                addCommonInfo(params);
                // Whole seconds since the epoch, e.g. 5999 ms becomes 5. The same value is sent as
                // time and appended to the player id as salt, so both sides of the digest share
                // it.
                long time = new Date().getTime() / 1000;
                params.put("player_id", Manager.getGeneralState().getPlayerId());
                params.put("time", Long.toString(time));
                addAuthenticationInfo(params, Manager.getGeneralState().getPlayerId() + time);

                return (new EncodedRequest(Request.Method.POST, url, params, userAgent,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                // A retry rebuilds the whole request, so it gets a new timestamp
                                // and a new random key.
                                checkForError(response, callback, new Runnable() {
                                    @Override
                                    public void run() {
                                        requestForBuyShield(callback);
                                    }
                                });
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                if (callback != null) {
                                    callback.onFail(error);
                                }
                            }
                        }));
            }
        });
    }

    /**
     * Looks up game players by their ids in the named social network. The call is unsigned.
     */
    public void requestPlayersBySocIds(final List<String> friendIds, final String network, final Block<JSONObject> callback) {
        lockAndExecute(new Callable<EncodedRequest>() {
            @Override
            public EncodedRequest call() throws Exception {
                String url = apiUrl + REQUEST_PLAYER_GET_BY_SOC;

                Map<String, String> params = new HashMap<>();
                addCommonInfo(params);
                params.put("network", network);

                // An empty list still sends soc_id[0]=0, so the array parameter is always present.
                // Otherwise ids are indexed in list order: ["a","b"] gives soc_id[0]=a and
                // soc_id[1]=b. A null list throws inside call, which lockAndExecute only logs.
                if (friendIds.isEmpty()) {
                    params.put("soc_id[0]", "0");
                } else {
                    for (int i = 0; i < friendIds.size(); i++) {
                        params.put("soc_id[" + i + "]", friendIds.get(i));
                    }
                }

                return (new EncodedRequest(Request.Method.POST, url, params, userAgent,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                checkForError(response, callback, new Runnable() {
                                    @Override
                                    public void run() {
                                        requestPlayersBySocIds(friendIds, network, callback);
                                    }
                                });
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                if (callback != null) {
                                    callback.onFail(error);
                                }
                            }
                        }));
            }
        });
    }

    /**
     * Unsigned request that carries only the common parameters.
     */
    public void requestPlayerForTitansTop(final Block<JSONObject> callback) {
        lockAndExecute(new Callable<EncodedRequest>() {
            @Override
            public EncodedRequest call() throws Exception {
                String url = apiUrl + REQUEST_PLAYER_GET_TITAN_TOP;

                Map<String, String> params = new HashMap<>();
                addCommonInfo(params);

                return (new EncodedRequest(Request.Method.POST, url, params, userAgent,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                checkForError(response, callback, new Runnable() {
                                    @Override
                                    public void run() {
                                        requestPlayerForTitansTop(callback);
                                    }
                                });
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                if (callback != null) {
                                    callback.onFail(error);
                                }
                            }
                        }));
            }
        });
    }

    /**
     * Sends a purchase's signature and response data to the billing endpoint, salted with the
     * player id plus the purchase signature. The amount is sent as Float.toString, e.g. 0.99f as
     * "0.99".
     */
    public void requestCheckBilling(final String playerId,
                                    final String signature, final String responseData,
                                    final float amount, final Block<JSONObject> callback) {
        lockAndExecute(new Callable<EncodedRequest>() {
            @Override
            public EncodedRequest call() throws Exception {
                String url = apiUrl + REQUEST_BILLING_ANDROID;

                Map<String, String> params = new HashMap<>();
                addCommonInfo(params);
                params.put("player_id", playerId);
                params.put("signature", signature);
                params.put("response_data", responseData);
                params.put("amount", Float.toString(amount));
                addAuthenticationInfo(params, playerId + signature);

                return (new EncodedRequest(Request.Method.POST, url, params, userAgent,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                // Here the repeat code is not retried; it becomes a "Wrong
                                // purchase" failure. It still uses up one unit of the shared
                                // counter, and once that is at 0 the generic repeat failure is
                                // reported instead.
                                checkForError(response, callback, new Runnable() {
                                    @Override
                                    public void run() {
                                        if (callback != null) {
                                            callback.onFail(new Exception("Wrong purchase"));
                                        }
                                    }
                                });
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                if (callback != null) {
                                    callback.onFail(error);
                                }
                            }
                        }));
            }
        });
    }

    /**
     * Requests the exchange list with common parameters only, unsigned.
     */
    public void requestExchangeCourse(final Block<JSONObject> callback) {
        lockAndExecute(new Callable<EncodedRequest>() {
            @Override
            public EncodedRequest call() throws Exception {
                String url = apiUrl + J_EXCHANGE_API_URL;

                Map<String, String> params = new HashMap<>();
                addCommonInfo(params);

                return (new EncodedRequest(
                        Request.Method.POST, url, params, userAgent,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                checkForError(response, callback, new Runnable() {
                                    @Override
                                    public void run() {
                                        requestExchangeCourse(callback);
                                    }
                                });
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                if (callback != null) {
                                    callback.onFail(error);
                                }
                            }
                        }));
            }
        });
    }

    private void checkForError(JSONObject response,
                               Block<JSONObject> callback,
                               Runnable errorRunnable) {
        // A missing error_code counts as 0, which is treated as success.
        int errorCode = response.optInt("error_code", 0);

        // Any other code resets the shared counter, so the budget limits only consecutive repeat
        // responses, counted across all calls.
        if (errorCode != REPEAT_CODE) {
            repeatCount = 5;
        }

        // With the counter at 5, five repeat responses in a row cause five reruns (5 down to 0).
        // The sixth fails the callback with "More than five repeat" and restores the counter to 5.
        if (errorCode == REPEAT_CODE) {
            if (repeatCount > 0) {
                repeatCount--;
                Log.d(TAG, "Get error. Repeat request.");
                errorRunnable.run();
            } else {
                repeatCount = 5;
                Exception error = new Exception("More than five repeat");
                Log.e(TAG, "Too many repeat, check as fail", error);
                callback.onFail(error);
            }
        } else if (errorCode == 0 && callback != null) {
            // Success passes on the nested "response" object; optJSONObject gives null if it is
            // absent or not an object.
            callback.onSuccess(response.optJSONObject("response"));
        } else if (errorCode != 0 && callback != null) {
            Log.e(TAG, "Server return error", new Exception(response.optString("error_message")));
            callback.onFail(new Exception("Error code: " + errorCode));
        }
    }

    /**
     * Removes every [, ], (, ) and double quote, so "Bob (x)" becomes "Bob x"; a null name is
     * returned as null.
     */
    private String createSafetyString(String name) {
        if (name == null)
            return name;
        return name.replaceAll("[\\[\\]\\(\\)\"]", "");
    }

    /**
     * Signs with a freshly generated random key.
     */
    private void addAuthenticationInfo(Map<String, String> params, String userSalt) {
        addAuthenticationInfo(params, SecureHelper.generateRandomSimpleString(), userSalt);
    }

    /**
     * The digest input is randKey, then the salt, then API_KEY, then the current requestKey. The
     * random key is also sent as plain rand_key, next to the digest.
     */
    private void addAuthenticationInfo(Map<String, String> params, String randKey, String userSalt) {
        params.put("rand_key", randKey);
        params.put("key", SecureHelper.generateMD5(randKey + userSalt + API_KEY + getRequestKey()));
    }

    /**
     * Every request carries os=and and the app version.
     */
    private void addCommonInfo(Map<String, String> params) {
        params.put("os", "and");
        params.put("app_version", Manager.getGameDefaults().getServiceAppVersion());
    }

    /**
     * Synchronized because the key is read on the executor thread, while setRequestKey may be
     * called from any thread.
     */
    public synchronized String getRequestKey() {
        return requestKey;
    }

    public synchronized void setRequestKey(String requestKey) {
        this.requestKey = requestKey;
    }

    /**
     * Queues the build step on the single executor, so requests are built in the order the public
     * methods were called.
     */
    private void lockAndExecute(final Callable<EncodedRequest> runnable) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // If interrupted while waiting, the task is dropped: the callback is never
                    // called and nothing is released.
                    lock.acquire();
                } catch (InterruptedException e) {
                    Log.e(TAG, "Thread interrupted", e);
                    return;
                }

                EncodedRequest request;
                try {
                    request = runnable.call();
                } catch (Exception e) {
                    Log.e(TAG, "Can compute callable", e);
                    lock.release();
                    return;
                }

                // A null request means the callable already reported its own failure.
                if (request == null) {
                    lock.release();
                    return;
                }

                // The permit is kept. The semaphore goes to the request, and the next task stays
                // blocked in acquire until the permit is released.
                request.setLock(lock);
                requestQueue.add(request);
            }
        });
    }
}
