package com.torromex.vksociallibrary.model;

import com.torromex.vksociallibrary.common.Action;

/**
 * Game settings for the social screens. VkSocialManager stores and returns copies, so changing an
 * object after setVkBaseInput has no effect until it is set again.
 */
public class VkBaseInput {

    private double moneyForConnect;
    private double moneyForJoinGameGroup;
    private double moneyForInviteFriend;
    /**
     * GOLD by default. Both setters reject null, so this field is never null.
     */
    private TypeMoney typeMoney = TypeMoney.GOLD;
    private long idGameGroup;
    /**
     * Shared with the caller through the getter and setter. Only the copy constructor duplicates
     * the array.
     */
    private long[] otherGroups;
    private double moneyForShareOnWall;
    private String messageShareOnWall;
    private String shareLinkPhoto;
    private String shareLink;
    private boolean cropBackgroundImage;
    /**
     * VkStatisticManager writes this over its stored login flag each time it is built. Passing
     * false there makes setBonusLogIn pay the connect bonus again.
     */
    private boolean loggedInPast;
    /**
     * Kept by reference, also in copies. VkStatisticManager stores every id from it on
     * construction, and a null element throws NullPointerException when unboxed there.
     */
    private Iterable<Long> joinedGroups;
    /**
     * Only true has an effect in VkStatisticManager. False does not clear a share already
     * recorded.
     */
    private boolean wallpostRewarded;
    private Action<String> playerProfileAction;

    public VkBaseInput() {
    }

    /**
     * Copy constructor. otherGroups gets its own array. joinedGroups, the strings and
     * playerProfileAction are shared by reference, so mutating the passed Iterable shows in every
     * copy. A null argument throws NullPointerException.
     */
    public VkBaseInput(VkBaseInput vkBaseInput) {
        this.moneyForConnect = vkBaseInput.moneyForConnect;
        this.moneyForJoinGameGroup = vkBaseInput.moneyForJoinGameGroup;
        this.moneyForInviteFriend = vkBaseInput.moneyForInviteFriend;
        this.idGameGroup = vkBaseInput.idGameGroup;
        // A null array stays null in the copy.
        if (vkBaseInput.otherGroups != null) {
            this.otherGroups = new long[vkBaseInput.otherGroups.length];
            System.arraycopy(vkBaseInput.otherGroups, 0, this.otherGroups, 0,
                    vkBaseInput.otherGroups.length);
        }
        this.moneyForShareOnWall = vkBaseInput.moneyForShareOnWall;
        this.messageShareOnWall = vkBaseInput.messageShareOnWall;
        this.shareLinkPhoto = vkBaseInput.shareLinkPhoto;
        this.shareLink = vkBaseInput.shareLink;
        this.typeMoney = vkBaseInput.typeMoney;
        this.cropBackgroundImage = vkBaseInput.cropBackgroundImage;
        this.loggedInPast = vkBaseInput.loggedInPast;
        this.joinedGroups = vkBaseInput.joinedGroups;
        this.wallpostRewarded = vkBaseInput.wallpostRewarded;
        this.playerProfileAction = vkBaseInput.playerProfileAction;
    }

    /**
     * How much money you will give to User for connect to social net (call at first logIn)
     *
     * @return how much will get gamer for connect to social net
     */
    public double getMoneyForConnect() {
        // Zero by default, which adds nothing to the bonus. The value is added as given, with no
        // sign check.
        return moneyForConnect;
    }

    /**
     * Set how much money you will give to User for connect to social net (call at first logIn)
     *
     * @param moneyForConnect how much will get gamer for connect to social net (call at first logIn)
     */
    public void setMoneyForConnect(final double moneyForConnect) {
        this.moneyForConnect = moneyForConnect;
    }

    /**
     * How much money you will give to User for join the game group at social net
     *
     * @return how much will get gamer for join the game group at social net
     */
    public double getMoneyForJoinInGameGroup() {
        return moneyForJoinGameGroup;
    }

    /**
     * Set how much money you will give to User for join the game group at social net
     *
     * @param moneyForJoinGameGroup how much will get gamer for join the game group at social net
     */
    public void setMoneyForJoinGameGroup(final double moneyForJoinGameGroup) {
        this.moneyForJoinGameGroup = moneyForJoinGameGroup;
    }

    /**
     * How much money you will give to User for invite to the game one social net friends
     *
     * @return how much will get gamer for invite to the game one social net friend
     */
    public double getMoneyForInviteFriend() {
        return moneyForInviteFriend;
    }

    /**
     * Set how much money you will give to User for invite to the game one social net friends
     *
     * @param moneyForInviteFriend how much will get gamer for invite to the game one social net
     *                             friend
     */
    public void setMoneyForInviteFriend(final double moneyForInviteFriend) {
        this.moneyForInviteFriend = moneyForInviteFriend;
    }

    /**
     * Get id of game comminuty (game group)
     *
     * @return id of game comminuty (game group)
     */
    public long getIdGameGroup() {
        return idGameGroup;
    }

    /**
     * Set id of game community (game group)
     *
     * @param idGameGroup id of game comminuty (game group)
     */
    public void setIdGameGroup(final long idGameGroup) {
        this.idGameGroup = idGameGroup;
    }

    /**
     * Get list of id other game groups
     *
     * @return list of other groups
     */
    public long[] getOtherGroups() {
        // Returns the internal array, so writing to it changes this object.
        return otherGroups;
    }

    /**
     * Set list of id other game groups
     *
     * @param otherGroups list of other groups
     */
    public void setOtherGroups(final long[] otherGroups) {
        // Stored without copying.
        this.otherGroups = otherGroups;
    }

    /**
     * Set how much money user will get for share on wall game at social net. The share would be
     * once at the game
     *
     * @param moneyForShareOnWall how much money user will get for share on wall game at social net
     */
    public void setMoneyForShareOnWall(final double moneyForShareOnWall) {
        this.moneyForShareOnWall = moneyForShareOnWall;
    }

    /**
     * Get how much money user will get for share on wall game at social net. The share would be once
     * at the game
     *
     * @return how much money user will get for share on wall game at social net
     */
    public double getMoneyForShareOnWall() {
        return moneyForShareOnWall;
    }

    /**
     * Set text message for share on wall
     *
     * @param messageShareOnWall message for share on wall
     */
    public void setMessageShareOnWall(final String messageShareOnWall) {
        this.messageShareOnWall = messageShareOnWall;
    }

    /**
     * Get text message for share on wall
     *
     * @return message for share on wall
     */
    public String getMessageShareOnWall() {
        return messageShareOnWall;
    }

    /**
     * Get link for uploading game photo
     *
     * @return link for uploading game photo
     */
    public String getShareLinkPhoto() {
        return shareLinkPhoto;
    }

    /**
     * Set link for uploading game photo
     *
     * @param shareLinkPhoto link for uploading game photo
     */
    public void setShareLinkPhoto(final String shareLinkPhoto) {
        this.shareLinkPhoto = shareLinkPhoto;
    }

    /**
     * Set game link for share
     *
     * @param shareLink game link
     */
    public void setShareLink(final String shareLink) {
        this.shareLink = shareLink;
    }

    /**
     * Get game link for share
     *
     * @return game link
     */
    public String getShareLink() {
        return shareLink;
    }

    /**
     * Set whether the background image should be cropped
     *
     * @param cropBackgroundImage whether the background image should be cropped
     */
    public void setCropBackgroundImage(final boolean cropBackgroundImage) {
        this.cropBackgroundImage = cropBackgroundImage;
    }

    /**
     * Get whether the background image should be cropped
     *
     * @return whether the background image should be cropped
     */
    public boolean getCropBackgroundImage() {
        return cropBackgroundImage;
    }

    /**
     * Set logIn info for user. After first setting need save it in the your game server and save it
     * local in the user device. All next calling should be with true value. The false value show
     * the first connect to social net, true show that user was connected to social net in past
     *
     * @param loggedInPast logIn info for user
     */
    public void setLoggedInPast(final boolean loggedInPast) {
        this.loggedInPast = loggedInPast;
    }

    /**
     * Get logIn info for user. After first setting need save it in the your game server and save it
     * local in the user device. All next calling should be with true value. The false value show
     * the first connect to social net, true show that user was connected to social net in past
     *
     * @return logIn info for user. After first setting need save it in the your game server and
     * save it local in the user device. All next calling should be with true value. The false value
     * show the first connect to social net, true show that user was connected to social net in past
     */
    public boolean isLoggedInPast() {
        return loggedInPast;
    }

    /**
     * Get joined groups info. After first setting need save it in the your game server and save it
     * local in the user device. All next calling should be with passing saved groupId's
     *
     * @return joined groups info. After first setting need save it in the your game server and save
     * it local in the user device. All next calling should be with passing saved groupId's
     */
    public Iterable<Long> getJoinedGroups() {
        return joinedGroups;
    }

    /**
     * Set joined groups info. After first setting need save it in the your game server and save it
     * local in the user device. All next calling should be with passing saved groupId's
     *
     * @param joinedGroups joined groups info. After first setting need save it in the your game
     *                     server and save it local in the user device. All next calling should be
     *                     with passing saved groupId's
     */
    public void setJoinedGroups(final Iterable<Long> joinedGroups) {
        // Stored by reference. Later changes to the collection before VkStatisticManager is built
        // are what it sees.
        this.joinedGroups = joinedGroups;
    }

    /**
     * Get  is wallpostRewarded info for user. After first setting need save it in the your game
     * server and save it local in the user device. All next calling should be with true/false value
     *
     * @return is wallpostRewarded info for user. After first setting need save it in the your game
     * server and save it local in the user device. All next calling should be with true/false value
     */
    public boolean isWallpostRewarded() {
        return wallpostRewarded;
    }

    /**
     * Set is wallpostRewarded info for user. After first setting need save it in the your game
     * server and save it local in the user device. All next calling should be with true/false value
     *
     * @param wallpostRewarded info for user. After first setting need save it in the your game
     *                         server and save it local in the user device. All next calling should
     *                         be with true/false value
     */
    public void setWallpostRewarded(final boolean wallpostRewarded) {
        this.wallpostRewarded = wallpostRewarded;
    }

    /**
     * Set what money you have in the game. You will get only one type of money. Available
     * variations: gold(s), crystal(s), star(s), drug(s). Other names leave the value unchanged.
     * The default value is GOLD.
     *
     * @param typeMoneyName what money you have in the game. You will get only one type of money
     */
    public void setTypeMoney(final String typeMoneyName) {
        // Explicit check so a null name fails with a clear message instead of inside
        // toLowerCase().
        if (typeMoneyName == null) {
            throw new NullPointerException("typeMoneyName must be not a Null");
        }
        // Matching ignores case, and singular and plural forms are accepted. None of these names
        // contains the letter I, so uppercase input lowercases the same in every default locale,
        // e.g. "GOLDS" gives GOLD. "credits" is not matched and leaves the current value.
        switch (typeMoneyName.toLowerCase()) {
            case "gold":
            case "golds":
                this.typeMoney = TypeMoney.GOLD;
                break;
            case "crystal":
            case "crystals":
                this.typeMoney = TypeMoney.CRYSTALS;
                break;
            case "star":
            case "stars":
                this.typeMoney = TypeMoney.STARS;
                break;
            case "drugs":
            case "drug":
                this.typeMoney = TypeMoney.DRUGS;
                break;
        }
    }

    /**
     * Set what money you have in the game. You will get only one type of money. The default value
     * is GOLD.
     *
     * @param typeMoney what money you have in the game. You will get only one type of money
     */
    public void setTypeMoney(final TypeMoney typeMoney) {
        if (typeMoney == null) {
            throw new NullPointerException("typeMoney must be not a Null");
        }
        this.typeMoney = typeMoney;
    }

    /**
     * Set an action which will be called when user clicks on his buttons of available social
     * networks.
     *
     * @param playerProfileAction action which will be called when user clicks on his buttons of
     *                            available social networks.
     */
    public void setPlayerProfileAction(final Action<String> playerProfileAction) {
        // May be null. It is copied by reference into every copy of this object.
        this.playerProfileAction = playerProfileAction;
    }

    /**
     * Get an action which will be called when user clicks on his buttons of available social
     * networks.
     *
     * @return action which will be called when user clicks on his buttons of available social
     * networks.
     */
    public Action<String> getPlayerProfileAction() {
        return playerProfileAction;
    }

    /**
     * What money you have in the game. You will get only one type of money. Available variations:
     * gold, crystals, stars, drugs, credits. The default value is the GOLD.
     *
     * @return what money you have in the game. You will get only one type of money.
     */
    public TypeMoney getTypeMoney() {
        return typeMoney;
    }

    /**
     * CREDITS can only be set through the enum overload of setTypeMoney.
     */
    public enum TypeMoney {
        GOLD, CRYSTALS, STARS, DRUGS, CREDITS
    }
}
