/*
 * GeneralManager.getState returns its GeneralState through this type, so readers see live values
 * that later manager calls change.
 */
package com.torromex.rupee.model.general;

import com.torromex.rupee.model.game.entities.city.Building;

/**
 * GeneralState with no mutators for Managing income data from persist
 */
public interface IGeneralState {

    public String getPlayerId();

    public String getLocalAvatarName();

    public String getCurrentNick();

    public String getCurrentNetwork();

    public String getCurrentNetworkId();

    public String getBordelloVkId();

    public String getBordelloFbId();

    /**
     * True when either bordello id is non-null.
     */
    public boolean isHaveBordello();

    public String getPushToken();

    public boolean isFriendsAlowed();

    public boolean isFbPostingDisabled();

    public long getTimeToRatingLeft();

    public boolean isAfterUpdateRatingAsk();

    public Building getLastOpenedBuildingAtShop();
}
