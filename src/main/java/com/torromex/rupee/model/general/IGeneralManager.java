/*
 * Contract for the player-profile operations implemented by GeneralManager: social ids and nick,
 * push token, player creation and server sync, the anti-cheat check, and the ad, rating, FB and
 * friends hooks. Asynchronous results arrive through Block callbacks rather than return values.
 */
package com.torromex.rupee.model.general;

import com.torromex.rupee.model.Block;
import com.torromex.rupee.model.game.entities.city.Building;

import org.json.JSONObject;

public interface IGeneralManager {

    public abstract IGeneralState getState();

    //---SOCIAL---
    void updateBordelloVKId(String id);

    void updateBordelloFBId(String id);

    void changeNick(String newNick);

    /**
     * changes any network
     *
     * @param networkName network code name
     * @param callback    result callback
     */
    void changeCurrentSocNetwork(String networkName, Block<Void> callback);

    void updatePushToken(String token);

    //---Server---
    void createPlayer(Block<Void> callback);

    void saveToServer();

    void saveStatistics();
    //---Last opened---
    void setLastOpenedBuildingAtShop(Building building);

    //---ANTI-CHEAT---
    void requestCheaterCheck(Block<Boolean> callback);

    /**
     * Reports through the callback whether the gap between device and server clocks has drifted
     * beyond tolerance. The key is mixed into the hash that is checked against the object's
     * out_key.
     */
    void checkCheater(JSONObject object, String key, Block<Boolean> callback);

    void checkAppRevision(Block<Void> callback);

    //---ADS---
    void showBanner();

    //---Rating---
    void startRatingTimer();

    void stopRatingTimer();

    void appRated();

    void remindLaterForRate();

    //---FB restrictions---
    void disableFbPosting();

    //---Friends---
    void allowFriends();

    //---Player---
    void resetPlayer();

}
