/*
 * A RelativeLayout list item for a shop: it shows one Building with its image, name, description,
 * level, people-per-second figures and the buttons that buy it with people, stars or a rewarded
 * ad, plus a control that cycles how many units one purchase buys. setBuilding binds the building
 * and calls updateView, which redraws the image, level, name, description and manual progress only
 * when a different instance is bound; onSecondTick and onBuildingDone drive later refreshes. One
 * click listener sends each button to a GameManager purchase call, and the autoprogress listener
 * fades the buy buttons container in and out as that progress view hides and shows. Views are
 * looked up in onFinishInflate, so setBuilding must come after inflation. reset clears the
 * building and the chosen count so the view can be rebound to another building.
 */
package com.torromex.rupee.controller.viewControllers;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torromex.rupee.Common;
import com.torromex.rupee.R;
import com.torromex.rupee.model.Block;
import com.torromex.rupee.model.Manager;
import com.torromex.rupee.model.core.GameDefaults;
import com.torromex.rupee.model.game.GameManager;
import com.torromex.rupee.model.game.GameState;
import com.torromex.rupee.model.game.entities.city.Building;
import com.torromex.rupee.model.game.entities.city.Collector;
import com.torromex.rupee.view.misc.PriceView;
import com.torromex.sound.SoundPlayer;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class ShopBuildingSimpleItemViewController extends RelativeLayout {
    private static final String TAG = ShopBuildingSimpleItemViewController.class.getSimpleName();
    private Building building;
    private ShopBuildingLevelViewController levelViewController;
    private ImageView hasCollectorImageView;
    private TextView buildingNameTextView;
    private PriceView ppsBasePriceView;
    private PriceView ppsDisplayingPriceView;
    private TextView buildingDescriptionTextView;
    private ImageView buildingImageView;
    private View ppsBaseContainer;
    private View ppsDisplayingContainer;
    private View buyPeopleButton;
    private View buyAdsButton;
    private PriceView buyPeoplePriceView;
    private View buyCoinsButton;
    private TextView coinsPriceTextView;
    private View notAvailableView;
    private View buyButtonsContainer;
    private View multiplierButton;
    private View multiplierCoefficientContainer;
    private TextView multiplierCoefficientTextView;
    private ImageView multiplierAddImageView;
    private View saleContainer;
    private TextView saleTextView;
    private AutoProgressViewController commonAutoprogress;
    private ManualProgressViewController peopleManualprogress;
    private View multiplierBackgroundView;
    /**
     * Formats star prices with a space as the grouping separator. In locales that group digits,
     * 12345 renders as "12 345".
     */
    private DecimalFormat decimalFormater;
    private GameState state;
    private GameManager manager;
    private GameDefaults defaults;
    private boolean showMultiplier;
    private Animation buyButtonsContainerShowAnim;
    private Animation buttonsHideAnim;

    /**
     * Purchase counts offered by the multiplier button, sorted ascending so index 0 is the
     * smallest. The list is rebuilt from the game defaults on every updateView.
     */
    private List<Integer> buildingCountMultipliers;
    /**
     * Units bought per purchase. The value 0 means unset: reset stores 0, and the next updateView
     * replaces it with the building's own upgrade count.
     */
    private int buildingCountMultiplier;

    public ShopBuildingSimpleItemViewController(Context context) {
        this(context, null);
    }

    public ShopBuildingSimpleItemViewController(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShopBuildingSimpleItemViewController(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        decimalFormater = (DecimalFormat) NumberFormat.getInstance(Locale.getDefault());
        DecimalFormatSymbols decimalFormatSymbols = decimalFormater.getDecimalFormatSymbols();
        decimalFormatSymbols.setGroupingSeparator(' ');
        decimalFormater.setDecimalFormatSymbols(decimalFormatSymbols);
        // State, manager and defaults are cached once here. Several methods fetch them again from
        // Manager instead, so both paths are in use.
        state = Manager.getGameState();
        manager = Manager.getGameManager();
        defaults = Manager.getGameDefaults();
        showMultiplier = true;

    }

    /* Lifecycle */

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // In the layout editor preview the lookups and listener wiring below are skipped, which
        // leaves every view field null.
        if (isInEditMode())
            return;

        buyButtonsContainer = findViewById(R.id.layout_shop_building_item_simple_buy_buttons_container);

        buyPeopleButton = findViewById(R.id.layout_shop_building_item_simple_buy_people_button);
        buyAdsButton = findViewById(R.id.layout_shop_building_item_simple_buy_ads_button);
        buyCoinsButton = findViewById(R.id.layout_shop_building_item_simple_buy_coins_button);

        // The three buy buttons and the multiplier button share one listener, which tells them
        // apart by comparing view identity.
        buyPeopleButton.setOnClickListener(buttonsClickListener);
        buyCoinsButton.setOnClickListener(buttonsClickListener);
        buyAdsButton.setOnClickListener(buttonsClickListener);

        ppsBaseContainer = findViewById(R.id.layout_shop_building_item_simple_pps_base_price_view);
        ppsDisplayingContainer = findViewById(R.id.layout_shop_building_item_simple_pps_displaying_price_view);
        hasCollectorImageView = (ImageView) findViewById(R.id.layout_shop_building_item_simple_has_collector_image_view);

        levelViewController = (ShopBuildingLevelViewController) findViewById(R.id.layout_building_shop_item_level_view_controller);

        buildingNameTextView = (TextView) findViewById(R.id.layout_shop_building_item_simple_name_text);
        buildingDescriptionTextView = (TextView) findViewById(R.id.layout_shop_building_item_simple_description_text);

        // This and the people buy button come from the same id, so one view acts as both the
        // clickable button and the price display. The base PPS container and price view likewise
        // share one id.
        buyPeoplePriceView = (PriceView) findViewById(R.id.layout_shop_building_item_simple_buy_people_button);
        ppsBasePriceView = (PriceView) findViewById(R.id.layout_shop_building_item_simple_pps_base_price_view);
        ppsDisplayingPriceView = (PriceView) findViewById(R.id.layout_shop_building_item_simple_pps_displaying_price_view);
        coinsPriceTextView = (TextView) findViewById(R.id.layout_shop_building_item_simple_coins_price_text);

        buildingImageView = (ImageView) findViewById(R.id.layout_shop_building_item_simple_building_image);

        commonAutoprogress = (AutoProgressViewController) findViewById(R.id.layout_shop_building_item_simple_common_autoprogress);
        // The autoprogress view reports its show and hide phases so the buy buttons can be faded
        // out while it is on screen.
        commonAutoprogress.setAnimateListener(mCommonProgressListener);

        peopleManualprogress = (ManualProgressViewController) findViewById(R.id.layout_shop_building_item_simple_people_manual_progress);
        peopleManualprogress.setAnimateListener(mPeopleProgressListener);

        // Both fade animations are loaded once and reused for every show and hide of the buy
        // buttons container.
        buyButtonsContainerShowAnim = AnimationUtils.loadAnimation(getContext(), R.anim.fade_in);
        buttonsHideAnim = AnimationUtils.loadAnimation(getContext(), R.anim.fade_out);

        //Multiplier stuff
        multiplierBackgroundView = findViewById(R.id.layout_shop_building_item_simple_multiplier_bg);
        multiplierAddImageView = (ImageView) findViewById(R.id.layout_shop_building_item_simple_multiplier_coefficient_plus);
        multiplierCoefficientContainer = findViewById(R.id.layout_shop_building_item_simple_multiplier_coefficient_container);
        multiplierCoefficientTextView = (TextView) findViewById(R.id.layout_shop_building_item_simple_multiplier_coefficient_text);
        multiplierButton = findViewById(R.id.layout_shop_building_item_simple_multiplier_coefficient_button);
        multiplierButton.setOnClickListener(buttonsClickListener);

        //Sale
        saleTextView = (TextView) findViewById(R.id.layout_shop_building_sale_item_count);
        saleContainer = findViewById(R.id.layout_shop_building_item_simple_sale_crystal_container);


        //Not available
        notAvailableView = findViewById(R.id.layout_shop_building_item_simple_not_available_text);

        // The multiplier flag is true only when the screen width in pixels reaches the configured
        // minimum; the constructor defaults it to true.
        showMultiplier = getResources().getDisplayMetrics().widthPixels >= getResources().getDimensionPixelSize(R.dimen.building_shop_show_multiplier_min_width);
    }

    /* Accessors */

    public Building getBuilding() {
        return building;
    }

    /* Mutators */

    public void setBuilding(Building building) {
        // This is a reference comparison. Rebinding the same instance does only the partial
        // refresh. A first bind, where the old field was null, or a different building triggers
        // the full redraw.
        final boolean needRedrawCompletely = this.building != building;

        this.building = building;

        updateView(needRedrawCompletely);
    }

    /* Actions */

    private OnClickListener buttonsClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == buyPeopleButton) {
                SoundPlayer.getPlayer().playSound(R.raw.effect_tap);

                // A people purchase uses the currently chosen count. On success the autoprogress
                // is shown, which fades out the buy buttons through onStartShowing. A failure
                // leaves the view unchanged.
                Manager.getGameManager().buyUpgradeForBuilding(building, buildingCountMultiplier, new Block<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        commonAutoprogress.showAutoProgress();
                    }

                    @Override
                    public void onFail(Exception exc) {
                    }
                });

            } else if (v == buyAdsButton) {
                // An ad purchase always buys a single unit. The view is refreshed right after the
                // call returns, so it reflects the state at that moment and not the later ad
                // callback.
                buildForAds();
                updateView(false);

            } else if (v == buyCoinsButton) {
                // If stars are short, the star shop alert is opened with the shortfall. For
                // example, a price of 50 with 30 stars asks for 20, and the purchase goes ahead
                // only in the alert's success callback.
                if (Manager.getGameState().getStars() < building.getStarsPrice(buildingCountMultiplier)) {
                    Manager.getAlertsManager().showStarShopAlertWithStarsNeeded(building.getStarsPrice(buildingCountMultiplier) - Manager.getGameState().getStars(), new Block<Void>() {
                        @Override
                        public void onSuccess(Void aVoid) {
                            processBuyForCrystal();
                        }

                        @Override
                        public void onFail(Exception exc) {
                        }
                    });
                } else {
                    processBuyForCrystal();
                }

            } else if (v == multiplierButton) {
                //update multiplier
                int indexOfCurrentMultiplier = -1;
                // Finds the position of the current count in the sorted list; the index stays -1
                // when the count is not listed.
                for (int i = 0; i < buildingCountMultipliers.size(); i++) {
                    if (buildingCountMultipliers.get(i).equals(buildingCountMultiplier)) {
                        indexOfCurrentMultiplier = i;
                        break;
                    }
                }

                // The pre-increment followed by modulo steps to the next count and wraps around.
                // With counts [1, 10, 100] and 100 selected, index 2 becomes 3 % 3 = 0, giving 1.
                // An unlisted count goes from -1 to 0, which picks the smallest.
                int indexToSet = ++indexOfCurrentMultiplier % buildingCountMultipliers.size();
                buildingCountMultiplier = buildingCountMultipliers.get(indexToSet);

                // Only the buy controls depend on the count, so the rest of the item is not
                // redrawn.
                drawBuyElements();
            }
        }
    };

    private void processBuyForCrystal() {
        // The multiplier controls are hidden during a star purchase. onBuildingDone shows them
        // again.
        multiplierButton.setVisibility(INVISIBLE);
        multiplierAddImageView.setVisibility(INVISIBLE);

        // Both branches make the same purchase call; only a building that is not already upgrading
        // also starts the autoprogress view.
        if (building.isUpgrading()) {
            Manager.getGameManager().buyUpgradeForBuildingByStars(building, buildingCountMultiplier);
        } else {
            Manager.getGameManager().buyUpgradeForBuildingByStars(building, buildingCountMultiplier);
            commonAutoprogress.showAutoProgress();
        }
    }

    private void buildForAds() {
        final Runnable timers;

        // Picks which cooldown timestamps to record after the ad. The next available building
        // records its buy and self-watch times, which gate isReadyNextForAd and
        // checkTimerForPlusOne. The last available building records the current-building watch
        // time that checkTimerForPlusOne reads.
        if (building.getSortIndex() == manager.getNextAvailableBuildingIndex()) {
            // Self-boost timers for the next building
            timers = () -> {
                Manager.getGameState().setLastNextBuildingBought(System.currentTimeMillis());
                Manager.getGameState().setLastNextBuildingWatch(System.currentTimeMillis());
            };
        } else if (building == Manager.getGameState().getLastAvailableBuilding()) {
            // Plus one building, need reset timer
            timers = () -> {
                Manager.getGameState().setLastCurrentBuildingWatch(System.currentTimeMillis());
            };

        } else {
            timers = () -> {
            };
        }

        // The chosen timers run on both success and failure, so a failed ad also restarts the
        // cooldowns.
        Manager.getGameManager().buyUpgradeForBuildingByAds(building, 1, new Block<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                timers.run();

                // The building level is read when the callback fires. Above 1 it counts as an ad
                // from an existing building, otherwise as an ad from a new one.
                if (building.getLevel() > 1){
                    Manager.getAnalyticsManager().sendAdsViewFromOldBuilding();
                } else {
                    Manager.getAnalyticsManager().sendAdsViewFromNewBuilding();
                }
            }

            @Override
            public void onFail(Exception exc) {
                timers.run();
            }
        });
    }

    /* Updates */

    private AutoProgressViewController.AutoProgressAnimateListener mCommonProgressListener = new AutoProgressViewController.AutoProgressAnimateListener() {
        @Override
        public void onHided() {
        }

        @Override
        public void onStartHiding() {
            // When the autoprogress starts hiding, the buy buttons fade back in. clearAnimation
            // comes first so a running fade-out cannot leave the container hidden.
            SoundPlayer.getPlayer().playSound(R.raw.effect_coin_tap_3);
            buyButtonsContainer.clearAnimation();
            buyButtonsContainer.setVisibility(VISIBLE);
            buyButtonsContainer.startAnimation(buyButtonsContainerShowAnim);
        }

        @Override
        public void onStartShowing() {
            // Visibility is set to INVISIBLE after the fade-out starts, so the container keeps its
            // layout space while the progress view covers it.
            buyButtonsContainer.clearAnimation();
            buyButtonsContainer.startAnimation(buttonsHideAnim);
            buyButtonsContainer.setVisibility(INVISIBLE);
        }

        @Override
        public void onShowed() {
        }
    };

    /**
     * No action is taken on any phase of the manual progress animation.
     */
    private ManualProgressViewController.ManualProgressAnimateListener mPeopleProgressListener = new ManualProgressViewController.ManualProgressAnimateListener() {
        @Override
        public void onHided() {
        }

        @Override
        public void onStartHiding() {
        }

        @Override
        public void onStartShowing() {
        }

        @Override
        public void onShowed() {
        }
    };

    /**
     * resetBuildingCountMultiplier must run before drawBuyElements, because the ads button and the
     * multiplier controls read the first entry of the rebuilt list.
     */
    private void updateView(boolean redrawCompletely) {
        if (redrawCompletely) {
            drawBuilding();
            drawLevel();
            writeBuildingName();
            writeBuildingDescription();
        }

        setUpgradeTime();
        drawCollector();
        drawStatBars();

        resetBuildingCountMultiplier();
        drawBuyElements();

        if (redrawCompletely) {
            drawManualProgress();
        }
    }

    private void drawBuilding() {
        // The old image is cleared first so a missing resource cannot leave the previous
        // building's picture showing.
        buildingImageView.setImageDrawable(null);

        String prefix;

        // The drawable name is the visual name plus a suffix, lowercased. A visual name "Farm" at
        // level 0 gives "farm_blank", and at level 1 or above gives "farm_day".
        if (building.getLevel() > 0) {
            prefix = String.format("%s%s", building.getVisualName(), "_DAY").toLowerCase(Locale.ENGLISH);
        } else {
            prefix = String.format("%s%s", building.getVisualName(), "_BLANK").toLowerCase(Locale.ENGLISH);
        }

        // getIdentifier returns 0 when no drawable has that name.
        int resID = getContext().getResources().getIdentifier(prefix, "drawable", getContext().getPackageName());
        buildingImageView.setImageResource(resID);
    }

    private void drawLevel() {
        levelViewController.setCurrentLevel(building.getLevel());
    }

    private void writeBuildingName() {
        String key = building.getVisualName().toLowerCase(Locale.ENGLISH);
        int resID = getContext().getResources().getIdentifier(key, "string", getContext().getPackageName());

        // When no string resource exists, the lowercased key itself is shown, for example "farm".
        if (resID == 0) {
            buildingNameTextView.setText(key);
        } else {
            buildingNameTextView.setText(resID);
        }
    }

    private void writeBuildingDescription() {
        // The description key is the lowercased visual name with "_desc" appended, for example
        // "farm_desc"; the same raw-key fallback applies.
        String key = String.format("%s_desc", building.getVisualName().toLowerCase(Locale.ENGLISH));
        int resID = getContext().getResources().getIdentifier(key, "string", getContext().getPackageName());

        if (resID == 0) {
            buildingDescriptionTextView.setText(key);
        } else {
            buildingDescriptionTextView.setText(resID);
        }
    }

    private void setUpgradeTime() {

        Common.PeopleStructure upgradePrice = Common.parsePeople(building.getBaseUpgradePrice(), false);

        if (upgradePrice.getValue() == 0 && upgradePrice.getMultiplier() == 0) {
            return;
        }
    }

    /**
     * Splits milliseconds into hours, minutes left after whole hours, and seconds left after both.
     * For example, 3725000 ms gives hours 1, minutes 62 - 60 = 2 and seconds 3725 - 120 - 3600 =
     * 5, which prints as "01:02:05".
     */
    private String generateTimeText(long timeInMilis) {
        long hours = timeInMilis / (1000 * 3600);
        long minutes = timeInMilis / (1000 * 60);
        minutes -= hours * 60;
        long seconds = timeInMilis / 1000;
        seconds -= minutes * 60 + hours * 3600;

        return String.format("%02d:%02d:%02d", hours, minutes, seconds);
    }

    /**
     * Same split, but the hours field is dropped when it is zero. For example, 125000 ms prints as
     * "02:05", while 3725000 ms still prints "01:02:05".
     */
    private String generateTimerText(long timeInMilis) {
        long hours = timeInMilis / (1000 * 3600);
        long minutes = timeInMilis / (1000 * 60);
        minutes -= hours * 60;
        long seconds = timeInMilis / 1000;
        seconds -= minutes * 60 + hours * 3600;

        if (hours == 0) {
            return String.format("%02d:%02d", minutes, seconds);
        } else {
            return String.format("%02d:%02d:%02d", hours, minutes, seconds);
        }
    }

    private void drawCollector() {
        // The collector icon is hidden and cleared when there is no collector or the building has
        // not been built yet.
        if (building.getCollector() == null || building.getLevel() <= 0) {
            hasCollectorImageView.setImageResource(0);
            hasCollectorImageView.setVisibility(INVISIBLE);
            return;
        }

        int resourceID;

        // Only collectors of kind 0 get an icon
        if (building.getCollector().getKind() != Collector.COLLECTOR_KIND_PEOPLE) {
            resourceID = 0;
        } else {
            resourceID = R.drawable.city_collector_people_full;
        }

        // Here resourceID 0 marks a collector kind that has no icon, which is handled the same way
        // as no collector.
        if (resourceID == 0) {
            hasCollectorImageView.setImageResource(0);
            hasCollectorImageView.setVisibility(INVISIBLE);
        } else {
            hasCollectorImageView.setImageResource(resourceID);
            hasCollectorImageView.setVisibility(VISIBLE);
        }
    }

    private void drawStatBars() {
        drawBaseCps();
        drawPowerupCps();
    }

    private void drawBaseCps() {
        // The base people-per-second figure is shown in every refresh.
        Common.PeopleStructure pps = Common.parsePeople(building.getPeoplePerSecond(), false);

        ppsBasePriceView.setPeopleStructure(pps);

        ppsBaseContainer.setVisibility(VISIBLE);
    }

    private void drawPowerupCps() {
        Common.PeopleStructure basePPS = Common.parsePeople(building.getPeoplePerSecond(), false);
        Common.PeopleStructure disPPS = Common.parsePeople(building.getDisplayingPPS(), false);

        // The boosted figure is hidden with GONE when both the value and the multiplier match the
        // base, so it appears only when the two differ.
        if (basePPS.getValue() == disPPS.getValue() && basePPS.getMultiplier() == disPPS.getMultiplier()) {
            ppsDisplayingContainer.setVisibility(GONE);
        } else {
            ppsDisplayingContainer.setVisibility(VISIBLE);
            ppsDisplayingPriceView.setPeopleStructure(disPPS);
        }
    }

    private void drawBuyElements() {
        // Availability is read once and passed to each drawer; the ads button decides its
        // visibility without it.
        final boolean isAvailable = building.isAvailable();

        setNotAvailableMessage(!isAvailable);
        drawBuyAdsButton();
        drawBuyPeopleButton(isAvailable);
        drawBuyCoinsButton(isAvailable);
        updateBuildingsCountMultiplier(isAvailable);
    }

    private void setNotAvailableMessage(boolean isNotAvailable) {
        if (isNotAvailable) {
            notAvailableView.setVisibility(VISIBLE);
        } else {
            notAvailableView.setVisibility(GONE);
        }
    }

    private void drawBuyAdsButton() {
        // The ad button appears only when the smallest count is selected and either the plus-one
        // rule or the next-building rule passes.
        if ((isReadyLastForAd() || isReadyNextForAd()) && buildingCountMultipliers.get(0).equals(buildingCountMultiplier)) {
            buyAdsButton.setVisibility(VISIBLE);
        } else {
            buyAdsButton.setVisibility(GONE);
        }
    }

    private void drawBuyPeopleButton(boolean isAvailable) {
        // An unavailable building hides the button with INVISIBLE, which keeps its space, and the
        // price is not computed.
        if (isAvailable) {
            buyPeopleButton.setVisibility(VISIBLE);
        } else {
            buyPeopleButton.setVisibility(INVISIBLE);
            return;
        }

        // The price covers the whole chosen count. A zero value and zero multiplier mark a
        // building with nothing left to buy.
        Common.PeopleStructure upgradePrice = Common.parsePeople(building.getUpgradePrice(buildingCountMultiplier), false);
        buyPeoplePriceView.setPeopleStructure(upgradePrice);

        // We dont have upgrade price - means we have maxed building level count = we cannot upgrade anymore
        if (upgradePrice.getValue() == 0 && upgradePrice.getMultiplier() == 0) {
            buyPeopleButton.setVisibility(INVISIBLE);
            return;
        }

        // If we are currently upgrading, we dont want ot show price button here - we will show autoprogress view instead
        if (building.isUpgrading()) {
            return;
        }

        // Show button in regular mode
        buyPeopleButton.setVisibility(VISIBLE);

        // Set enabled/disabled button states
        Common.PeopleStructure peopleTotal = Common.parsePeople(Manager.getGameState().getPeopleTotal(), false);
        // A negative comparison means the player has fewer people than the price, so the button
        // gets the inactive background and the muted text color.
        if (peopleTotal.compareTo(upgradePrice) < 0) {
            buyPeopleButton.setBackgroundResource(R.drawable.button_inactive);
            buyPeoplePriceView.getValueTextView().setTextColor(getResources().getColor(R.color.text_list_item_desc));

        } else {
            buyPeopleButton.setBackgroundResource(R.drawable.button_active);
            buyPeoplePriceView.getValueTextView().setTextColor(getResources().getColor(R.color.text_default));

        }
    }

    private boolean isReadyLastForAd() {
        // The plus-one ad is offered only for the last available building, only once it has at
        // least level 1, and only after every cooldown in checkTimerForPlusOne has passed.
        return building == Manager.getGameState().getLastAvailableBuilding() && building.getLevel() >= 1 && checkTimerForPlusOne();
    }

    private boolean checkTimerForPlusOne() {
        // Each check is ANDed into the result, and all three use the same interval. For example,
        // with a 60000 ms interval, a rewarded ad watched 30 s ago makes the result false.
        boolean readyForAd = true;
        long currentTimeMillis = System.currentTimeMillis();

        // Last ads watching
        long between = currentTimeMillis - Manager.getGameState().getLastRewardedlWatch();
        readyForAd = readyForAd && between > Manager.getGameDefaults().getPlusOneBuildingAdsInterval();

        // Last next building buy
        readyForAd = readyForAd && currentTimeMillis - Manager.getGameState().getLastNextBuildingBought() > Manager.getGameDefaults().getPlusOneBuildingAdsInterval();

        // Last building buy & timer end
        readyForAd = readyForAd && currentTimeMillis - Manager.getGameState().getLastCurrentBuildingWatch() > Manager.getGameDefaults().getPlusOneBuildingAdsInterval();

        return readyForAd;
    }

    private boolean isReadyNextForAd() {
        // The next-building ad needs every condition below: a count of 1, two elapsed cooldowns,
        // this building being the next available one, a large enough shortfall and a positive
        // income.
        boolean readyForAd = true;
        long currentTimeMillis = System.currentTimeMillis();

        // Only for a single building purchase
        readyForAd = readyForAd && buildingCountMultiplier == 1;

        // Rewarded timer
        long between = currentTimeMillis - state.getLastRewardedlWatch();
        readyForAd = readyForAd && between > defaults.getNextBuildingAdsInterval();

        // self-boost timer
        between = currentTimeMillis - state.getLastNextBuildingWatch();
        readyForAd = readyForAd && between > defaults.getNextBuildingSelfInterval();

        // Building critical for next ads
        readyForAd = readyForAd && building.getSortIndex() == manager.getNextAvailableBuildingIndex();

        // Missing amount is more than the bound of per-second income
        readyForAd = readyForAd && building.getUpgradePrice(buildingCountMultiplier).getValue() - state.getPeopleTotal().getValue() > state.getPeoplePerSecond().getValue() * defaults.getNextBuildingAdsSumBound();

        // Pps is some
        readyForAd = readyForAd && Manager.getGameState().getPeoplePerSecond().getValue() > 0;

        return readyForAd;
    }

    private void drawBuyCoinsButton(boolean isAvailable) {
        if (isAvailable) {
            buyCoinsButton.setVisibility(VISIBLE);
        } else {
            buyCoinsButton.setVisibility(INVISIBLE);
            saleContainer.setVisibility(INVISIBLE);
            return;
        }

        // The star price covers the whole chosen count; 0 means no upgrade is left.
        int price = building.getStarsPrice(buildingCountMultiplier);

        //If price 0, its means there is no upgrades, just hide button
        if (price == 0) {
            buyCoinsButton.setVisibility(GONE);
            saleContainer.setVisibility(INVISIBLE);
            return;
        }

        //Update sale info
        int priceWithoutSale = building.getStarsPriceWithoutSale(buildingCountMultiplier);
        // The sale badge shows the undiscounted price only when a discount applies and no upgrade
        // is running.
        if (price < priceWithoutSale && !building.isUpgrading()) {
            saleContainer.setVisibility(VISIBLE);
            saleTextView.setText(Integer.toString(priceWithoutSale));
        } else {
            saleContainer.setVisibility(INVISIBLE);
        }

        // The price is shown through the space-grouping formatter set up in the constructor.
        coinsPriceTextView.setText(decimalFormater.format(price));

        buyCoinsButton.setVisibility(VISIBLE);
    }

    private void drawManualProgress() {
        // Manual progress is only drawn while the building is upgrading.
        if (!building.isUpgrading())
            return;

        // A hidden progress view is started from 0; a visible one is set to 1.
        if (peopleManualprogress.getVisibility() != VISIBLE) {
            peopleManualprogress.startProgress(0);
        } else {
            peopleManualprogress.setValue(1, false);
        }
    }

    private void resetBuildingCountMultiplier() {
        // A count of 0 or below means unset, so the building's own upgrade count becomes the
        // selection.
        if (buildingCountMultiplier <= 0) {
            buildingCountMultiplier = building.getBuildingUpgradesCount();
        }

        // The counts are the keys of the defaults map, copied and sorted ascending. The later
        // get(0) calls need at least one key.
        Set<Integer> mlpKeys = Manager.getGameDefaults().getBuildingsPurchaseCountMultipliers().keySet();
        List<Integer> keysList = new ArrayList<>(mlpKeys);
        Collections.sort(keysList);

        buildingCountMultipliers = keysList;
    }

    private void updateBuildingsCountMultiplier(boolean available) {
        // The smallest count uses the default colors and plus icon; any larger count switches to
        // the highlighted background and the red icon.
        if (buildingCountMultipliers.get(0).equals(buildingCountMultiplier)) {
            multiplierBackgroundView.setBackgroundColor(getContext().getResources().getColor(R.color.multiplier_bg_default));
            multiplierAddImageView.setImageResource(R.drawable.multiplier_add);
        } else {
            multiplierBackgroundView.setBackgroundColor(getContext().getResources().getColor(R.color.multiplier_bg_multiplied));
            multiplierAddImageView.setImageResource(R.drawable.multiplier_add_red);
        }

        multiplierCoefficientTextView.setText(Integer.toString(buildingCountMultiplier));

        // While upgrading, the chosen count stays visible but it cannot be changed.
        if (building.isUpgrading()) { //Upgrading right now
            multiplierButton.setVisibility(INVISIBLE);
            multiplierAddImageView.setVisibility(INVISIBLE);
            multiplierCoefficientContainer.setVisibility(VISIBLE);
            return;
        }

        if (!building.isUpgrading() && !available) {
            //Not available
            multiplierButton.setVisibility(INVISIBLE);
            multiplierAddImageView.setVisibility(INVISIBLE);
            multiplierCoefficientContainer.setVisibility(INVISIBLE);
            return;
        }

        //Its fine, we can draw everything like visible
        multiplierButton.setVisibility(VISIBLE);
        multiplierAddImageView.setVisibility(VISIBLE);
        multiplierCoefficientContainer.setVisibility(VISIBLE);
    }

    /* Notifications */

    public void onSecondTick() {
        // Each second, an idle building gets the partial refresh, which re-checks prices,
        // affordability and ad cooldowns. An upgrading building only advances its manual progress.
        if (!building.isUpgrading()){
            updateView(false);
        } else {
            drawManualProgress();
        }
    }

    public void onPeopleTotalUpdated() {
    }

    public void reset() {
        // Clearing the building makes the next setBuilding a full redraw. Setting the count to 0
        // makes the next updateView pick the new building's default. No tick or notification
        // should arrive before a building is bound again.
        building = null;
        commonAutoprogress.reset();
        peopleManualprogress.reset();
        buyButtonsContainer.setVisibility(VISIBLE);

        saleContainer.setVisibility(INVISIBLE);

        multiplierButton.setVisibility(VISIBLE);
        multiplierAddImageView.setVisibility(VISIBLE);
        buildingCountMultiplier = 0;
    }

    public void onBuildingDone(int buildingID) {
        // If it is not our building, we dont do anything
        if (building.getIdentifier() != buildingID) {
            return;
        }

        // If we are on manual progress, we need to show that upgrade is done
        if (peopleManualprogress.getVisibility() == VISIBLE) {
            // A visible manual progress bar is set to its full value before the full redraw.
            peopleManualprogress.setValue(1, true);
        }

        // A full redraw refreshes the image and level for the finished upgrade. The multiplier
        // controls are shown afterwards because processBuyForCrystal hid them.
        updateView(true);

        //Set multiplier btn visible
        multiplierAddImageView.setVisibility(VISIBLE);
        multiplierButton.setVisibility(VISIBLE);
    }

}
