/*
 * A tab bar of five buttons (tournament, achievements, collections, statistics, other games) that
 * plays a tap sound and forwards each tap to a listener. The sound is loaded in the constructor
 * and played on every click. The tournament button has a badge counting up to two rewards waiting
 * in the meta state. The badge is refreshed after inflation and again on each click before the
 * listener runs, so it shows state as of the last tap rather than live changes. setTabSelection
 * disables the current tab's button and enables the rest.
 */
package com.torromex.rupee.controller.viewControllers;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torromex.rupee.R;
import com.torromex.rupee.model.Manager;
import com.torromex.rupee.model.game.MetaState;
import com.torromex.sound.SoundPlayer;

public class StatsTabbarViewController extends LinearLayout {

    // ==========================================================================
    // PROPERTIES
    // ==========================================================================
    public TabbarViewControllerListener getListener() {
        return mListener;
    }
    public void setListener(TabbarViewControllerListener listener) {
        // The listener may stay null; each click handler then does nothing after the sound and
        // badge refresh.
        this.mListener = listener;
    }
    // ==========================================================================


    // ==========================================================================
    // CONSTANTS
    // ==========================================================================
    public static final int ENUM_SELECTION_TOURNAMENT      = 0;
    /**
     * Indices for setTabSelection; an unknown value leaves every button enabled.
     */
    public static final int ENUM_SELECTION_ACHIEVEMENTS    = 1;
    public static final int ENUM_SELECTION_COLLECTIONS     = 2;
    public static final int ENUM_SELECTION_STATISTICS      = 3;
    public static final int ENUM_SELECTION_OTHER_GAMES     = 4;
    // ==========================================================================


    // ==========================================================================
    // ELEMENTS
    // ==========================================================================
    private View mTournamentButton;
    private View mAchievementsButton;
    private View mCollectionsButton;
    private View mStatisticsButton;
    private View mOtherGamesButton;
    private TabbarViewControllerListener mListener;

    private TextView mTournamentShieldTextView;
    // ==========================================================================


    // ==========================================================================
    // LISTENER INTERFACE
    // ==========================================================================
    public interface TabbarViewControllerListener {
        void onTournamentSelected(StatsTabbarViewController sender);
        void onAchievementSelected(StatsTabbarViewController sender);
        void onCollectionsSelected(StatsTabbarViewController sender);
        void onStatisticsSelected(StatsTabbarViewController sender);
        void onOtherGamesSelected(StatsTabbarViewController sender);
    }
    // ==========================================================================


    public StatsTabbarViewController(Context context) {
        this(context, null);
    }

    public StatsTabbarViewController(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StatsTabbarViewController(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Layout-editor previews return here before touching the sound player.
        if (isInEditMode()) {
            return;
        }
        // Loads the tap effect at construction so the click listener can play it right away.
        SoundPlayer.getPlayer().loadSounds(R.raw.effect_tap);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        mTournamentButton = findViewById(R.id.layout_tabbar_tournament);
        mTournamentButton.setOnClickListener(mButtonsClickListener);

        mAchievementsButton = findViewById(R.id.layout_tabbar_achievements);
        mAchievementsButton.setOnClickListener(mButtonsClickListener);

        mCollectionsButton = findViewById(R.id.layout_tabbar_collections);
        mCollectionsButton.setOnClickListener(mButtonsClickListener);

        mStatisticsButton = findViewById(R.id.layout_tabbar_statistics);
        mStatisticsButton.setOnClickListener(mButtonsClickListener);

        mOtherGamesButton = findViewById(R.id.layout_tabbar_other_games);
        mOtherGamesButton.setOnClickListener(mButtonsClickListener);

        // The tournament badge is the view with the news text id in this layout.
        mTournamentShieldTextView = (TextView) findViewById(R.id.layout_tabbar_news_text);
        // Skipped in edit mode because the badge reads meta state through Manager.
        if (!isInEditMode()) {
            updateTournamentShield();
        }
    }

    private void updateTournamentShield() {
        MetaState metaState = Manager.getMetaState();

        // The gold reward counts as one item only when it can be taken, the last recalc gold value
        // is nonzero, and the player's league number is below the gold minimum league from game
        // defaults; with a minimum of 5, league 2 counts and league 5 does not.
        int countNews = metaState.isCanTakeGoldReward()
                && metaState.getLastLeagueRecalcGoldRewardGet() != 0
                && metaState.getPlayerLeague() < Manager.getGameDefaults().getGoldRewardMinimumLeague() ? 1 : 0;
        // A takeable crystal reward with a positive amount adds a second item, so the badge reads
        // 0, 1 or 2.
        if (metaState.isCanTakeCrystalReward() && metaState.getLeagueCrystalsReward() > 0) {++countNews;}

        if (countNews == 0) {
            mTournamentShieldTextView.setVisibility(INVISIBLE);
        } else {
            mTournamentShieldTextView.setVisibility(VISIBLE);
        }
        // The count is written even when the badge is hidden at zero.
        mTournamentShieldTextView.setText(Integer.toString(countNews));
    }

    // ==========================================================================
    // BUTTONS HANDLERS
    // ==========================================================================
    private View.OnClickListener mButtonsClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            // The sound and badge refresh run before dispatch for any click, including one that
            // matches no button.
            SoundPlayer.getPlayer().playSound(R.raw.effect_tap);

            if (!isInEditMode()) {
                updateTournamentShield();
            }

            // Each branch reaches the callback for the tapped button's section; the tournament
            // button, for example, reaches onTournamentSelected through onPowerupsClick.
            if (view == mTournamentButton) {
                onPowerupsClick();
            } else if (view == mAchievementsButton) {
                onBankClick();
            } else if (view == mCollectionsButton) {
                onShopClick();
            } else if (view == mStatisticsButton) {
                onChatClick();
            } else if (view == mOtherGamesButton) {
                onOtherGamesClick();
            }
        }
    };

    private void onPowerupsClick() {
        if (mListener != null) {
            mListener.onTournamentSelected(this);
        }
    }

    private void onBankClick() {
        if (mListener != null) {
            mListener.onAchievementSelected(this);
        }
    }

    private void onShopClick() {
        if (mListener != null) {
            mListener.onCollectionsSelected(this);
        }
    }

    private void onChatClick() {
        if (mListener != null) {
            mListener.onStatisticsSelected(this);
        }
    }

    private void onOtherGamesClick() {
        if (mListener != null) {
            mListener.onOtherGamesSelected(this);
        }
    }
    // ==========================================================================


    // ==========================================================================
    // PUBLIC API
    // ==========================================================================
     public void setTabSelection(int selection) {
         // Disables only the button for the given index, so the active tab cannot be tapped again
         // while the other four stay enabled.
         mTournamentButton.setEnabled(selection != ENUM_SELECTION_TOURNAMENT);
         mAchievementsButton.setEnabled(selection != ENUM_SELECTION_ACHIEVEMENTS);
         mCollectionsButton.setEnabled(selection != ENUM_SELECTION_COLLECTIONS);
         mStatisticsButton.setEnabled(selection != ENUM_SELECTION_STATISTICS);
         mOtherGamesButton.setEnabled(selection != ENUM_SELECTION_OTHER_GAMES);
     }
    // ==========================================================================
}
