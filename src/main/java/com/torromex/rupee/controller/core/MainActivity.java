/*
 * Hosts the main game screen. It binds the city views, tabbars and overlay containers from the
 * layout, then opens and closes the shop, stats, sacrifice, exchange, bribe and tutorial fragments
 * in their containers as tabbar taps, button clicks and broadcast intents arrive. Each overlay
 * keeps a field holding its current fragment, plus a listener whose view-destroyed callback clears
 * that field, hides the container and restores the menu and close buttons; these fields therefore
 * double as "is open" flags that other methods read. A broadcast receiver, subscribed in onCreate
 * and dropped in onDestroy, drives bonus flights, per-second UI refreshes and the Play Games and
 * VK screens. Every lifecycle method returns early when isApplicationWorkNormally() fails, just as
 * onCreate does before it binds any view.
 */
package com.torromex.rupee.controller.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;

import com.torromex.rupee.Common;
import com.torromex.rupee.R;
import com.torromex.rupee.controller.AnimationController;
import com.torromex.rupee.controller.NotificatorViewController;
import com.torromex.rupee.controller.ShowAlertController;
import com.torromex.rupee.controller.fragments.AchievementsFragment;
import com.torromex.rupee.controller.fragments.BaseFragment;
import com.torromex.rupee.controller.fragments.BaseShopFragment;
import com.torromex.rupee.controller.fragments.BribeFragment;
import com.torromex.rupee.controller.fragments.ExchangeFragment;
import com.torromex.rupee.controller.fragments.OtherGamesFragment;
import com.torromex.rupee.controller.fragments.SacrificeCitiesFragment;
import com.torromex.rupee.controller.fragments.SacrificeFragment;
import com.torromex.rupee.controller.fragments.SacrificeTopFragment;
import com.torromex.rupee.controller.fragments.ShopArtifactsFragment;
import com.torromex.rupee.controller.fragments.ShopBankFragment;
import com.torromex.rupee.controller.fragments.ShopBuildingFragment;
import com.torromex.rupee.controller.fragments.ShopMarketFragment;
import com.torromex.rupee.controller.fragments.ShopRouletteFragment;
import com.torromex.rupee.controller.fragments.StatisticFragment;
import com.torromex.rupee.controller.fragments.TournamentStatsFragment;
import com.torromex.rupee.controller.fragments.TutorialFragment;
import com.torromex.rupee.controller.viewControllers.CityInfoViewController;
import com.torromex.rupee.controller.viewControllers.CityViewController;
import com.torromex.rupee.controller.viewControllers.ShopTabbarViewController;
import com.torromex.rupee.controller.viewControllers.StatsTabbarViewController;
import com.torromex.rupee.controller.viewControllers.TapButtonViewController;
import com.torromex.rupee.helpers.SqbaHelper;
import com.torromex.rupee.model.Block;
import com.torromex.rupee.model.CancelableBlock;
import com.torromex.rupee.model.Manager;
import com.torromex.rupee.model.People;
import com.torromex.rupee.model.game.entities.city.Building;
import com.torromex.rupee.model.social.Friend;
import com.torromex.rupee.view.NabiullinaFly;
import com.torromex.rupee.view.RateDialog;
import com.torromex.rupee.view.animation.ViewMarginAnimation;
import com.torromex.sound.SoundPlayer;
import com.torromex.vksociallibrary.common.Action;
import com.torromex.vksociallibrary.model.VkBaseAnswer;
import com.torromex.vksociallibrary.model.VkBaseInput;
import com.torromex.vksociallibrary.model.VkSocialManager;
import com.google.android.gms.games.Games;
import com.google.example.games.basegameutils.GameHelper;

import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Random;
import java.util.TimeZone;

/**
 * The fields below are set in onCreate, and most lifecycle and handler code assumes they are
 * non-null. That holds only when onCreate passed the isApplicationWorkNormally check.
 */
public class MainActivity extends SocialActivity
{
    //region Properties (View)

    private ViewGroup rootViewContainer;

    /**
     * Receives onResume, onPause and onDestroy forwarded from this activity, and is told of
     * finished buildings by the building_done broadcast.
     */
    private CityViewController cityViewController;
    /**
     * Owns the menu button. Every open method hides it, and the destroy callbacks show it again
     * once none of the overlays they check is still open.
     */
    private CityInfoViewController cityInfoViewController;
    private TapButtonViewController tapButtonController;

    /**
     * Current shop fragment, or null when the shop is closed. It is set by setShopFragment and
     * replaceShopFragment and cleared only by shopFragmentListener when the current fragment's
     * view is destroyed. isBonusCanShow treats non-null as "shop open".
     */
    private BaseShopFragment shopFragment;
    /**
     * Tabbar on the landing screen; a tab tap here opens the shop through setShopFragment.
     */
    private ShopTabbarViewController mainTabbarController;
    /**
     * Tabbar inside the shop container; a tab tap here swaps the shop page through
     * replaceShopFragment, and every shop tab handler updates its selection.
     */
    private ShopTabbarViewController shopTabbarController;
    /**
     * VISIBLE means the shop is open. The other overlays read this to decide whether to hide
     * closeShopButton and later show it again.
     */
    private View shopContainer;
    private View closeShopButton;

    /**
     * Current stats fragment, or null when stats are closed; it plays the same role for the stats
     * container as shopFragment does for the shop.
     */
    private BaseFragment statsFragment;
    private StatsTabbarViewController statsTabbarController;
    private View statsContainer;
    private View closeStatButton;

    /**
     * Current sacrifice-area page (the sacrifice, top or sacrificed-cities fragment), or null when
     * the area is closed. openSacrificeFragment refuses to open while it is non-null.
     */
    private BaseFragment sacrificeFragment;
    private View sacrificeContainer;
    private View closeSacrificeButton;

    private BaseFragment bordelloFragment;
    private View bordelloContainer;
    private View closeBordelloButton;

    private BaseFragment wheelFragment;
    private View wheelContainer;
    private View closeWheelButton;

    /**
     * Non-null while the exchange overlay is open; openExchangeFragment returns early in that
     * case, so only one is added at a time.
     */
    private BaseFragment exchangeFragment;
    private View exchangeContainer;
    private View closeExchangeButton;
    /**
     * Opens the exchange overlay, while exchangePrice beside it shows the buy course.
     */
    private View exchangeButton;
    private TextView exchangePrice;
    private View helpButton;

    /**
     * The bribe fragment is added without a back stack entry, so it is closed by the
     * ui_close_fragment_bribe broadcast rather than by popping.
     */
    private BaseFragment bribeFragment;
    private View bribeContainer;

    private BaseFragment tutorialFragment;
    /**
     * Name of the back stack entry the tutorial is added under; closeTutorialFragment pops up to
     * and including it.
     */
    private static final String TUTORIAL_BACK_STACK = "tutorial";
    private View tutorialContainer;

    /**
     * Offer layout for the x2 bonus. checkX2Bonus switches it, nabiullinaSpeed and nabiullinaFly
     * between three states.
     */
    private View nabiullinaLayout;
    /**
     * Tagged BONUS_TAG_X2 so that bonusClickListener routes its tap to the rewarded ad.
     */
    private View nabiullinaSpeed;
    private TextView nabiullinaRequest;
    /**
     * Shown while the x2 bonus is active; updateX2Text refreshes its countdown on each second
     * tick.
     */
    private NabiullinaFly nabiullinaFly;

    /**
     * Its height bounds the vertical range of the flying bonus through bottomPosition in
     * runBonusAnimationOnView.
     */
    private View flyingImageViewContainer;
    /**
     * A single view shared by every flying bonus type. Its BonusTag records which bonus is in
     * flight, and BONUS_TAG_NONE means it is idle, so only one bonus flies at a time.
     */
    private ImageView flyingView;

    /**
     * Removed from rootViewContainer when ui_remove_banners_view arrives.
     */
    private View bannersView;

    /**
     * Play Games helper created in onCreate and published through ClickerCoreApplication; onStart
     * and onStop are forwarded to it.
     */
    private GameHelper gameHelper;
    //endregion


    //region Properties (Handling)
    private SimpleDateFormat format;

    /**
     * Receives onResumeActivity and onPauseActivity, paired with this activity's resume and pause.
     */
    private ShowAlertController showAlertController;

    /**
     * True from onPause until the next onResume; isBonusCanShow refuses new bonuses while it is
     * set.
     */
    private boolean isPaused;
    /**
     * Set while the roulette runs full screen. It blocks back presses and keeps the shop close
     * button hidden when a shop page resumes.
     */
    private boolean isRouletteOnFullScreen;

    //endregion

    //region Interactors
    private AnimationController animationController;

    //endregion

    //region Constants
    private static final String LOG_TAG = MainActivity.class.getSimpleName();
    /**
     * These are the request codes passed to startActivityForResult; onActivityResult matches
     * REQUEST_LEADERBOARD and REQUEST_VK_PLATFORM.
     */
    private static final int REQUEST_LEADERBOARD = 1;
    /**
     * Used to launch the achievements screen. onActivityResult has no branch for it, so its result
     * goes on to the GameHelper like any other unmatched code.
     */
    private static final int REQUEST_ACHIEVEMENTS = 2;
    private static final int REQUEST_VK_PLATFORM = 3;

    //endregion

    //region Android methods
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Returning before setContentView leaves every view field null, so the other lifecycle
        // methods repeat this check to avoid touching them.
        if(!isApplicationWorkNormally())
        {
            return;
        }

        setContentView(R.layout.activity_main);

        // The tap, shop, x7 and coin effects are loaded here, before any click handler can play
        // them.
        SoundPlayer.getPlayer().loadSounds(R.raw.effect_tap,
                R.raw.effect_moneyshop, R.raw.effect_x7, R.raw.effect_money);

        SoundPlayer.getPlayer().loadSounds(R.raw.effect_coin_tap_1, R.raw.effect_coin_tap_2,
                R.raw.effect_coin_tap_3);

        // Registers this activity with Manager before the city views read Manager.getGameState();
        // onDestroy undoes this with onDestroyMainActivity.
        Manager.onCreateMainActivity(this);


        rootViewContainer = findViewById(R.id.activity_root_view);

        tapButtonController = findViewById(R.id.activity_main_tap_button);

        cityViewController = findViewById(R.id.layout_city_controller);
        // Both city views receive the local city taken from the game state.
        cityViewController.setCity(Manager.getGameState().getLocalCity());

        cityInfoViewController = findViewById(R.id.city_info_panel);
        cityInfoViewController.setListener(mCityInfoListener);
        cityInfoViewController.setCity(Manager.getGameState().getLocalCity());

        mainTabbarController = findViewById(R.id.landing_tabbar);
        // Marks this tabbar as the landing one. The shared listener compares controller identity
        // to choose between setting and replacing the shop page.
        mainTabbarController.setOnMainScreen(true);
        mainTabbarController.setListener(mShopTabbarListener);

        shopTabbarController = findViewById(R.id.shop_tabbar);
        shopTabbarController.setListener(mShopTabbarListener);

        statsTabbarController = findViewById(R.id.stats_tabbar);
        statsTabbarController.setListener(mStatsTabbarListener);

        // Each overlay has its own container. It is shown when the overlay's fragment is added and
        // hidden by that overlay's destroy callback.
        shopContainer = findViewById(R.id.activity_main_shop_container);
        statsContainer = findViewById(R.id.activity_main_stats_container);
        sacrificeContainer = findViewById(R.id.activity_main_sacrifice_fragment_container);
        bordelloContainer = findViewById(R.id.activity_main_bordello_fragment_container);
        wheelContainer = findViewById(R.id.activity_main_wheel_container);
        exchangeContainer = findViewById(R.id.activity_main_exchange_container);
        bribeContainer = findViewById(R.id.activity_main_bribe_container);
        tutorialContainer = findViewById(R.id.activity_main_tutorial_container);

        closeShopButton = findViewById(R.id.activity_main_shop_close_button);
        // All close buttons, plus the exchange and help buttons, share buttonClickListener, which
        // tells them apart by identity.
        closeShopButton.setOnClickListener(buttonClickListener);

        closeStatButton = findViewById(R.id.activity_main_stats_close_button);
        closeStatButton.setOnClickListener(buttonClickListener);
        closeSacrificeButton = findViewById(R.id.activity_main_sacrifice_close_button);
        closeSacrificeButton.setOnClickListener(buttonClickListener);
        closeBordelloButton = findViewById(R.id.activity_main_bordello_close_button);
        closeBordelloButton.setOnClickListener(buttonClickListener);

        closeWheelButton = findViewById(R.id.activity_main_wheel_close_button);
        closeWheelButton.setOnClickListener(buttonClickListener);

        closeExchangeButton = findViewById(R.id.activity_main_exchange_close_button);
        closeExchangeButton.setOnClickListener(buttonClickListener);

        nabiullinaLayout = findViewById(R.id.nabiullina_container);
        nabiullinaRequest = findViewById(R.id.nabiullina_request);
        // The bonus duration is divided by 3,600,000 to get whole hours, and the cast drops any
        // fraction, so 7,200,000 gives 2 and 5,400,000 gives 1. The count then picks the plural
        // form of the hours word.
        int hours = (int) (Manager.getGameDefaults().getBonusX2Time() / (1000 * 60 * 60));
        String requestHours = String.format("%s %s", Integer.toString(hours),
                getResources().getQuantityString(R.plurals.counted_hours, hours));
        // The multiplier is truncated to an int (2.0 gives "2 …"), and that count picks the plural
        // form.
        int count = (int) Manager.getGameDefaults().getBonusX2Multiplier();
        String requestCount = String.format("%d %s", count, getResources().getQuantityString(
                                                                        R.plurals.counted_count, count));
        // The request text is built once here, so later changes to the bonus defaults show only
        // after the activity is created again.
        nabiullinaRequest.setText(getString(R.string.king_pss_request, requestCount, requestHours));
        nabiullinaSpeed = findViewById(R.id.nabiullina_speed);
        // This view keeps the X2 tag permanently, whereas flyingView's tag changes with each
        // bonus.
        nabiullinaSpeed.setTag(BonusTag.BONUS_TAG_X2);
        nabiullinaSpeed.setOnClickListener(bonusClickListener);
        nabiullinaFly = findViewById(R.id.nabiullina_fly);

        exchangeButton = findViewById(R.id.exchange_button);
        exchangeButton.setOnClickListener(buttonClickListener);
        exchangePrice = findViewById(R.id.exchange_price);
        helpButton = findViewById(R.id.help_button);
        helpButton.setOnClickListener(buttonClickListener);

        flyingImageViewContainer = findViewById(R.id.activity_main_flying_bonus_container);
        flyingView = findViewById(R.id.activity_main_flying_bonus);
        // flyingView and nabiullinaSpeed share bonusClickListener, which acts on the view's tag.
        flyingView.setOnClickListener(bonusClickListener);
        // Starts idle, so isBonusCanShow allows the first bonus.
        flyingView.setTag(BonusTag.BONUS_TAG_NONE);

        bannersView = findViewById(R.id.background_view);
        // Runs the coin animation on the root_coin view whenever a ui_coin_animated broadcast
        // arrives.
        animationController = new AnimationController(this, findViewById(R.id.root_coin));
        // Subscribed only after the views and controllers used by the receiver's cases have been
        // bound.
        subscribeIntents();

        showAlertController = new ShowAlertController(this);

        // Create the Google API client for Play Games
        gameHelper = new GameHelper(this, 1);
        // The helper is published through the application and then read back, so helper and
        // gameHelper are the same object here. onDestroy clears the shared slot only if it still
        // holds this instance.
        ClickerCoreApplication.setGameHelper(gameHelper);
        GameHelper helper = ClickerCoreApplication.getGameHelper();
        // Debug logging is turned on unconditionally.
        helper.enableDebugLog(true);

        // Sign-in results arrive through this listener; a successful sign-in submits the current
        // score straight away.
        helper.setup(new GameHelper.GameHelperListener()
        {
            @Override
            public void onSignInFailed()
            {
            }

            @Override
            public void onSignInSucceeded()
            {
                updateBuildingCountInLeaderBoard();
            }
        });

        // Starts the sign-in flow on each create while the helper is not yet signed in.
        if(!helper.isSignedIn())
        {
            helper.beginUserInitiatedSignIn();
        }

        // Formatting in UTC prints a millisecond count as plain hours, minutes and seconds with no
        // zone offset; for example, 3,723,000 gives 01:02:03, and counts of a day or more wrap
        // past 23:59:59. The format must exist before checkX2Bonus runs, because that can call
        // updateX2Text.
        format = new SimpleDateFormat("HH:mm:ss");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        checkX2Bonus();
        // Fills exchangePrice once now; later values arrive with ui_exchange_price_updated.
        updateExchangeCourse();
    }

    /**
     * Each action here is dispatched by broadcastReceiver's switch; an action with no case there
     * falls through and does nothing. onDestroy drops the whole receiver with a single call.
     */
    private void subscribeIntents () {
        Common.subscribeToIntent("building_done", broadcastReceiver);
        Common.subscribeToIntent("bonus_x3_appeared", broadcastReceiver);
        Common.subscribeToIntent("bonus_x7_appeared", broadcastReceiver);
        Common.subscribeToIntent("bonus_coin_appeared", broadcastReceiver);
        Common.subscribeToIntent("bonus_bribe_appeared", broadcastReceiver);
        Common.subscribeToIntent("ui_second_tick", broadcastReceiver);
        Common.subscribeToIntent("show_sacrifice", broadcastReceiver);
        Common.subscribeToIntent("ui_show_wheel", broadcastReceiver);
        Common.subscribeToIntent("ui_help_check_quest_state", broadcastReceiver);
        Common.subscribeToIntent("collector_ready_changed", broadcastReceiver);
        Common.subscribeToIntent("ui_bonus_active_changed", broadcastReceiver);
        Common.subscribeToIntent("ui_exchange_price_updated", broadcastReceiver);
        Common.subscribeToIntent("ui_close_fragment_bribe", broadcastReceiver);
        Common.subscribeToIntent("ui_show_toast_after_bribe", broadcastReceiver);
        Common.subscribeToIntent("ui_close_fragment_tutorial", broadcastReceiver);
        Common.subscribeToIntent("ui_open_shop_stars", broadcastReceiver);
        Common.subscribeToIntent("ui_open_shop_buildings", broadcastReceiver);
        Common.subscribeToIntent("ui_open_shop_power", broadcastReceiver);
        Common.subscribeToIntent("ui_remove_banners_view", broadcastReceiver);
        Common.subscribeToIntent("ui_open_leaderboard", broadcastReceiver);
        Common.subscribeToIntent("ui_open_play_game_achievements", broadcastReceiver);
        Common.subscribeToIntent("ui_roulette_fullscreen_on", broadcastReceiver);
        Common.subscribeToIntent("ui_roulette_fullscreen_off", broadcastReceiver);
        Common.subscribeToIntent("ui_coin_animated", broadcastReceiver);
        Common.subscribeToIntent("ui_show_vk_platform", broadcastReceiver);
    }

    /**
     * Runs on sign-in success and after every building_done broadcast. It returns quietly when no
     * helper is signed in, so callers need no check of their own.
     */
    private void updateBuildingCountInLeaderBoard()
    {
        GameHelper helper = ClickerCoreApplication.getGameHelper();

        if (helper == null || !helper.isSignedIn())
        {
            return;
        }

        // Submits Manager's current score to the leaderboard_building_top board.
        Games.Leaderboards.submitScore(helper.getApiClient(),
                getString(R.string.leaderboard_building_top), Manager.getGameState().getScore());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        GameHelper helper = ClickerCoreApplication.getGameHelper();

        // VK results are handled first and return, so the GameHelper never sees
        // REQUEST_VK_PLATFORM. A null answer grants nothing; otherwise the money is cast to int
        // stars, so 12.9 becomes 12.
        if (requestCode == REQUEST_VK_PLATFORM) {
            VkBaseAnswer answer = VkSocialManager.getInstance().onActivityResult(requestCode, resultCode, data);
            if (answer != null) {
                Manager.getGameManager().addStars((int) answer.getMoney());
            }
            return;
        }

        // 10001: reconnect required after returning from the leaderboard
        if(requestCode == REQUEST_LEADERBOARD && resultCode == 10001)
        {
            if(helper != null)
                helper.disconnect();
            return;
        }

        // Every other code reaches the helper, including REQUEST_ACHIEVEMENTS and any leaderboard
        // result other than 10001.
        if (helper != null) {
            helper.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed()
    {
        // While the roulette is full screen its close button and tabbar are hidden, so back
        // presses are swallowed to keep the shop from popping underneath it.
        if (isRouletteOnFullScreen) {
            return;
        }

        super.onBackPressed();
    }

    @Override
    protected void onStart()
    {
        super.onStart();

        if(!isApplicationWorkNormally())
        {
            return;
        }

        // The bonus code extra is applied once. An already-used code is skipped, and the extra is
        // removed so that a later onStart with the same intent finds nothing.
        if(getIntent().getExtras() != null)
        {
            String code = getIntent().getExtras().getString("sqba_current_bonus_code");
            if (code != null && !SqbaHelper.getInstanse().isUsedCode(code)){
                SqbaHelper.getInstanse().useCurrentCode(code);
            }
            getIntent().removeExtra("sqba_current_bonus_code");
        }

        // Forwarded after the guard, so the helper built in onCreate exists by this point.
        gameHelper.onStart(this);
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        if(!isApplicationWorkNormally())
        {
            return;
        }

        if (cityInfoViewController != null)
        {
            cityInfoViewController.resumeUpdates();
        }

        if (cityViewController != null){
            cityViewController.onResume();
        }

        // Lets isBonusCanShow accept bonus flights again.
        isPaused = false;

        shopTabbarController.onResume();
        mainTabbarController.onResume();

        showAlertController.onResumeActivity(this);

        // Checked on every resume; openTutorialFragment's own null check stops a second tutorial
        // from being added while one is showing.
        if (!Manager.getGameManager().isTutorialShowed()) {
            openTutorialFragment();
        }
    }

    @Override
    protected void onPause()
    {
        super.onPause();

        if(!isApplicationWorkNormally())
        {
            return;
        }

        if (cityInfoViewController != null)
        {
            // Stops the info panel's updates while the activity is in the background; onResume
            // restarts them.
            cityInfoViewController.stopUpdates();
        }

        if (cityViewController != null) {
            cityViewController.onPause();
        }

        showAlertController.onPauseActivity(this);

        // From here until onResume, isBonusCanShow turns new bonuses away.
        isPaused = true;

        shopTabbarController.onPause();
        mainTabbarController.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();

        if(!isApplicationWorkNormally())
        {
            return;
        }

        // Progress is saved when the activity stops: first local state if needed, then a push to
        // the server.
        Manager.saveStateIfNeeded();
        Manager.getGeneralManager().saveToServer();

        gameHelper.onStop();
    }

    @Override
    protected void onDestroy()
    {
        // super.onDestroy must still run on the early path, because Android raises an error when
        // an activity skips that super call.
        if(!isApplicationWorkNormally())
        {
            super.onDestroy();
            return;
        }

        if (cityViewController != null){
            cityViewController.onDestroy();
        }

        // The shop and stats listeners are detached only when they are still this activity's, so a
        // fragment that outlives the activity holds no reference back to it.
        if (shopFragment != null && shopFragment.getListener() == shopFragmentListener)
        {
            shopFragment.setListener(null);
        }

        if (statsFragment != null && statsFragment.getListener() == statsFragmentListener)
        {
            statsFragment.setListener(null);
        }

        if (sacrificeFragment != null)
        {
            sacrificeFragment.setListener(null);
        }

        if (wheelFragment != null) {
            wheelFragment.setListener(null);
        }

        if (exchangeFragment != null) {
            exchangeFragment.setListener(null);
        }

        if (bribeFragment != null) {
            bribeFragment.setListener(null);
        }

        if (bordelloFragment != null) {
            bordelloFragment.setListener(null);
        }

        // Unregisters from Manager, the counterpart of onCreateMainActivity.
        Manager.onDestroyMainActivity(this);

        // Another MainActivity may have installed its own helper in the meantime; comparing
        // identity stops this one from clearing it.
        if (ClickerCoreApplication.getGameHelper() == gameHelper)
        {
            ClickerCoreApplication.setGameHelper(null);
        }

        // Drops every subscription made in subscribeIntents.
        Common.unsubcribeFromIntent(broadcastReceiver);

        super.onDestroy();
    }
    //endregion

    //region Shop fragments manipulation

    private void setShopFragment (BaseShopFragment fragment)
    {
        // No transaction is started when isCanStartFragments reports false, and a null fragment is
        // then ignored.
        if (!isCanStartFragments())
        {
            return;
        }

        if (fragment == null)
        {
            return;
        }

        // The container is shown and the menu button hidden before the add; shopFragmentListener
        // undoes both when this fragment's view is destroyed.
        shopContainer.setVisibility(View.VISIBLE);

        shopFragment = fragment;
        shopFragment.setListener(shopFragmentListener);
        cityInfoViewController.setMenuButtonVisibility(View.GONE);

        // Added with a back stack entry, so Back or the close button's popBackStack removes it.
        // commitAllowingStateLoss lets the commit go through even after state has been saved.
        getSupportFragmentManager().beginTransaction()
                .add(R.id.activity_main_shop_fragment_container, fragment).addToBackStack(null)
                .commitAllowingStateLoss();
    }

    /**
     * Swaps the open shop page. With no shop open it falls back to setShopFragment; otherwise the
     * current entry is popped and the new fragment replaces it under its own entry, so the stack
     * keeps one shop entry.
     */
    private void replaceShopFragment (BaseShopFragment  fragment)
    {
        if (!isCanStartFragments())
        {
            return;
        }

        if (shopFragment == null)
        {
            setShopFragment(fragment);
            return;
        }

        if (fragment == null)
        {
            return;
        }

        FragmentManager fragmentManager = getSupportFragmentManager();

        if (shopFragment != null)
        {
            fragmentManager.popBackStack();
        }

        // shopFragment is reassigned before the popped page's view is destroyed. That page's
        // destroy callback then sees it is no longer current and leaves the container open.
        shopFragment = fragment;
        shopFragment.setListener(shopFragmentListener);

        getSupportFragmentManager().beginTransaction()
                .replace(R.id.activity_main_shop_fragment_container, shopFragment).addToBackStack(null)
                .commitAllowingStateLoss();
    }
    //endregion

    //region Stats fragments manipulation

    private void setStatsFragment (final BaseFragment fragment)
    {
        // Mirrors setShopFragment for the stats container, working through statsFragment and
        // statsFragmentListener.
        if (!isCanStartFragments())
        {
            return;
        }

        if (fragment == null)
        {
            return;
        }

        statsContainer.setVisibility(View.VISIBLE);

        statsFragment = fragment;
        statsFragment.setListener(statsFragmentListener);
        cityInfoViewController.setMenuButtonVisibility(View.GONE);

        getSupportFragmentManager().beginTransaction()
                .add(R.id.activity_main_stats_fragment_container, fragment).addToBackStack(null)
                .commitAllowingStateLoss();
    }

    /**
     * Mirrors replaceShopFragment for the stats pages, including the fallback to setStatsFragment
     * when stats are closed.
     */
    private void replaceStatsFragment (final BaseFragment fragment)
    {
        if (!isCanStartFragments()) {
            return;
        }

        if (statsFragment == null)
        {
            setStatsFragment(fragment);
            return;
        }

        if (fragment == null)
        {
            return;
        }

        FragmentManager fragmentManager = getSupportFragmentManager();

        if (statsFragment != null)
        {
            fragmentManager.popBackStack();
        }

        statsFragment = fragment;
        statsFragment.setListener(statsFragmentListener);

        getSupportFragmentManager().beginTransaction()
                .replace(R.id.activity_main_stats_fragment_container, statsFragment).addToBackStack(null)
                .commitAllowingStateLoss();
    }
    //endregion

    //region Open fragments
    private void openSacrificeFragment () {
        if (!isCanStartFragments()) {
            return;
        }

        // Only one sacrifice overlay opens at a time; a non-null sacrificeFragment means one is
        // already showing.
        if (sacrificeFragment != null) {
            return;
        }

        cityInfoViewController.setMenuButtonVisibility(View.GONE);

        // Receives two listeners: the base one for view lifecycle and the close button, and the
        // sacrifice one for its openTop and openSacrificedCities requests.
        SacrificeFragment fragment = new SacrificeFragment();
        fragment.setListener(sacrificeBaseFragmentListener);
        fragment.setSacrificeListener(sacrificeFragmentListener);

        sacrificeFragment = fragment;
        sacrificeContainer.setVisibility(View.VISIBLE);

        getSupportFragmentManager().beginTransaction()
                .add(R.id.activity_main_sacrifice_fragment, fragment).addToBackStack(null)
                .commitAllowingStateLoss();

        // Close buttons of other open overlays are hidden so that only the sacrifice close button
        // shows; sacrificeBaseFragmentListener makes them visible again on destroy.
        if (statsContainer.getVisibility() == View.VISIBLE) {
            closeStatButton.setVisibility(View.INVISIBLE);
        }
        if (shopContainer.getVisibility() == View.VISIBLE) {
            closeShopButton.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Unlike openSacrificeFragment, this has no duplicate check: it always pops the current entry
     * and replaces the page.
     */
    private void openSacrificeTopFragment () {
        if (!isCanStartFragments()) {
            return;
        }

        cityInfoViewController.setMenuButtonVisibility(View.GONE);

        final SacrificeTopFragment fragment = new SacrificeTopFragment();
        fragment.setListener(sacrificeBaseFragmentListener);

        sacrificeContainer.setVisibility(View.VISIBLE);

        FragmentManager fragmentManager = getSupportFragmentManager();
        fragmentManager.popBackStack(); //Remove previous sacrifice fragment
        // Assigned before the popped page's view is destroyed, so that page's destroy callback
        // finds it is no longer current and keeps the container visible.
        sacrificeFragment = fragment;

        fragmentManager.beginTransaction()
                .replace(R.id.activity_main_sacrifice_fragment, sacrificeFragment).addToBackStack(null)
                .commitAllowingStateLoss();

        if (statsContainer.getVisibility() == View.VISIBLE) {
            closeStatButton.setVisibility(View.INVISIBLE);
        }
        if (shopContainer.getVisibility() == View.VISIBLE) {
            closeShopButton.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Same pop-and-replace as openSacrificeTopFragment, using the sacrificed-cities page.
     */
    private void openSacrificedCitiesFragment () {
        if (!isCanStartFragments()) {
            return;
        }

        cityInfoViewController.setMenuButtonVisibility(View.GONE);

        SacrificeCitiesFragment fragment = new SacrificeCitiesFragment();
        fragment.setListener(sacrificeBaseFragmentListener);

        sacrificeContainer.setVisibility(View.VISIBLE);

        FragmentManager fragmentManager = getSupportFragmentManager();
        fragmentManager.popBackStack(); //Remove previous sacrifice fragment
        sacrificeFragment = fragment;
        fragmentManager.beginTransaction()
                .replace(R.id.activity_main_sacrifice_fragment, sacrificeFragment).addToBackStack(null)
                .commitAllowingStateLoss();

        if (statsContainer.getVisibility() == View.VISIBLE) {
            closeStatButton.setVisibility(View.INVISIBLE);
        }
        if (shopContainer.getVisibility() == View.VISIBLE) {
            closeShopButton.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Only starts the removal; sacrificeBaseFragmentListener clears sacrificeFragment and hides
     * the container once the view is destroyed.
     */
    private void closeSacrificeFragment () {
        if (sacrificeFragment == null) {
            return;
        }

        FragmentManager fragmentManager = getSupportFragmentManager();
        fragmentManager.popBackStack();
        fragmentManager.beginTransaction().remove(sacrificeFragment).commitAllowingStateLoss();
    }

    private void openExchangeFragment () {
        if (!isCanStartFragments()) {
            return;
        }

        // A non-null exchangeFragment means the overlay is already open, so a second tap on the
        // exchange button does nothing.
        if (exchangeFragment != null) {
            return;
        }

        cityInfoViewController.setMenuButtonVisibility(View.GONE);

        ExchangeFragment fragment = new ExchangeFragment();
        fragment.setListener(exchangeBaseFragmentListener);

        exchangeFragment = fragment;
        exchangeContainer.setVisibility(View.VISIBLE);

        getSupportFragmentManager().beginTransaction()
                .add(R.id.activity_main_exchange_fragment, fragment).addToBackStack(null)
                .commitAllowingStateLoss();

        if (statsContainer.getVisibility() == View.VISIBLE) {
            closeStatButton.setVisibility(View.INVISIBLE);
        }
        if (shopContainer.getVisibility() == View.VISIBLE) {
            closeShopButton.setVisibility(View.INVISIBLE);
        }
    }

    private void openTutorialFragment () {
        if (!isCanStartFragments()) {
            return;
        }

        // Reopening from the help button while the tutorial is showing does nothing.
        if (tutorialFragment != null) {
            return;
        }

        cityInfoViewController.setMenuButtonVisibility(View.GONE);

        TutorialFragment fragment = new TutorialFragment();
        fragment.setListener(tutorialBaseFragmentListener);

        tutorialFragment = fragment;
        tutorialContainer.setVisibility(View.VISIBLE);

        // Added under TUTORIAL_BACK_STACK so that closeTutorialFragment can pop back to this entry
        // by name.
        getSupportFragmentManager().beginTransaction()
                .add(R.id.activity_main_tutorial_fragment, fragment).addToBackStack(TUTORIAL_BACK_STACK)
                .commitAllowingStateLoss();

        if (statsContainer.getVisibility() == View.VISIBLE) {
            closeStatButton.setVisibility(View.INVISIBLE);
        }
        if (shopContainer.getVisibility() == View.VISIBLE) {
            closeShopButton.setVisibility(View.INVISIBLE);
        }
    }

    private void openBribeFragment () {
        if (!isCanStartFragments()) {
            return;
        }

        // The field is set before the add, so a further bribe tap while the overlay is open
        // returns here.
        if (bribeFragment != null) {
            return;
        }

        cityInfoViewController.setMenuButtonVisibility(View.GONE);

        BribeFragment fragment = new BribeFragment();
        fragment.setListener(bribeBaseFragmentListener);

        bribeFragment = fragment;
        bribeContainer.setVisibility(View.VISIBLE);

        // No back stack entry is added, so Back does not close the bribe overlay and
        // closeBribeFragment only removes the fragment.
        getSupportFragmentManager().beginTransaction()
                .add(R.id.activity_main_bribe_fragment, fragment)
                .commitAllowingStateLoss();

        if (statsContainer.getVisibility() == View.VISIBLE) {
            closeStatButton.setVisibility(View.INVISIBLE);
        }
        if (shopContainer.getVisibility() == View.VISIBLE) {
            closeShopButton.setVisibility(View.INVISIBLE);
        }
    }
    //endregion

    //region Close fragments
    private void closeBordelloFragment () {
        if (bordelloFragment == null) {
            return;
        }

        FragmentManager fragmentManager = getSupportFragmentManager();

        fragmentManager.popBackStack();
        fragmentManager.beginTransaction().remove(bordelloFragment).commitAllowingStateLoss();
    }

    /**
     * Unlike closeBordelloFragment, this checks isCanStartFragments and catches an
     * IllegalStateException from the pop or commit, logging it instead of letting it propagate.
     */
    private void closeWheelFragment () {
        if (!isCanStartFragments()) {
            return;
        }

        if (wheelFragment == null) {
            return;
        }

        FragmentManager fragmentManager = getSupportFragmentManager();

        try {
            fragmentManager.popBackStack();
            fragmentManager.beginTransaction().remove(wheelFragment).commitAllowingStateLoss();
        } catch (IllegalStateException ex) {
            Log.e(LOG_TAG, ex.getMessage(), ex);
        }
    }

    /**
     * Same guarded pop-and-remove as closeWheelFragment; exchangeBaseFragmentListener clears
     * exchangeFragment afterwards.
     */
    private void closeExchangeFragment () {
        if (!isCanStartFragments()) {
            return;
        }

        if (exchangeFragment == null) {
            return;
        }

        FragmentManager fragmentManager = getSupportFragmentManager();

        try {
            fragmentManager.popBackStack();
            fragmentManager.beginTransaction().remove(exchangeFragment).commitAllowingStateLoss();
        } catch (IllegalStateException ex) {
            Log.e(LOG_TAG, ex.getMessage(), ex);
        }
    }

    /**
     * The bribe overlay has no back stack entry, so closing is a plain remove;
     * bribeBaseFragmentListener then clears the field and hides the container.
     */
    private void closeBribeFragment () {
        if (!isCanStartFragments()) {
            return;
        }

        if (bribeFragment == null) {
            return;
        }

        FragmentManager fragmentManager = getSupportFragmentManager();

        try {
            fragmentManager.beginTransaction().remove(bribeFragment).commitAllowingStateLoss();
        } catch (IllegalStateException ex) {
            Log.e(LOG_TAG, ex.getMessage(), ex);
        }
    }

    /**
     * Runs on the ui_close_fragment_tutorial broadcast, with failures from the pop or remove
     * logged.
     */
    private void closeTutorialFragment () {
        if (!isCanStartFragments()) {
            return;
        }

        if (tutorialFragment == null) {
            return;
        }

        FragmentManager fragmentManager = getSupportFragmentManager();

        try {
            // The shops the slides opened are popped with the tutorial's own entry.
            fragmentManager.popBackStack(TUTORIAL_BACK_STACK, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            fragmentManager.beginTransaction().remove(tutorialFragment).commitAllowingStateLoss();
        } catch (IllegalStateException ex) {
            Log.e(LOG_TAG, ex.getMessage(), ex);
        }
    }
    //endregion

    //region Open helper activities
    private void openLeaderboard ()
    {
        GameHelper helper = ClickerCoreApplication.getGameHelper();

        // Needs a signed-in helper; otherwise a toast tells the user to sign in to Play Games.
        if (helper != null && helper.isSignedIn()) {
            try {
                Intent intent = Games.Leaderboards.getLeaderboardIntent(ClickerCoreApplication.getGameHelper().getApiClient(),
                        getString(R.string.leaderboard_building_top));

                // resolveActivity checks that some app can handle the intent, since
                // startActivityForResult would throw without one.
                if (intent.resolveActivity(getPackageManager()) != null) {
                    startActivityForResult(intent, REQUEST_LEADERBOARD);
                } else {
                    Toast.makeText(this, R.string.common_error_wrong, Toast.LENGTH_SHORT).show();
                }
            } catch (SecurityException ex) {
                // A SecurityException from the Games API is shown as a generic error toast and
                // logged.
                Toast.makeText(this, R.string.common_error_wrong, Toast.LENGTH_SHORT).show();
                Log.e(LOG_TAG, ex.getLocalizedMessage());
            }
        } else {
            Toast.makeText(this, R.string.no_auth_play_game, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Same flow as openLeaderboard, for the achievements screen; its result is passed on to the
     * GameHelper.
     */
    private void openPlayGameAchievements ()
    {
        GameHelper helper = ClickerCoreApplication.getGameHelper();

        if (helper != null && helper.isSignedIn()) {
            try {
                Intent intent = Games.Achievements.getAchievementsIntent(ClickerCoreApplication.getGameHelper().getApiClient());

                if (intent.resolveActivity(getPackageManager()) != null) {
                    startActivityForResult(intent, REQUEST_ACHIEVEMENTS);
                } else {
                    Toast.makeText(this, R.string.common_error_wrong, Toast.LENGTH_SHORT).show();
                }
            } catch (SecurityException ex) {
                Toast.makeText(this, R.string.common_error_wrong, Toast.LENGTH_SHORT).show();
                Log.e(LOG_TAG, ex.getLocalizedMessage());
            }
        } else {
            Toast.makeText(this, R.string.no_auth_play_game, Toast.LENGTH_SHORT).show();
        }
    }

    private void openVkPlatform ()
    {
        // VkSocialManager is initialised on each call and given a fresh input, describing star
        // rewards, groups and share content, before its screen opens.
        VkSocialManager.init(getApplicationContext());

        VkBaseInput input = new VkBaseInput();
        input.setMoneyForConnect(Manager.getGameDefaults().getVkMoneyForConnection());
        input.setMoneyForInviteFriend(Manager.getGameDefaults().getVkMoneyForInviteFriend());
        input.setMoneyForJoinGameGroup(Manager.getGameDefaults().getVkMoneyForJoinInGroup());
        input.setMoneyForShareOnWall(Manager.getGameDefaults().getVkMoneyForShareOnWell());
        input.setIdGameGroup(Manager.getGameDefaults().getVkIdGameGroup());
        input.setOtherGroups(Manager.getGameDefaults().getVkIdOtherGroups());
        // The share text and picture are chosen by the lang_id string resource, so each
        // localisation supplies its own.
        input.setMessageShareOnWall(Manager.getGameDefaults().socialTextOfKind("share_vk_text", getString(R.string.lang_id)));
        input.setShareLinkPhoto(Manager.getGameDefaults().getSocialPicForLanguage("vk_" + getString(R.string.lang_id)));
        input.setTypeMoney(VkBaseInput.TypeMoney.STARS);
        // A profile tap inside the VK screen calls back here with the VK id, which opens that
        // player's city.
        input.setPlayerProfileAction(new Action<String>() {
            @Override
            public void invoke(String vkId) {
                openVkFriendCity(vkId);
            }
        });
        VkSocialManager.getInstance().setVkBaseInput(input);

        // The result arrives in onActivityResult under REQUEST_VK_PLATFORM, where the money earned
        // becomes stars.
        VkSocialManager.getInstance().showActivity(this, REQUEST_VK_PLATFORM);
    }

    /**
     * Finds the player by VK id on the game server and opens the city as the league table does.
     */
    private void openVkFriendCity (String vkId)
    {
        // Shared outcome for both paths. Success stores the friend and starts FriendCityActivity;
        // a network failure or a missing player shows the same no-friend notification.
        final Block<Friend> openCity = new Block<Friend>() {
            @Override
            public void onSuccess(Friend friend) {
                Manager.getGameState().setSelectedFriend(friend);
                startActivity(new Intent(MainActivity.this, FriendCityActivity.class));
            }

            @Override
            public void onFail(Exception e) {
                NotificatorViewController.getInstance().showNotification(getString(R.string.note_no_friend_cyti), true);
            }
        };

        // Looks the id up as a one-element list on the "vk" network and uses only the first player
        // in the reply.
        Manager.getNetworkManager().requestPlayersBySocIds(Collections.singletonList(vkId), "vk", new Block<JSONObject>() {
            @Override
            public void onSuccess(JSONObject response) {
                // No player with this VK id gives a null friend, and friendUpdate then fails.
                JSONObject player = response.optJSONArray("players").optJSONObject(0);
                Friend.friendUpdate(player == null ? null : Friend.createFriendWithDictionary(player), openCity);
            }

            @Override
            public void onFail(Exception e) {
                // A failed request goes straight to the same notification.
                openCity.onFail(e);
            }
        });
    }
    //endregion

    //region Clicker methods
    private void bonusX7Appeared () {
        // Each bonus handler returns unless isBonusCanShow passes, then sets the image and tag
        // before starting the flight. The tag must be set first, because the animation captures it
        // at the start and checks it again at the end.
        if (!isBonusCanShow()) {
            return;
        }

        flyingView.setImageResource(R.drawable.bonus_x7);
        flyingView.setTag(BonusTag.BONUS_TAG_X7);
        runBonusAnimationOnView(flyingView);
    }

    /**
     * Same as bonusX7Appeared, with the x3 image and tag.
     */
    private void bonusX3Appeared () {
        if (!isBonusCanShow()) {
            return;
        }

        flyingView.setImageResource(R.drawable.bonus_x3);
        flyingView.setTag(BonusTag.BONUS_TAG_X3);
        runBonusAnimationOnView(flyingView);
    }

    /**
     * The coin takes a different flight: runBonusCoinAnimation replaces the image set here with
     * the animated coin list.
     */
    private void bonusCoinAppeared () {
        if (!isBonusCanShow()) {
            return;
        }

        flyingView.setImageResource(R.drawable.bonus_coin_1);
        flyingView.setTag(BonusTag.BONUS_TAG_COIN);
        runBonusCoinAnimation(flyingView);
    }

    /**
     * Same straight flight as the x3 and x7 bonuses, but a tap opens the bribe overlay instead of
     * granting a reward.
     */
    private void bonusBribeAppeared () {
        if (!isBonusCanShow()) {
            return;
        }

        flyingView.setImageResource(R.drawable.bonus_bride);
        flyingView.setTag(BonusTag.BONUS_TAG_BRIBE);
        runBonusAnimationOnView(flyingView);
    }

    /**
     * Runs on every ui_second_tick.
     */
    private void updateShield () {
        cityInfoViewController.updateShield();
    }

    private void runBonusAnimationOnView(final ImageView flyingView) {
        // The tag at the start identifies this flight. onAnimationEnd resets the view only if the
        // tag is still this one, so an older flight's end never clears a view that a later bonus
        // has retagged.
        final Object tag = flyingView.getTag();
        flyingView.setVisibility(View.VISIBLE);

        // Measuring with UNSPECIFIED gives the image's natural size, which can differ from the
        // laid-out size that getWidth and getHeight report.
        int measureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        flyingView.measure(measureSpec, measureSpec);

        // The horizontal endpoints lie just past each screen edge: leftPosition is minus the
        // measured width, and rightPosition is the root's right edge plus the view width. A 120 px
        // view on a 1080 px root gives -120 and 1200.
        int leftPosition = (-flyingView.getMeasuredWidth()) - 0;
        int rightPosition = rootViewContainer.getRight() + flyingView.getWidth();
        // Each random value is nextInt(bottomPosition + topPosition) - topPosition, so it spans
        // -topPosition up to bottomPosition - 1. With measured height 100, container height 1000
        // and view height 100, the values run from -100 to 899. nextInt throws unless the sum is
        // positive.
        int topPosition = 0 + flyingView.getMeasuredHeight();
        int bottomPosition = flyingImageViewContainer.getHeight() - flyingView.getHeight();

        AnimationSet animationSet;
        ViewMarginAnimation animation;

        // Fly from left to right or from right to left at random
        if (random.nextBoolean()) {
            // Two independent draws from that range, one for each margin argument.
            int leftTopMargin = random.nextInt(bottomPosition + topPosition) - topPosition;
            int rightBottomMargin = random.nextInt(bottomPosition + topPosition) - topPosition;
            animation = new ViewMarginAnimation(flyingView, 9,
                    leftTopMargin, rightBottomMargin, 0, 0, 0, 0,
                    leftPosition, rightPosition);
        }
        else {
            int rightTopMargin = random.nextInt(bottomPosition + topPosition) - topPosition;
            int leftBottomMargin = random.nextInt(bottomPosition + topPosition) - topPosition;
            // Mirror branch: the same draws, with the two horizontal positions passed in reverse
            // order.
            animation = new ViewMarginAnimation(flyingView, 9,
                    rightTopMargin, leftBottomMargin, 0, 0, 0, 0,
                    rightPosition, leftPosition);
        }

        // The rotation from R.anim.bonus_rotate runs together with the flight inside one set.
        Animation rotateAnimation = AnimationUtils.loadAnimation(this, R.anim.bonus_rotate);

        // AnimationSet(true) shares one interpolator across its children, and setDuration(5000)
        // gives both children a five-second run.
        animationSet = new AnimationSet(true);
        animationSet.addAnimation(animation);
        animationSet.addAnimation(rotateAnimation);
        animationSet.setDuration(5000);

        animationSet.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (flyingView.getTag() == null || flyingView.getTag() != tag) {
                    return;
                }

                // Returns the view to idle and parks it off the left edge at minus twice its
                // width, ready for the next bonus.
                flyingView.setTag(BonusTag.BONUS_TAG_NONE);
                flyingView.setVisibility(View.INVISIBLE);
                flyingView.setImageResource(0);
                ((ViewGroup.MarginLayoutParams) flyingView.getLayoutParams()).setMargins(-2 * flyingView.getWidth(), 0, 0, 0);
            }
        });

        // The view stays VISIBLE until the end listener resets it.
        flyingView.startAnimation(animationSet);
    }

    private void runBonusCoinAnimation(final ImageView bonusCoin) {
        final Object tag = bonusCoin.getTag();
        bonusCoin.setVisibility(View.VISIBLE);

        int measureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        bonusCoin.measure(measureSpec, measureSpec);

        // The start and end x are drawn independently from 0 to width - 1 (0–1079 on a 1080 px
        // root). top and bottom sit one measured height beyond the root's edges: -120 and 2040 for
        // a 1920 px root and a 120 px coin. nextInt throws on a root of zero width.
        int left = random.nextInt(rootViewContainer.getWidth());
        int right = random.nextInt(rootViewContainer.getWidth());

        int top = -bonusCoin.getMeasuredHeight();
        int bottom = rootViewContainer.getHeight() + bonusCoin.getMeasuredHeight();

        AnimationSet animationSet;
        ViewMarginAnimation animation;

        // top and bottom take the argument slots where runBonusAnimationOnView passes its random
        // margins, and left and right take the slots of its horizontal positions; no rotation is
        // added.
        animation = new ViewMarginAnimation(bonusCoin, 9,
                    top, bottom, 0, 0, 0, 0,
                    left, right);

        animationSet = new AnimationSet(true);
        animationSet.addAnimation(animation);
        animationSet.setDuration(5000);

        animationSet.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (bonusCoin.getTag() == null || bonusCoin.getTag() != tag) {
                    return;
                }

                bonusCoin.setTag(BonusTag.BONUS_TAG_NONE);
                bonusCoin.setVisibility(View.INVISIBLE);
                bonusCoin.setImageResource(0);
                ((ViewGroup.MarginLayoutParams) bonusCoin.getLayoutParams()).setMargins(-2 * bonusCoin.getWidth(), 0, 0, 0);
            }
        });

        // The drawable must be an AnimationDrawable or the cast throws. Its frames start here and
        // run alongside the five-second move.
        bonusCoin.setImageResource(R.drawable.anim_coin_list);
        AnimationDrawable frameAnimation = (AnimationDrawable)bonusCoin.getDrawable();
        frameAnimation.start();

        bonusCoin.startAnimation(animationSet);
    }

    /**
     * A bonus may fly only when shop and stats are both closed, the flying view is idle and the
     * activity is not paused. A null tag also counts as idle.
     */
    public boolean isBonusCanShow() {
        if (shopFragment != null) {
            return false;
        }

        if (statsFragment != null) {
            return false;
        }

        if (flyingView.getTag() != null) {
            if (!flyingView.getTag().equals(BonusTag.BONUS_TAG_NONE)) {
                return false;
            }
        }

        if (isPaused) {
            return false;
        }

        return true;
    }

    private void openWheelFragment() {
    }

    private void showCollectorHelp() {
        Common.sendIntent("helpCollector");
    }
    //endregion

    //region X2 bonus
    private void checkX2Bonus() {
        // Three states. An active bonus shows the flying countdown. The offer shows only when the
        // reload value is below zero (zero is not enough) and an ad is available. Otherwise all
        // three views are hidden.
        if (Manager.getGameState().isBonusX2Active()) {
            nabiullinaSpeed.setVisibility(View.GONE);
            nabiullinaLayout.setVisibility(View.GONE);
            nabiullinaFly.show();
            // The countdown text is filled immediately rather than on the next second tick.
            updateX2Text();
        } else if (Manager.getGameState().getBonusX2Reload() < 0 && Manager.getAdsManager().checkAdsAvailability()) {
            nabiullinaSpeed.setVisibility(View.VISIBLE);
            nabiullinaLayout.setVisibility(View.VISIBLE);
            nabiullinaFly.hide();
        } else {
            nabiullinaSpeed.setVisibility(View.GONE);
            nabiullinaLayout.setVisibility(View.GONE);
            nabiullinaFly.hide();
        }
    }

    /**
     * Runs on every ui_second_tick and does nothing unless the bonus is active. It passes the
     * formatted revoke time together with the multiplier as an int.
     */
    private void updateX2Text() {
        if (Manager.getGameState().isBonusX2Active()) {
            if (nabiullinaFly != null){
                nabiullinaFly.setTextSpeedUp(format.format(new Date(Manager.getGameState().getTimeToBonusX2Revoke())),
                        (int) Manager.getGameDefaults().getBonusX2Multiplier());
            }
        }
    }

    //endregion

    //region Exchange
    private void updateExchangeCourse () {
        double value = Manager.getExchangeManager().getBuyCourse();

        // Two decimals in the default locale, so 63.456 shows as 63.46, with a comma separator in
        // locales that use one.
        exchangePrice.setText(String.format("%.2f", value));
    }
    //endregion

    //region Bribe
    private void showToastBribe (double value) {
        // Wraps the amount in People and formats it with the "# " pattern and the ruble label. An
        // IllegalStateException while building or showing the toast is logged, and the toast is
        // skipped.
        try {
            String resultText = getString(R.string.taked_bribe,
                    Common.coolPeopleStringWithFormat(new People(value), "# "), getString(R.string.ruble));

            Toast.makeText(ClickerCoreApplication.getContext(), resultText, Toast.LENGTH_SHORT)
                    .show();
        } catch (IllegalStateException ex) {
            Log.e(LOG_TAG, ex.getMessage(), ex);
        }
    }
    //endregion

    //region Roulette methods
    private void hideUiForRoulette (boolean button) {
        // true hides the shop's close button and tabbar and sets the flag read by onBackPressed
        // and shopFragmentListener; false shows both again and clears the flag.
        if (button) {
            isRouletteOnFullScreen = true;

            closeShopButton.setVisibility(View.GONE);
            shopTabbarController.setVisibility(View.GONE);
        } else {
            closeShopButton.setVisibility(View.VISIBLE);
            shopTabbarController.setVisibility(View.VISIBLE);

            isRouletteOnFullScreen = false;
        }
    }
    //endregion

    private enum BonusTag{
        /**
         * Idle value for flyingView; any other tag there blocks new bonuses.
         */
        BONUS_TAG_NONE,
        /**
         * Placed only on nabiullinaSpeed, where a tap starts a rewarded ad.
         */
        BONUS_TAG_X2,
        BONUS_TAG_X3,
        BONUS_TAG_X7,
        BONUS_TAG_COIN,
        BONUS_TAG_BRIBE,
    }

    //region Listeners

    private BaseFragment.BaseFragmentListener shopFragmentListener = new BaseFragment.BaseFragmentListener() {
        @Override
        public void onFragmentViewResumed(BaseFragment fragment) {
            // Keeps the close button hidden while the roulette is full screen, even when a shop
            // page resumes.
            if (!isRouletteOnFullScreen) {
                closeShopButton.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onFragmentViewPaused(BaseFragment fragment) {
            closeShopButton.setVisibility(View.INVISIBLE);
        }

        @Override
        public void onFragmentViewDestroyed(final BaseFragment fragment) {
            // Handles both pops and explicit closes. It removes the fragment, detaches this
            // listener if still attached, and resets shop state only when the destroyed fragment
            // is the current shop.
            if (isFinishing() || !isCanStartFragments())
            {
                return;
            }

            // A failed remove is logged and ends the callback, leaving shopFragment and the
            // container unchanged.
            try {
                getSupportFragmentManager().beginTransaction()
                        .remove(fragment)
                        .commitAllowingStateLoss();
            } catch (IllegalStateException ex) {
                Log.d(LOG_TAG, ex.getMessage(), ex);
                return;
            }

            if (fragment != null) {
                if (fragment.getListener() == this) {
                    fragment.setListener(null);
                }
            }

            // A page replaced by replaceShopFragment reaches this point after shopFragment already
            // points to its successor, so it returns without closing the shop.
            if (shopFragment != fragment)
            {
                return;
            }

            shopFragment = null;
            // The menu button comes back only if stats are closed as well.
            if (statsFragment == null) {
                cityInfoViewController.setMenuButtonVisibility(View.VISIBLE);
            }
            shopContainer.setVisibility(View.GONE);
        }
    };

    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if(intent == null)
                return;

            switch (intent.getAction()) {
                case "building_done":
                    // 0 is the default when the extra is missing, so such an intent is ignored.
                    int buildingID = intent.getIntExtra(Building.INTENT_KEY, 0);
                    if (buildingID == 0)
                        return;
                    // The street view is told of the finished building before the new score goes
                    // to the leaderboard.
                    cityViewController.getStreetViewController().onBuildingDone(buildingID);
                    updateBuildingCountInLeaderBoard();
                    break;
                case "bonus_x3_appeared":
                    bonusX3Appeared();
                    break;
                case "bonus_x7_appeared":
                    bonusX7Appeared();
                    break;
                case "bonus_coin_appeared":
                    bonusCoinAppeared();
                    break;
                case "bonus_bribe_appeared":
                    bonusBribeAppeared();
                    break;
                case "ui_second_tick":
                    // The per-second tick refreshes the shield and the x2 countdown.
                    updateShield();
                    updateX2Text();
                    break;
                case "show_sacrifice":
                    openSacrificeFragment();
                    break;
                case "ui_show_wheel":
                    openWheelFragment();
                    break;
                case "ui_bonus_active_changed":
                    checkX2Bonus();
                    break;
                case "ui_exchange_price_updated":
                    updateExchangeCourse();
                    break;
                case "ui_close_fragment_bribe":
                    closeBribeFragment();
                    break;
                case "ui_show_toast_after_bribe":
                    // A missing bribe extra reads as 0.
                    double bribe = intent.getDoubleExtra("bribe", 0D);
                    showToastBribe(bribe);
                    break;
                case "ui_close_fragment_tutorial":
                    closeTutorialFragment();
                    break;
                case "ui_open_shop_stars":
                    // These three cases call the shop tabbar's click methods directly.
                    shopTabbarController.onShopClick();
                    break;
                case "ui_open_shop_buildings":
                    shopTabbarController.onBuildingClick();
                    break;
                case "ui_open_shop_power":
                    shopTabbarController.onPowerupsClick();
                    break;
                case "ui_remove_banners_view":
                    if (rootViewContainer != null && bannersView != null) {
                        rootViewContainer.removeView(bannersView);
                    }
                    break;
                case "ui_open_leaderboard":
                    openLeaderboard();
                    break;
                case "ui_open_play_game_achievements":
                    openPlayGameAchievements();
                    break;
                case "ui_roulette_fullscreen_on":
                    hideUiForRoulette(true);
                    break;
                case "ui_roulette_fullscreen_off":
                    hideUiForRoulette(false);
                    break;
                case "ui_coin_animated":
                    animationController.runCoinAnimationOnView();
                    break;
                case "ui_show_vk_platform":
                    openVkPlatform();
                    break;

            }
        }
    };

    /**
     * Shared by both tabbars. A tap on the landing tabbar opens the shop through setShopFragment,
     * and a tap on the shop tabbar swaps the page through replaceShopFragment. The shop tabbar's
     * selection is set either way, so it shows the chosen tab once the shop is open.
     */
    private ShopTabbarViewController.TabbarViewControllerListener mShopTabbarListener = new ShopTabbarViewController.TabbarViewControllerListener()
    {
        @Override
        public void onBuildingSelected(ShopTabbarViewController controller)
        {
            SoundPlayer.getPlayer().playSound(R.raw.effect_tap);

            if (controller == mainTabbarController) {
                ShopBuildingFragment fragment = new ShopBuildingFragment();
                setShopFragment(fragment);
            } else if (controller == shopTabbarController) {
                ShopBuildingFragment fragment = new ShopBuildingFragment();
                replaceShopFragment(fragment);
            }
            shopTabbarController.setTabSelection(ShopTabbarViewController.ENUM_SELECTION_BUILDINGS);
        }

        @Override
        public void onPowerupsSelected(ShopTabbarViewController controller)
        {
            SoundPlayer.getPlayer().playSound(R.raw.effect_tap);

            if (controller == mainTabbarController) {
                ShopArtifactsFragment fragment = new ShopArtifactsFragment();
                setShopFragment(fragment);
            } else if (controller == shopTabbarController) {
                ShopArtifactsFragment fragment = new ShopArtifactsFragment();
                replaceShopFragment(fragment);
            }
            shopTabbarController.setTabSelection(ShopTabbarViewController.ENUM_SELECTION_POWERUPS);
        }

        @Override
        public void onBankSelected(ShopTabbarViewController controller)
        {
            SoundPlayer.getPlayer().playSound(R.raw.effect_tap);

            if (controller == mainTabbarController) {
                ShopBankFragment fragment = new ShopBankFragment();
                setShopFragment(fragment);
            } else if (controller == shopTabbarController) {
                ShopBankFragment fragment = new ShopBankFragment();
                replaceShopFragment(fragment);
            }

            shopTabbarController.setTabSelection(ShopTabbarViewController.ENUM_SELECTION_BANK);
        }

        @Override
        public void onShopSelected(ShopTabbarViewController controller)
        {
            // The market tab plays the shop sound rather than the tap sound.
            SoundPlayer.getPlayer().playSound(R.raw.effect_moneyshop);

            if (controller == mainTabbarController) {
                ShopMarketFragment fragment = new ShopMarketFragment();
                setShopFragment(fragment);
            } else if (controller == shopTabbarController) {
                ShopMarketFragment fragment = new ShopMarketFragment();
                replaceShopFragment(fragment);
            }

            shopTabbarController.setTabSelection(ShopTabbarViewController.ENUM_SELECTION_SHOP);
        }

        @Override
        public void onRouletteSelected(ShopTabbarViewController controller)
        {
            SoundPlayer.getPlayer().playSound(R.raw.effect_tap);

            if (controller == mainTabbarController) {
                ShopRouletteFragment fragment = new ShopRouletteFragment();
                setShopFragment(fragment);
            } else if (controller == shopTabbarController) {
                ShopRouletteFragment fragment = new ShopRouletteFragment();
                replaceShopFragment(fragment);
            }

            shopTabbarController.setTabSelection(ShopTabbarViewController.ENUM_SELECTION_ROULETTE);
        }
    };

    private CityInfoViewController.CityInfoViewControllerListener mCityInfoListener = new CityInfoViewController.CityInfoViewControllerListener()
    {
        @Override
        public void showStatsRequest() {
            // The info panel's stats request opens the tournament page and marks its tab.
            TournamentStatsFragment fragment = new TournamentStatsFragment();
            setStatsFragment(fragment);
            statsTabbarController.setTabSelection(StatsTabbarViewController.ENUM_SELECTION_TOURNAMENT);
        }
    };

    /**
     * Mirrors shopFragmentListener for the stats container, without the roulette check.
     */
    private BaseFragment.BaseFragmentListener statsFragmentListener = new BaseFragment.BaseFragmentListener() {
        @Override
        public void onFragmentViewResumed(BaseFragment fragment) {
            closeStatButton.setVisibility(View.VISIBLE);
        }

        @Override
        public void onFragmentViewPaused(BaseFragment fragment) {
            closeStatButton.setVisibility(View.INVISIBLE);
        }

        @Override
        public void onFragmentViewDestroyed(final BaseFragment fragment) {
            if (isFinishing() || !isCanStartFragments())
            {
                return;
            }

            try {
                getSupportFragmentManager().beginTransaction()
                        .remove(fragment)
                        .commitAllowingStateLoss();
            } catch (IllegalStateException ex) {
                Log.d(LOG_TAG, ex.getMessage(), ex);
                return;
            }

            if (fragment != null) {
                if (fragment.getListener() == this) {
                    fragment.setListener(null);
                }
            }

            if (statsFragment != fragment)
            {
                return;
            }

            statsFragment = null;
            // The menu button comes back only if the shop is closed as well.
            if (shopFragment == null) {
                cityInfoViewController.setMenuButtonVisibility(View.VISIBLE);
            }
            statsContainer.setVisibility(View.GONE);
        }
    };

    /**
     * Each tab swaps the stats page through replaceStatsFragment and then updates the selection.
     */
    private StatsTabbarViewController.TabbarViewControllerListener mStatsTabbarListener = new StatsTabbarViewController.TabbarViewControllerListener()
    {
        // Collections does nothing.
        @Override
        public void onTournamentSelected(StatsTabbarViewController controller)
        {
            TournamentStatsFragment fragment = new TournamentStatsFragment();
            replaceStatsFragment(fragment);
            statsTabbarController.setTabSelection(StatsTabbarViewController.ENUM_SELECTION_TOURNAMENT);
        }

        @Override
        public void onCollectionsSelected(StatsTabbarViewController controller)
        {

        }

        @Override
        public void onAchievementSelected(StatsTabbarViewController controller)
        {
            AchievementsFragment fragment = new AchievementsFragment();
            replaceStatsFragment(fragment);
            statsTabbarController.setTabSelection(StatsTabbarViewController.ENUM_SELECTION_ACHIEVEMENTS);
        }

        @Override
        public void onStatisticsSelected(StatsTabbarViewController controller)
        {
            StatisticFragment fragment = new StatisticFragment();
            replaceStatsFragment(fragment);
            statsTabbarController.setTabSelection(StatsTabbarViewController.ENUM_SELECTION_STATISTICS);
        }

        @Override
        public void onOtherGamesSelected(StatsTabbarViewController controller)
        {
            OtherGamesFragment fragment = new OtherGamesFragment();
            replaceStatsFragment(fragment);
            statsTabbarController.setTabSelection(StatsTabbarViewController.ENUM_SELECTION_OTHER_GAMES);
        }
    };

    /**
     * Attached to every sacrifice-area page.
     */
    private BaseFragment.BaseFragmentListener sacrificeBaseFragmentListener = new BaseFragment.BaseFragmentListener() {
        @Override
        public void onFragmentViewResumed(BaseFragment fragment) {
            closeSacrificeButton.setVisibility(View.VISIBLE);
        }

        @Override
        public void onFragmentViewPaused(BaseFragment fragment) {
            closeSacrificeButton.setVisibility(View.INVISIBLE);
        }

        @Override
        public void onFragmentViewDestroyed(final BaseFragment fragment) {
            if (isFinishing()) {
                return;
            }

            // Detaches itself before the remove, then commits the remove directly.
            if (fragment != null) {
                if (fragment.getListener() == this) {
                    fragment.setListener(null);
                }
            }

            getSupportFragmentManager().beginTransaction()
                    .remove(fragment)
                    .commitAllowingStateLoss();

            // A page swapped out by openSacrificeTopFragment or openSacrificedCitiesFragment has
            // already been replaced in sacrificeFragment, so its destroy ends here and the area
            // stays open.
            if (sacrificeFragment != fragment)
            {
                return;
            }

            sacrificeFragment = null;

            // The menu button comes back only if the back stack is empty at this point.
            if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                cityInfoViewController.setMenuButtonVisibility(View.VISIBLE);
            }
            sacrificeContainer.setVisibility(View.GONE);

            // Close buttons hidden by the open method come back for any shop or stats overlay
            // still showing.
            if (statsContainer.getVisibility() == View.VISIBLE) {
                closeStatButton.setVisibility(View.VISIBLE);
            }

            if (shopContainer.getVisibility() == View.VISIBLE) {
                closeShopButton.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * Same pattern as sacrificeBaseFragmentListener, for the bordello container and its close
     * button.
     */
    private BaseFragment.BaseFragmentListener bordelloBaseFragmentListener = new BaseFragment.BaseFragmentListener() {
        @Override
        public void onFragmentViewResumed(BaseFragment fragment) {
            closeBordelloButton.setVisibility(View.VISIBLE);
        }

        @Override
        public void onFragmentViewPaused(BaseFragment fragment) {
            closeBordelloButton.setVisibility(View.INVISIBLE);
        }

        @Override
        public void onFragmentViewDestroyed(final BaseFragment fragment) {
            if (isFinishing()) {
                return;
            }

            if (fragment != null) {
                if (fragment.getListener() == this) {
                    fragment.setListener(null);
                }
            }

            getSupportFragmentManager().beginTransaction()
                    .remove(fragment)
                    .commitAllowingStateLoss();

            if (bordelloFragment != fragment)
            {
                return;
            }

            bordelloFragment = null;

            if (getSupportFragmentManager().getBackStackEntryCount() == 0)
            {
                cityInfoViewController.setMenuButtonVisibility(View.VISIBLE);
            }

            bordelloContainer.setVisibility(View.GONE);

            if (statsContainer.getVisibility() == View.VISIBLE) {
                closeStatButton.setVisibility(View.VISIBLE);
            }

            if (shopContainer.getVisibility() == View.VISIBLE) {
                closeShopButton.setVisibility(View.VISIBLE);
            }
        }
    };

    private BaseFragment.BaseFragmentListener wheelBaseFragmentListener = new BaseFragment.BaseFragmentListener() {
        @Override
        public void onFragmentViewResumed(BaseFragment fragment) {
            closeWheelButton.setVisibility(View.VISIBLE);
        }

        @Override
        public void onFragmentViewPaused(BaseFragment fragment) {
            closeWheelButton.setVisibility(View.INVISIBLE);
        }

        @Override
        public void onFragmentViewDestroyed(final BaseFragment fragment) {
            // Combines the shop listener's guard and try/catch with the sacrifice listener's
            // restore of the menu button based on the back stack.
            if (isFinishing() || !isCanStartFragments()) {
                return;
            }

            try {
                getSupportFragmentManager().beginTransaction()
                        .remove(fragment)
                        .commitAllowingStateLoss();
            } catch (IllegalStateException ex) {
                Log.d(LOG_TAG, ex.getMessage(), ex);
                return;
            }

            if (fragment != null) {
                if (fragment.getListener() == this) {
                    fragment.setListener(null);
                }
            }

            if (wheelFragment != fragment) {
                return;
            }

            wheelFragment = null;

            if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                cityInfoViewController.setMenuButtonVisibility(View.VISIBLE);
            }

            wheelContainer.setVisibility(View.GONE);

            if (statsContainer.getVisibility() == View.VISIBLE) {
                closeStatButton.setVisibility(View.VISIBLE);
            }

            if (shopContainer.getVisibility() == View.VISIBLE) {
                closeShopButton.setVisibility(View.VISIBLE);
            }
        }
    };

    private BaseFragment.BaseFragmentListener exchangeBaseFragmentListener = new BaseFragment.BaseFragmentListener() {
        @Override
        public void onFragmentViewResumed(BaseFragment fragment) {
            closeExchangeButton.setVisibility(View.VISIBLE);
        }

        @Override
        public void onFragmentViewPaused(BaseFragment fragment) {
            closeExchangeButton.setVisibility(View.INVISIBLE);
        }

        @Override
        public void onFragmentViewDestroyed(final BaseFragment fragment) {
            // Same as wheelBaseFragmentListener, for the exchange overlay.
            if (isFinishing() || !isCanStartFragments()) {
                return;
            }

            try {
                getSupportFragmentManager().beginTransaction()
                        .remove(fragment)
                        .commitAllowingStateLoss();
            } catch (IllegalStateException ex) {
                Log.d(LOG_TAG, ex.getMessage(), ex);
                return;
            }

            if (fragment != null) {
                if (fragment.getListener() == this) {
                    fragment.setListener(null);
                }
            }

            if (exchangeFragment != fragment) {
                return;
            }

            exchangeFragment = null;

            if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                cityInfoViewController.setMenuButtonVisibility(View.VISIBLE);
            }

            exchangeContainer.setVisibility(View.GONE);

            if (statsContainer.getVisibility() == View.VISIBLE) {
                closeStatButton.setVisibility(View.VISIBLE);
            }

            if (shopContainer.getVisibility() == View.VISIBLE) {
                closeShopButton.setVisibility(View.VISIBLE);
            }
        }
    };

    private BaseFragment.BaseFragmentListener bribeBaseFragmentListener = new BaseFragment.BaseFragmentListener() {
        // The bribe overlay has no close button field, so resume and pause do nothing; destroy
        // follows the wheel pattern.
        @Override
        public void onFragmentViewResumed(BaseFragment fragment) {

        }

        @Override
        public void onFragmentViewPaused(BaseFragment fragment) {

        }

        @Override
        public void onFragmentViewDestroyed(final BaseFragment fragment) {
            if (isFinishing() || !isCanStartFragments()) {
                return;
            }

            try {
                getSupportFragmentManager().beginTransaction()
                        .remove(fragment)
                        .commitAllowingStateLoss();
            } catch (IllegalStateException ex) {
                Log.d(LOG_TAG, ex.getMessage(), ex);
                return;
            }

            if (fragment != null) {
                if (fragment.getListener() == this) {
                    fragment.setListener(null);
                }
            }

            if (bribeFragment != fragment) {
                return;
            }

            bribeFragment = null;

            if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                cityInfoViewController.setMenuButtonVisibility(View.VISIBLE);
            }

            bribeContainer.setVisibility(View.GONE);

            if (statsContainer.getVisibility() == View.VISIBLE) {
                closeStatButton.setVisibility(View.VISIBLE);
            }

            if (shopContainer.getVisibility() == View.VISIBLE) {
                closeShopButton.setVisibility(View.VISIBLE);
            }
        }
    };

    private BaseFragment.BaseFragmentListener tutorialBaseFragmentListener = new BaseFragment.BaseFragmentListener() {
        @Override
        public void onFragmentViewResumed(BaseFragment fragment) {

        }

        @Override
        public void onFragmentViewPaused(BaseFragment fragment) {

        }

        @Override
        public void onFragmentViewDestroyed(final BaseFragment fragment) {
            // Same cleanup as the other overlays; its container is hidden once the tutorial's view
            // is destroyed.
            if (isFinishing() || !isCanStartFragments()) {
                return;
            }

            try {
                getSupportFragmentManager().beginTransaction()
                        .remove(fragment)
                        .commitAllowingStateLoss();
            } catch (IllegalStateException ex) {
                Log.d(LOG_TAG, ex.getMessage(), ex);
                return;
            }

            if (fragment != null) {
                if (fragment.getListener() == this) {
                    fragment.setListener(null);
                }
            }

            if (tutorialFragment != fragment) {
                return;
            }

            tutorialFragment = null;

            if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                cityInfoViewController.setMenuButtonVisibility(View.VISIBLE);
            }

            tutorialContainer.setVisibility(View.GONE);

            if (statsContainer.getVisibility() == View.VISIBLE) {
                closeStatButton.setVisibility(View.VISIBLE);
            }

            if (shopContainer.getVisibility() == View.VISIBLE) {
                closeShopButton.setVisibility(View.VISIBLE);
            }
        }
    };

    private SacrificeFragment.SacrificeFragmentListener sacrificeFragmentListener =
            new SacrificeFragment.SacrificeFragmentListener() {
        @Override
        public void openTop() {
            // Routes the sacrifice page's requests to the two pop-and-replace openers.
            openSacrificeTopFragment();
        }

        @Override
        public void openSacrificedCities() {
            openSacrificedCitiesFragment();
        }
    };
    //endregion

    //region Handlers
    private View.OnClickListener buttonClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // Every handled button plays the tap sound first.
            SoundPlayer.getPlayer().playSound(R.raw.effect_tap);

            if (v == closeShopButton) {
                // The close button hides itself at once. The fragment then goes through a pop plus
                // an explicit remove, and shopFragmentListener clears the field when the view is
                // destroyed.
                closeShopButton.setVisibility(View.INVISIBLE);
                if (shopFragment == null) {
                    return;
                }

                FragmentManager fragmentManager = getSupportFragmentManager();
                fragmentManager.popBackStack();
                fragmentManager.beginTransaction().remove(shopFragment).commitAllowingStateLoss();
            } else if (v == closeStatButton) {
                // Same steps for the stats overlay.
                closeStatButton.setVisibility(View.INVISIBLE);
                if (statsFragment == null) {
                    return;
                }

                FragmentManager fragmentManager = getSupportFragmentManager();
                fragmentManager.popBackStack();
                fragmentManager.beginTransaction().remove(statsFragment).commitAllowingStateLoss();
            } else if (v == closeSacrificeButton) {
                closeSacrificeButton.setVisibility(View.INVISIBLE);
                closeSacrificeFragment();
            } else if (v == closeBordelloButton) {
                closeBordelloButton.setVisibility(View.INVISIBLE);
                closeBordelloFragment();
            } else if (v == closeWheelButton) {
                closeWheelButton.setVisibility(View.INVISIBLE);
                closeWheelFragment();
            } else if (v == closeExchangeButton) {
                closeExchangeButton.setVisibility(View.INVISIBLE);
                closeExchangeFragment();
            } else if (v == exchangeButton) {
                openExchangeFragment();
            } else if (v == helpButton) {
                openTutorialFragment();
            }

            // Checked after every click, close buttons included; a value of zero or below opens
            // the rate dialog.
            if (Manager.getGameState().getTimeToRateRequestAppearance() <= 0) {
                RateDialog rate = new RateDialog(MainActivity.this);
                rate.show();
            }
        }
    };

    private View.OnClickListener bonusClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only views tagged with a BonusTag act. The flying view's current tag, or
            // nabiullinaSpeed's fixed X2 tag, picks the case, and BONUS_TAG_NONE matches no case.
            Object tag = v.getTag();
            if (tag == null || !(tag instanceof BonusTag)) {
                return;
            }

            BonusTag bonusTag = (BonusTag)tag;

            switch (bonusTag)
            {
                case BONUS_TAG_X7:
                    // The x3 and x7 bonuses both play the x7 sound, and clearing the animation
                    // stops the flight.
                    Manager.getGameManager().takeBonusX7();

                    SoundPlayer.getPlayer().playSound(R.raw.effect_x7);

                    flyingView.clearAnimation();
                    break;

                case BONUS_TAG_X3:
                    Manager.getGameManager().takeBonusX3();

                    SoundPlayer.getPlayer().playSound(R.raw.effect_x7);

                    flyingView.clearAnimation();
                    break;

                case BONUS_TAG_COIN:
                    // The coin sound plays before the reward is taken.
                    SoundPlayer.getPlayer().playSound(R.raw.effect_coin_tap_1);

                    Manager.getGameManager().takeCoinBonus();

                    flyingView.clearAnimation();
                    break;

                case BONUS_TAG_BRIBE:
                    SoundPlayer.getPlayer().playSound(R.raw.effect_coin_tap_3);

                    flyingView.clearAnimation();

                    // The bribe grants nothing here; it opens the bribe overlay instead.
                    openBribeFragment();
                    break;

                case BONUS_TAG_X2:
                    // The x2 bonus is granted only in onSuccess, together with an analytics event;
                    // cancel and fail only log.
                    Manager.getAdsManager().showRewardedAd(new CancelableBlock<Void>() {
                        @Override
                        public void onSuccess(Void arg) {
                            Manager.getGameManager().takeBonusX2();
                            Manager.getAnalyticsManager().sendAdsViewFromX2();
                            Log.i(LOG_TAG, "Advertisement was succeed");
                        }

                        @Override
                        public void onCancel() {
                            Log.i(LOG_TAG, "Advertisement was cancelled");
                        }

                        @Override
                        public void onFail(Exception e) {
                            Log.i(LOG_TAG, "Advertisement was failed");
                        }
                    });
                    break;
            }
        }
    };

    /**
     * Instance initialisers run before onCreate, so the animations can use this Random even though
     * it is declared last.
     */
    private Random random = new Random();
    //endregion
}
