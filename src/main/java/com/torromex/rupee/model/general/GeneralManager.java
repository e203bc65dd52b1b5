/*
 * Applies profile changes to one GeneralState and persists them through Manager: locally with
 * saveState or saveStateIfNeeded, and remotely with saveToServer once a player id exists. VK
 * lookups and player creation report back through callbacks, and VK results are copied into state
 * on the main thread. checkCheater compares the gap between the device clock and the server clock
 * with a baseline kept in the state.
 */
package com.torromex.rupee.model.general;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.torromex.rupee.R;
import com.torromex.rupee.controller.core.ClickerCoreApplication;
import com.torromex.rupee.helpers.SecureHelper;
import com.torromex.rupee.model.Block;
import com.torromex.rupee.model.Manager;
import com.torromex.rupee.model.game.entities.city.Building;
import com.torromex.rupee.model.socialCore.ObjectCallback;
import com.torromex.rupee.model.socialCore.SocialCore;
import com.torromex.rupee.model.socialCore.User;

import java.util.Date;

import org.json.JSONObject;

/**
 * Class for managers interaction
 */
public class GeneralManager implements IGeneralManager {

    private GeneralState state;
    private static final String TAG = GeneralManager.class.getSimpleName();


    /**
     * This is compared with gaps between millisecond timestamps, so the tolerance is one hour of
     * drift from the stored baseline.
     */
    private static final int MAX_INTERVAL_NOT_CHEAT = 3600000;

    /**
     * A null state becomes GeneralState.init(), so the manager never holds null. Because the
     * constructor is private, this is the only way to build a manager.
     */
    public static GeneralManager newWithState(GeneralState newState) {
        if (newState == null) {
            newState = GeneralState.init();
        }
        return new GeneralManager(newState);
    }

    private GeneralManager(GeneralState state) {
        this.state = state;
    }

    @Override
    public IGeneralState getState() {
        return state;
    }

    @Override
    public void updateBordelloVKId(String id) {
        state.setBordelloVkId(id);
    }

    @Override
    public void updateBordelloFBId(String id) {
        state.setBordelloFbId(id);
    }

    @Override
    public void changeNick(String newNick) {
        state.setCurrentNick(newNick);
        Manager.saveStateIfNeeded();
    }

    /**
     * Only "vk" triggers a lookup. The VK first name replaces the nick, while the network and the
     * ids stay unchanged. Failures are only logged.
     */
    public void changeNickBySocNetwork(String networkName) {
        if (networkName.equals("vk")) {
            SocialCore.getSocialCore().getVkUserInfo(new ObjectCallback<User>() {
                @Override
                public void onSuccess(final User object) {
                    // Posting to the main Looper keeps the state write and the save on the main
                    // thread, whichever thread delivers the result.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            state.setCurrentNick(object.getFirstName());
                            Manager.saveState();
                        }
                    });
                }

                @Override
                public void onFail(Exception exception) {
                    Log.e(TAG, "changing network nick error", exception);
                }
            });
        }
    }

    /**
     * Only "vk" is handled, and for any other name the callback is never called. The callback must
     * not be null, since both paths call it without a check.
     */
    @Override
    public void changeCurrentSocNetwork(final String networkName,
                                         final Block<Void> callback) {
        if (networkName.equals("vk")) {
            SocialCore.getSocialCore().getVkUserInfo(new ObjectCallback<User>() {
                @Override
                public void onSuccess(final User object) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            state.setCurrentNick(object.getFirstName());
                            state.setCurrentNetwork(networkName);
                            state.setCurrentNetworkId(object.getId());
                            // The VK id is stored and the Fb id is cleared, so isHaveBordello now
                            // depends only on the VK id.
                            state.setBordelloVkId(object.getId());
                            state.setBordelloFbId(null);
                            // Saving before onSuccess lets the caller rely on the new network
                            // already being persisted.
                            Manager.saveState();
                            callback.onSuccess(null);
                        }
                    });
                }

                @Override
                public void onFail(Exception exception) {
                    Log.e(TAG, "changing network error", exception);
                    callback.onFail(exception);
                }
            });
        }
    }

    /**
     * Null is ignored, and an unchanged token skips the save, so repeated refreshes with the same
     * value write nothing.
     */
    @Override
    public void updatePushToken(String token) {
        if (token == null) {
            return;
        }
        if (token.equals(state.getPushToken())) {
            return;
        }
        state.setPushToken(token);
        Manager.saveState();
    }

    /**
     * On success this stores the returned player_id and gives a default nick only when no nick
     * exists. That nick comes from the initial_nick resource formatted with the id. The state is
     * then saved locally and synced via saveToServer. The callback is optional and hears of both
     * outcomes.
     */
    @Override
    public void createPlayer(final Block<Void> callback) {
        Manager.getNetworkManager().createUser(new Block<JSONObject>() {
            @Override
            public void onSuccess(final JSONObject object) {
                Context context = ClickerCoreApplication.getContext();
                state.setPlayerId(object.optString("player_id"));
                if (state.getPlayerId() != null) {
                    if (state.getCurrentNick() == null) {
                        state.setCurrentNick(context.getString(R.string.initial_nick, state.getPlayerId()));
                    }
                    Manager.saveState();
                    saveToServer();
                }

                if (callback != null) {
                    callback.onSuccess(null);
                }
            }

            @Override
            public void onFail(Exception exception) {
                Log.i(TAG, "Error creating");
                if (callback != null) {
                    callback.onFail(exception);
                }
            }
        });
    }

    /**
     * Does nothing while the player id is null, for example after resetPlayer. The outcome is only
     * logged.
     */
    @Override
    public void saveToServer() {
        if (state.getPlayerId() == null) {
            return;
        }
        Manager.getNetworkManager().updateUser(new Block<JSONObject>() {
            @Override
            public void onSuccess(JSONObject object) {
                Log.i(TAG, "Player update saved to server");
            }

            @Override
            public void onFail(Exception exception) {
                Log.i(TAG, String.format("Error updating player %s", exception.getMessage()));
            }
        });
    }

    /**
     * Throws on every call. So do setLastOpenedBuildingAtShop, requestCheaterCheck and the ad,
     * rating, FB and friends methods.
     */
    @Override
    public void saveStatistics() {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setLastOpenedBuildingAtShop(Building building) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void requestCheaterCheck(final Block<Boolean> callback) {
        throw new UnsupportedOperationException();
    }

    /**
     * First, the payload's out_key must equal the MD5 of its raw time string, the given key and a
     * fixed salt. Then the clock gap is compared with the stored baseline. A null callback skips
     * both steps.
     */
    @Override
    public void checkCheater(JSONObject object, String key, Block<Boolean> callback) {
        if (callback == null) {
            return;
        }
        String testString = String.format("%s%s%s", object.optString("time"),
                key, "CHEAT_CHECK_SALT");
        if (!SecureHelper.generateMD5(testString).equals(object.optString("out_key"))) {
            callback.onFail(new Exception("Code 2. Invalid key"));
            callback.onSuccess(true);
            return;
        }
        Date date = new Date();
        long currentTime = date.getTime();
        // The server time is in seconds. For example, time 1000.5 becomes 1000500 ms, and a device
        // clock at 1003000 ms gives a gap of 2500.
        long timeSinceDeviceTime = currentTime - (long) (object.optDouble("time") * 1000);
        // The first gap seen becomes the persisted baseline. A gap of exactly 0 leaves it unset,
        // so the next call records a baseline again.
        if (state.getTimeDiffUsual() == 0) {
            state.setTimeDiffUsual(timeSinceDeviceTime);
        }

        // With a baseline of 2500, a later gap of 3605000 differs by 3602500, which is over
        // 3600000, so it reports true. A gap of 3000000 differs by 2997500 and reports false.
        callback.onSuccess(
                Math.abs(timeSinceDeviceTime - state.getTimeDiffUsual()) > MAX_INTERVAL_NOT_CHEAT);
    }

    @Override
    public void checkAppRevision(Block<Void> callback) {
        if (callback != null) {
            callback.onSuccess(null);
        }
    }

    //---Ad---
    @Override
    public void showBanner() {
        throw new UnsupportedOperationException();
    }

    //---Rating---
    @Override
    public void startRatingTimer() {
        throw new UnsupportedOperationException();
    }

    @Override
    public void stopRatingTimer() {
        throw new UnsupportedOperationException();
    }

    @Override
    public void appRated() {
        throw new UnsupportedOperationException();
    }

    @Override
    public void remindLaterForRate() {
        throw new UnsupportedOperationException();
    }

    //---FB restrictions---
    @Override
    public void disableFbPosting() {
        throw new UnsupportedOperationException();
    }

    //---Friends---
    @Override
    public void allowFriends() {
        throw new UnsupportedOperationException();
    }

    //---Player---
    @Override
    public void resetPlayer() {
        // Clears the player id, so saveToServer does nothing until createPlayer sets a new one.
        // Nothing is saved here.
        state.setDBJ(true);
        state.setPlayerId(null);
    }

}
