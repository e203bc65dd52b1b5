/*
 * Records earned rewards and one-time reward flags in a private SharedPreferences file. The
 * constructor seeds that file from the game's saved state in the base input. Each reward method
 * checks its key, marks the key, then adds the configured amount to a pending bonus. returnBonus
 * reads the pending bonus and sets it back to zero. The pending bonus is stored as a string.
 */
package com.torromex.vksociallibrary.model;

import android.content.Context;
import android.content.SharedPreferences;

public class VkStatisticManager {
    private static final String LOG_TAG = VkSocialManager.class.getSimpleName();
    private static final String CURRENT_BONUS = "current_bonus";
    private static final String FILE_SHARE = "share_joined_id_groups";
    private static final String KEY_PREFIX_GROUP_ID = "group_id";
    private static final String KEY_PREFIX_FRIEND_ID = "friend_id_";
    private static final String KEY_LOG_IN = "log_in";
    private static final String SHARE_ON_WALL = "share_on_wall";

    private SharedPreferences sharedPref;
    private Context context;
    private VkBaseInput baseInput;

    public VkStatisticManager(Context context) {
        this.context = context;
        // The file name is the package name with the suffix appended directly, with no separator.
        sharedPref = this.context.getSharedPreferences(
                context.getPackageName() + FILE_SHARE, Context.MODE_PRIVATE);
        // This snapshot is a copy. setFriendInvited reads it, while the other reward methods read
        // the manager's current input. The constructor throws NullPointerException if no base
        // input has been set.
        baseInput = VkSocialManager.getInstance().getVkBaseInput();

        boolean altLogIn = baseInput.isLoggedInPast();
        SharedPreferences.Editor editorSharedJoinedGroups = sharedPref.edit();
        // Only sets the flag from the input and never clears it.
        if (altLogIn) editorSharedJoinedGroups.putBoolean(KEY_LOG_IN, true);

        Iterable<Long> groupIds = baseInput.getJoinedGroups();
        if (groupIds != null) {
            for (Long id : groupIds) {
                editorSharedJoinedGroups
                        .putLong(KEY_PREFIX_GROUP_ID + id, id);
            }
        }

        if (baseInput.isWallpostRewarded()) editorSharedJoinedGroups.putBoolean(SHARE_ON_WALL, true);

        // commit writes synchronously, so the seeded keys can be read as soon as the constructor
        // returns.
        editorSharedJoinedGroups.commit();
    }

    public void setFriendInvited(Long id) {
        // Each friend is rewarded only once; repeat calls for the same id do nothing.
        if (isFriendInvited(id)) return;

        increaseBonus(baseInput.getMoneyForInviteFriend());

        SharedPreferences.Editor editor = sharedPref.edit();
        // The key is "friend_id_" followed by the id, for example "friend_id_7". apply saves it
        // asynchronously.
        editor.putLong(String.format("%s%s", KEY_PREFIX_FRIEND_ID, id), id);
        editor.apply();
    }

    public void increaseBonus(double amount) {
        double temp = readBonus();
        // This is a read, add and write; for example, a stored "5.0" plus 2.5 is saved as "7.5".
        writeBonus(temp + amount);
    }

    public double returnBonus() {
        double temp = readBonus();
        writeBonus(0);
        return temp;
    }

    public boolean isJoinedGroup(Long id) {
        long idCheck = sharedPref.getLong(KEY_PREFIX_GROUP_ID + id, 0);
        // The default is 0, so an id of 0 always reads as joined. A null id throws when it is
        // unboxed for the comparison.
        return idCheck == id;
    }

    public boolean isFriendInvited(Long id) {
        long idCheck = sharedPref.getLong(String.format("%s%s", KEY_PREFIX_FRIEND_ID, id), 0);
        return idCheck == id;
    }

    public void setBonusJoinInGroup(Long idCommunity) {
        if (!isJoinedGroup(idCommunity)) {
            SharedPreferences.Editor editor = sharedPref.edit();
            // The group is marked before the bonus is added, so a repeat call sees the mark and
            // adds nothing.
            editor.putLong(KEY_PREFIX_GROUP_ID + idCommunity, idCommunity);
            editor.commit();
            increaseBonus(
                    VkSocialManager.getInstance().getVkBaseInput().getMoneyForJoinInGameGroup());
        }
    }

    public boolean isLogInInPast() {
        return sharedPref.getBoolean(KEY_LOG_IN, false);
    }

    public void setBonusLogIn() {
        if (!isLogInInPast()) {
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putBoolean(KEY_LOG_IN, true);
            editor.commit();
            increaseBonus(VkSocialManager.getInstance().getVkBaseInput().getMoneyForConnect());
        }
    }

    public boolean isSharedOnWall() {
        return sharedPref.getBoolean(SHARE_ON_WALL, false);
    }

    public void setBonusForShareOnWall() {
        if (!isSharedOnWall()) {
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putBoolean(SHARE_ON_WALL, true);
            editor.commit();
            increaseBonus(VkSocialManager.getInstance().getVkBaseInput().getMoneyForShareOnWall());
        }
    }

    private void writeBonus(double value) {
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString(CURRENT_BONUS, Double.toString(value));
        editor.commit();
    }

    private double readBonus() {
        // A missing key reads as "0", so the bonus starts at zero.
        return Double.parseDouble(sharedPref.getString(CURRENT_BONUS, "0"));
    }

}
