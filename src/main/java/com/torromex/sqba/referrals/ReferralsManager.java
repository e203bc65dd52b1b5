/*
 * Wraps three referral server calls (installation check, referral link, reward claim) behind a
 * single instance created by init with a player id. Each request passes that id to the referrals
 * API from NetworkManager and adapts the Retrofit callback to the app's Callback. A response with
 * errorCode 0 goes to onSuccess with the extracted value; any other code, or a transport failure,
 * goes to onFail. Progress and errors are echoed to an optional CallbackLogout with the prefix
 * "ReferralLib ". init must run before getInstanse is used, and calling init again replaces the
 * instance.
 */
package com.torromex.sqba.referrals;

import com.torromex.sqba.helpers.Callback;
import com.torromex.sqba.helpers.CallbackLogout;
import com.torromex.sqba.network.NetworkManager;
import com.torromex.sqba.network.referral_api.CheckInstallationResponse;
import com.torromex.sqba.network.referral_api.GetReferralLinkResponse;
import com.torromex.sqba.network.referral_api.TakeRewardResponse;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class ReferralsManager {
//###########################Constants#############################
    private static final String LOG_TAG = ReferralsManager.class.getSimpleName();

//###########################Static fields#############################
    private static ReferralsManager instanse;

//###########################Fields#############################
    private int playerId;
    /**
     * Optional sink for diagnostic messages; while it is null, printIntoLogout does nothing.
     */
    private CallbackLogout callbackLogout;

//###########################Initialization#############################
    public static ReferralsManager getInstanse() {
        // Returns null until init has been called.
        return instanse;
    }

    public static void init(int playerId) {
        // Each call builds a new instance, so code still holding an earlier one keeps that
        // instance's player id and log callback.
        instanse = new ReferralsManager(playerId);
    }

    private ReferralsManager(int playerId) {
        this.playerId = playerId;
    }

    public void setServerUrl(String serverUrl) {
        // Delegates to the static NetworkManager, so the setting is not tied to this instance or
        // its player id.
        NetworkManager.setServerUrl(serverUrl);
    }
//###########################Public methods#############################

    public void setCallbackLogout(CallbackLogout callbackLogout) {
        this.callbackLogout = callbackLogout;
    }

    private void printIntoLogout(String msg) {
        if (callbackLogout != null) callbackLogout.print("ReferralLib " + msg);
    }

    /**
     * This method will determines,
     * if this player was invited by referral link.
     *
     * @param callback callback that called after request complete
     */
    public void checkInstallationByRefLink(final Callback<Boolean> callback) {
        NetworkManager.getReferralsApi().checkInstallation(playerId, new retrofit.Callback<CheckInstallationResponse>() {
            @Override
            public void success(CheckInstallationResponse checkInstallationResponse, Response response) {
                printIntoLogout("received response checkInstallation by ref link");
                // errorCode 0 means the server accepted the request; any other code reaches onFail
                // as a plain Exception carrying the server's errorMessage.
                if (checkInstallationResponse.errorCode == 0) {
                    callback.onSuccess(checkInstallationResponse.installedByRef());
                } else {
                    printIntoLogout("error in response check installation by ref link");
                    callback.onFail(new Exception(checkInstallationResponse.errorMessage));
                }
            }
            @Override
            public void failure(RetrofitError error) {
                // Transport and HTTP failures pass the RetrofitError itself to onFail, so callers
                // can tell them from server error codes by the exception type.
                printIntoLogout(error.getMessage());
                callback.onFail(error);
            }
        });
    }

    /**
     * This method will get link to invite your friends.
     *
     * @param callback callback that called after request complete
     */
    public void getReferralLink(final Callback<String> callback) {
        NetworkManager.getReferralsApi().getReferralLink(playerId, new retrofit.Callback<GetReferralLinkResponse>() {
            @Override
            public void success(GetReferralLinkResponse getReferralLinkResponse, Response response) {
                printIntoLogout("received response get referral link");
                if (getReferralLinkResponse.errorCode == 0) {
                    callback.onSuccess(getReferralLinkResponse.getLink());
                } else {
                    printIntoLogout("error in response get referral link");
                    callback.onFail(new Exception(getReferralLinkResponse.errorMessage));
                }
            }
            @Override
            public void failure(RetrofitError error) {
                printIntoLogout(error.getMessage());
                callback.onFail(error);
            }
        });
    }

    /**
     * Call this method in order to take reward for friend registration.
     *
     * @param callback callback that called after request complete
     */
    public void takeReward(Callback<TakeRewardResult> callback) {
        // Uses 0 as lastRewardId when the caller has no earlier reward id to pass.
        takeReward(callback, 0);
    }

    /**
     * Call this method in order to take reward for friend registration.
     *
     * @param callback callback that called after request complete
     * @param lastRewardId id of your last reward
     */
    public void takeReward(final Callback<TakeRewardResult> callback, int lastRewardId) {
        // The server's reward count and its new last reward id are packed into a TakeRewardResult,
        // so the caller can pass that id back as lastRewardId on the next claim.
        NetworkManager.getReferralsApi().takeReward(playerId, lastRewardId, new retrofit.Callback<TakeRewardResponse>() {
            @Override
            public void success(TakeRewardResponse takeRewardResponse, Response response) {
                printIntoLogout("received response takeReward");
                if (takeRewardResponse.errorCode == 0) {
                    callback.onSuccess(
                            new TakeRewardResult(
                                    takeRewardResponse.getRewardCount(),
                                    takeRewardResponse.getLastRewardId()
                            )
                    );
                } else {
                    printIntoLogout("error in response takeReward");
                    callback.onFail(new Exception(takeRewardResponse.errorMessage));
                }
            }
            @Override
            public void failure(RetrofitError error) {
                printIntoLogout(error.getMessage());
                callback.onFail(error);
            }
        });
    }
}
