/*
 * Turns event names into in-app broadcasts by way of a job queue. sendIntent packs an event name
 * and optional extras into an Intent and enqueues it under JOB_ID. Later, onHandleWork
 * rebroadcasts it through LocalBroadcastManager with the event name as the action and the same
 * extras, so receivers pick events by action. The string constants are those event names. The
 * value of TYPE_OF_INTENT is the extra key that carries the name between the two steps.
 */
package com.torromex.rupee.controller.core;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.torromex.rupee.model.intentService.CustomJobIntentService;

public class IntentService extends CustomJobIntentService {

    /**
     * Key of the extra that carries the event name from sendIntent to onHandleWork; since all
     * extras are copied on, it is still present in the rebroadcast intent.
     */
    public static final String TYPE_OF_INTENT = "intent_type";
    /**
     * One fixed id is passed to enqueueWork for every event, so all events share a single job id.
     */
    static final int JOB_ID = 1000;
    public static final String UI_SECOND_TICK = "ui_second_tick";

    public static final String UI_COLLECTOR_TAPPED = "ui_collector_tapped";
    public static final String UI_OPEN_SHOP_BUILDINGS = "ui_open_shop_buildings";
    public static final String UI_OPEN_SHOP_POWER = "ui_open_shop_power";
    public static final String UI_OPEN_SHOP_STARS = "ui_open_shop_stars";
    public static final String UI_OPEN_PLAY_GAME_ACHIEVEMENTS = "ui_open_play_game_achievements";
    public static final String UI_OPEN_LEADERBOARD = "ui_open_leaderboard";

    public static final String UI_BONUS_ACTIVE_CHANGED = "ui_bonus_active_changed";
    public static final String UI_BONUS_COIN_APPEARED = "bonus_coin_appeared";
    public static final String UI_BONUS_X3_APPEARED = "bonus_x3_appeared";
    public static final String UI_BONUS_X7_APPEARED = "bonus_x7_appeared";
    public static final String UI_BONUS_BRIBE_APPEARED = "bonus_bribe_appeared";
    public static final String UI_NEWS_COUNT_CHANGED = "news_count_changed";
    public static final String BUILDING_DONE = "building_done";

    public static final String UI_COLLECTOR_READY_CHANGED = "collector_ready_changed";
    public static final String UI_SHOW_SACRIFICE = "show_sacrifice";
    public static final String UI_STATES_WILL_RESET = "states_will_reset";
    public static final String UI_STATES_RESTORED = "states_restored";
    public static final String UI_DEFAULTS_STATE_CHANGED = "defaults_state_changed";

    public static final String UI_STARS_UPDATED = "ui_stars_updated";
    /**
     * Has the same value as UI_SECOND_TICK, so a receiver subscribed under either name gets
     * broadcasts sent under both.
     */
    public static final String UI_EVERY_TICK = "ui_second_tick";
    public static final String UI_PEOPLE_TOTAL_UPDATED = "ui_people_total_updated";
    public static final String UI_PEOPLE_PER_SECOND_UPDATED = "ui_people_per_second_updated";
    public static final String UI_PEOPLE_PER_CLICK_UPDATED = "ui_people_per_click_updated";
    public static final String UI_HEAT_MULTIPLIER_UPDATED = "ui_heat_miltiplier_updated";
    public static final String UI_EXCHANGE_PRICE_UPDATED = "ui_exchange_price_updated";
    public static final String UI_FRIEND_TO_BEAT_UPDATED = "ui_friend_to_beat_updated";
    public static final String UI_AMULETS_UPDATED = "amulets_updated";

    public static final String UI_REMOVE_BANNERS_VIEW = "ui_remove_banners_view";

    public static final String UI_COIN_ANIMATED = "ui_coin_animated";
    public static final String UI_HELP_CHECK_QUEST_STATE = "ui_help_check_quest_state";
    public static final String PRICES_UPDATED = "prices_updated";

    public static final String UI_CLOSE_FRAGMENT_BRIBE = "ui_close_fragment_bribe";
    public static final String UI_SHOW_WHEEL = "ui_show_wheel";
    public static final String UI_CLOSE_FRAGMENT_TUTORIAL = "ui_close_fragment_tutorial";
    public static final String UI_SHOW_TOAST_AFTER_BRIBE = "ui_show_toast_after_bribe";

    public static final String UI_ROULETTE_FULLSCREEN_ON = "ui_roulette_fullscreen_on";
    public static final String UI_ROULETTE_FULLSCREEN_OFF = "ui_roulette_fullscreen_off";
    public static final String HELP_COLLECTOR_COLLECTED = "help_collector_collected";
    public static final String UI_ALERT_ADDED_TO_QUEUE = "alert_added_to_queue";
    public static final String UI_ALERT_HELP_ADDED_TO_QUEUE = "alert_help_added_to_queue";

    public static final String ACHIEVEMENTS_GOT = "get_achievements";
    public static final String UI_AVAILABLE_ARTIFACTS_CHANGED = "ui_available_artifacts_changed";
    /**
     * Convenience method for enqueuing work in to this service.
     */
    public static void sendIntent(String intentType, @Nullable Bundle parameters) {
        Context context = ClickerCoreApplication.getContext();
        Intent intent = new Intent(context, IntentService.class);
        // Parameters are copied before the event name is added, so a caller's own intent_type
        // entry is overwritten: a bundle holding intent_type=x sent as UI_STARS_UPDATED arrives
        // with intent_type=ui_stars_updated.
        if (parameters != null)
            intent.putExtras(parameters);
        intent.putExtra(TYPE_OF_INTENT, intentType);
        // Context comes from the application rather than a caller, so this can be called from
        // anywhere without passing a Context in.
        enqueueWork(context, IntentService.class, JOB_ID, intent);
    }

    @Override
    protected void onHandleWork(@Nullable Intent intent) {
        // Work with no intent, or with no event name in it, is dropped without any broadcast.
        if (intent == null)
            return;
        String typeOfIntent = intent.getStringExtra(TYPE_OF_INTENT);
        if (typeOfIntent == null)
            return;
        // The event name becomes the broadcast action, which is what receivers such as the one in
        // MainLoaderActivity switch on.
        Intent resultIntent = new Intent(typeOfIntent);
        resultIntent.putExtras(intent.getExtras());
        // LocalBroadcastManager delivers only to receivers registered inside this app's process.
        LocalBroadcastManager.getInstance(this).sendBroadcast(resultIntent);
    }
}
