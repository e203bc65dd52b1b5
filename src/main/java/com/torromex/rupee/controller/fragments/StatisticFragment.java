/*
 * Shows the player's game statistics and a few account actions on one screen. onCreateView only
 * inflates the layout; onStart looks up the stat views and buttons and fills every value from
 * Manager's game and general state through updateAll. While the fragment is resumed, a broadcast
 * receiver refreshes only the row tied to each incoming action, so a second tick or a people
 * change redraws just that row. One shared click listener routes the sound toggle, mail, social
 * share, achievements and leaderboard buttons to private handlers, and the last two only send
 * intents for another component to act on.
 */
package com.torromex.rupee.controller.fragments;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.torromex.rupee.Common;
import com.torromex.rupee.R;
import com.torromex.rupee.controller.NotificatorViewController;
import com.torromex.rupee.controller.core.SocialActivity;
import com.torromex.rupee.helpers.TreeHelperDbj;
import com.torromex.rupee.model.Manager;
import com.torromex.rupee.model.game.entities.achievement.Achievement;
import com.torromex.rupee.model.game.entities.city.Building;
import com.torromex.rupee.model.socialCore.Callback;
import com.torromex.rupee.view.PriceStatisticView;
import com.torromex.rupee.view.SoundToggleButton;
import com.torromex.rupee.view.TextStatisticView;
import com.torromex.sound.SoundPlayer;

public class StatisticFragment extends BaseFragment {
    private TextView userIdTextView;
    private PriceStatisticView statBasePPS;
    private PriceStatisticView statTotalPPS;
    private PriceStatisticView statPeople;
    private PriceStatisticView statClicks;
    private TextStatisticView statTime;
    private TextStatisticView statAchievements;
    private TextStatisticView statBuildings;
    private TextStatisticView statArtifacts;
    private View achievementButton;
    private View leaderboardButton;
    private View writeMailButton;
    private View vkButton;
    private SoundToggleButton soundToggleButton;

    /**
     * Buttons are told apart by identity against the fields set in onStart. A view that matches
     * none of them falls through and does nothing.
     */
    private View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == soundToggleButton) {
                switchSound();
            } else if (v == writeMailButton) {
                writeMail();
            } else if (v == vkButton) {
                shareVk();
            } else if (v == achievementButton) {
                onPlayGameAchievementClick();
            } else if (v == leaderboardButton) {
                onLeaderBoardClick();
            }
        }
    };

    /**
     * Maps each subscribed action to its update method. A per-second change redraws both the base
     * and the total rate rows, and any action without a case is ignored.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A null intent is dropped before its action is read.
            if (intent == null) return;
            String action = intent.getAction();

            switch (action) {
                case "ui_people_per_second_updated" : {
                    updateBasePPS();
                    updateTotalPPS();
                    break;
                }
                case "ui_people_total_updated" : {
                    updatePeople();
                    break;
                }
                case "ui_second_tick" : {
                    updateTime();
                    break;
                }
                case "get_achievements" : {
                    updateAchievements();
                    break;
                }
                case "building_done" : {
                    updateBuildings();
                    break;
                }
                case "ui_available_artifacts_changed" : {
                    updateArtifacts();
                    break;
                }
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Child views are not bound here. onStart finds them through getView(), which returns this
        // inflated view once onCreateView has returned it.
        View view = inflater.inflate(R.layout.fragment_statistic, container, false);

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Preloads the tap effect that switchSound and shareVk play.
        SoundPlayer.getPlayer().loadSounds(
                R.raw.effect_tap
        );
    }

    @Override
    public void onStart() {
        super.onStart();

        // The lookups run in onStart, before updateAll and before onResume subscribes the
        // receiver. Every field the update methods touch is therefore set before anything calls
        // them.
        soundToggleButton = (SoundToggleButton) getView().findViewById(R.id.fragment_statistic_sound_toggle);
        soundToggleButton.setOnClickListener(buttonClickListener);

        writeMailButton = getView().findViewById(R.id.fragment_statistic_write_mail_button);
        writeMailButton.setOnClickListener(buttonClickListener);

        vkButton = getView().findViewById(R.id.fragment_statistic_vk_button);
        vkButton.setOnClickListener(buttonClickListener);

        achievementButton = getView().findViewById(R.id.fragment_statistic_achievement_button);
        achievementButton.setOnClickListener(buttonClickListener);

        leaderboardButton = getView().findViewById(R.id.fragment_statistic_leaderboard_button);
        leaderboardButton.setOnClickListener(buttonClickListener);

        statBasePPS = (PriceStatisticView) getView().findViewById(R.id.fragment_statistic_base_pps);
        statBasePPS.getDescriptionText().setText(R.string.statistics_base_pps);

        statTotalPPS = (PriceStatisticView) getView().findViewById(R.id.fragment_statistic_total_pps);
        statTotalPPS.getDescriptionText().setText(R.string.statistics_total_pps);

        statPeople = (PriceStatisticView) getView().findViewById(R.id.fragment_statistic_people);
        statPeople.getDescriptionText().setText(R.string.statistics_people);

        statClicks = (PriceStatisticView) getView().findViewById(R.id.fragment_statistic_clicks);
        statClicks.getDescriptionText().setText(R.string.statistics_clicks);

        statTime = (TextStatisticView) getView().findViewById(R.id.fragment_statistic_time);
        statTime.getDescriptionText().setText(R.string.statistics_time);

        statAchievements = (TextStatisticView) getView().findViewById(R.id.fragment_statistic_achievements);
        statAchievements.getDescriptionText().setText(R.string.statistics_achievements);

        statBuildings = (TextStatisticView) getView().findViewById(R.id.fragment_statistic_buildings);
        statBuildings.getDescriptionText().setText(R.string.statistics_buildings);

        statArtifacts = (TextStatisticView) getView().findViewById(R.id.fragment_statistic_artifacts);
        statArtifacts.getDescriptionText().setText(R.string.statistics_artifacts);

        userIdTextView = (TextView) getView().findViewById(R.id.fragment_statistic_user_id_text);

        // First full fill. After this, only the broadcasts keep individual rows current.
        updateAll();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each subscription matches a case in the receiver. All of them pair with the unregister
        // in onPause, so rows refresh only while the fragment is resumed.
        Common.subscribeToIntent("ui_people_per_second_updated", broadcastReceiver);
        Common.subscribeToIntent("ui_people_total_updated", broadcastReceiver);
        Common.subscribeToIntent("ui_second_tick", broadcastReceiver);
        Common.subscribeToIntent("get_achievements", broadcastReceiver);
        Common.subscribeToIntent("building_done", broadcastReceiver);
        Common.subscribeToIntent("ui_available_artifacts_changed", broadcastReceiver);
    }

    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(broadcastReceiver);
    }

    /**
     * Refreshes every row at once, including the clicks count and the sound toggle, which no
     * broadcast case updates.
     */
    private void updateAll() {
        updateBasePPS();
        updateTotalPPS();
        updatePeople();
        updateClicks();
        updateTime();
        updateAchievements();
        updateBuildings();
        updateArtifacts();
        updateSound();

        // Shows the player id after a '#', so an id of 1234 reads "#1234".
        userIdTextView.setText(String.format("#%s", Manager.getGeneralState().getPlayerId()));
    }

    private void updateBasePPS() {
        // Common.parsePeople turns the raw base rate into a PeopleStructure, which the price view
        // then renders. The next three methods do the same for the total rate, overall people and
        // overall taps.
        Common.PeopleStructure structure = Common.parsePeople(Manager.getGameState().getBasePPS(), false);
        statBasePPS.getInfoPrice().setPeopleStructure(structure);
    }

    private void updateTotalPPS() {
        Common.PeopleStructure structure = Common.parsePeople(Manager.getGameState().getPeoplePerSecond(), false);
        statTotalPPS.getInfoPrice().setPeopleStructure(structure);
    }

    private void updatePeople() {
        Common.PeopleStructure structure = Common.parsePeople(Manager.getGameState().getOverallPeople(), false);
        statPeople.getInfoPrice().setPeopleStructure(structure);
    }

    private void updateClicks() {
        Common.PeopleStructure structure = Common.parsePeople(Manager.getGameState().getOverallTaps(), false);
        statClicks.getInfoPrice().setPeopleStructure(structure);
    }

    private void updateTime() {
        statTime.getInfoText().setText(getFormattedGameTime());
    }

    /**
     * Counts achievement levels rather than achievements, and skips hidden ones. A level is
     * zero-based, so each visible achievement adds level + 1: two visible achievements at levels 0
     * and 2 give 1 + 3 = 4.
     */
    private void updateAchievements() {
        int achievements = 0;
        for (Achievement achievement : Manager.getGameState().getCompletedAchievements().values()) {
            if (!achievement.isHidden()) {
                achievements += achievement.getLevel() + 1;
            }
        }

        statAchievements.getInfoText().setText(Integer.toString(achievements));
    }

    /**
     * Sums the levels of all buildings, so buildings at levels 3, 2 and 0 give 5. A level-0
     * building adds nothing.
     */
    private void updateBuildings() {
        int buildings = 0;

        for (Building building : Manager.getGameState().getBuildings()) {
            buildings += building.getLevel();
        }

        statBuildings.getInfoText().setText(Integer.toString(buildings));
    }

    private void updateArtifacts() {
        // Shows how many entries the bought-artifacts collection holds.
        int artifacts = Manager.getGameState().getBoughtArtifacts().size();

        statArtifacts.getInfoText().setText(Integer.toString(artifacts));
    }

    /**
     * Picks the largest whole unit that fits and truncates the value. For example, 7,200,000 ms
     * online is 7200 s, which is at least 3600 and under 86400, so it shows 2 with the hours
     * plural. With no host activity, resources cannot be read, so it returns an empty string.
     */
    private String getFormattedGameTime() {
        if (getActivity() == null) return "";

        // Online time is held in milliseconds, and integer division drops the remainder, so 59,999
        // ms shows as 59 seconds.
        long sec = Manager.getGameState().getTimeOnline() / 1000L;

        if (sec < 60) {
            return String.format("%d %s", sec,
                    getActivity().getResources().getQuantityString(R.plurals.counted_seconds, (int) sec));
        } else if (sec < 3600) {
            long min = sec / 60;
            return String.format("%d %s", min,
                    getActivity().getResources().getQuantityString(R.plurals.counted_minutes, (int) min));
        } else if (sec < 86400) {
            long hrs = sec / 3600;
            return String.format("%d %s", hrs,
                    getActivity().getResources().getQuantityString(R.plurals.counted_hours, (int) hrs));
        } else {
            long days = sec / 86400;
            return String.format("%d %s", days,
                    getActivity().getResources().getQuantityString(R.plurals.counted_days, (int) days, days));
        }
    }

    /**
     * Flips the player's global sound setting and plays the tap. It then re-reads the setting so
     * the toggle's checked state matches it.
     */
    private void switchSound() {
        SoundPlayer.getPlayer().switchSound();
        SoundPlayer.getPlayer().playSound(R.raw.effect_tap);
        updateSound();
    }

    private void updateSound() {
        soundToggleButton.setChecked(SoundPlayer.getPlayer().isSoundEnabled());
    }

    private void writeMail() {
        // Builds a send intent whose recipient and subject come from string resources, with the
        // player id placed into the subject.
        Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        emailIntent.setData(Uri.parse("mailto:"));
        emailIntent.setType("plain/text");
        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL,
                new String[] { getActivity().getString(R.string.statistics_to_developers_email) });
        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
                getActivity().getString(R.string.statistics_to_developers_subject, Manager.getGeneralState().getPlayerId()));
        // The body carries diagnostic values formatted into a resource template: the app revision,
        // the API level (for example "API30"), the device model, the screen info, the player id
        // and the result of TreeHelperDbj.isJellyBrean().
        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT,
                getActivity().getString(R.string.ratemyapp_review_body,
                        Manager.getGameDefaults().getAppRevision(),
                        String.format("API%d", Build.VERSION.SDK_INT),
                        Build.MODEL, getScreenInfo(), Manager.getGeneralState().getPlayerId(),
                        Boolean.toString(TreeHelperDbj.isJellyBrean())));

        // The chooser lets the user pick a handler. If no activity can take the intent, an error
        // notification is shown instead of letting the exception escape.
        try {
            getActivity().startActivity(Intent.createChooser(emailIntent, "Send mail..."));
        } catch (ActivityNotFoundException ex) {
            NotificatorViewController.getInstance().showNotification(
                    getActivity().getString(R.string.common_error_wrong), true);
        }
    }

    /**
     * Formats the default display's size and density, for example "1080x1920 dpi480".
     */
    private String getScreenInfo() {
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return String.format("%dx%d dpi%d", size.x, size.y,
                getActivity().getResources().getDisplayMetrics().densityDpi);
    }

    private void shareVk() {
        // The tap plays before the checks, so it sounds even when the host is not a SocialActivity
        // and nothing is posted.
        SoundPlayer.getPlayer().playSound(R.raw.effect_tap);
        if (getActivity() == null) return;
        if (!(getActivity() instanceof SocialActivity)) return;
        // The activity is held in a final local so the callbacks use it directly. getActivity()
        // may be null by the time the post completes.
        final SocialActivity activity = (SocialActivity)getActivity();

        activity.postToVk(null, null, true, new Callback() {
            @Override
            public void onSuccess() {
                NotificatorViewController.getInstance().showNotification(
                        activity.getString(R.string.microalert_share_success));
            }

            @Override
            public void onFail(Exception e) {
                NotificatorViewController.getInstance().showNotification(
                        activity.getString(R.string.microalert_share_failed), true);
            }
        });
    }

    /**
     * Only broadcasts a request. Whatever listens for this action opens the achievements screen,
     * and onLeaderBoardClick below does the same for the leaderboard.
     */
    private void onPlayGameAchievementClick() {
        Common.sendIntent("ui_open_play_game_achievements");
    }

    private void onLeaderBoardClick() {
        Common.sendIntent("ui_open_leaderboard");
    }
}
