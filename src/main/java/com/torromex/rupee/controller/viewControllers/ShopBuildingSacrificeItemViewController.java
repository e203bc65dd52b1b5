/*
 * Shows a building as a shop entry: an image, a name and a description looked up from resources by
 * the building's visual name, an amulet count, and buttons to buy with people, buy with stars, or
 * enter. setBuilding resets the entry and fully redraws it when a different building object is
 * passed in. onSecondTick, onPeopleTotalUpdated and onBuildingDone refresh parts of it. Buying
 * with people calls the game manager and then starts the manual progress. Buying with stars first
 * opens the star shop alert if the player is short, then runs the auto progress, whose hiding
 * phase makes the purchase. The child views come from onFinishInflate, and a building must be set
 * before any refresh method runs, because they all dereference it.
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
import com.torromex.rupee.model.game.entities.city.Building;
import com.torromex.rupee.view.misc.PriceView;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Locale;

public class ShopBuildingSacrificeItemViewController extends RelativeLayout {

    /**
     * Passed as the count to every price and purchase call, so prices and purchases are for one
     * unit.
     */
    private static final int ALTARS_CREATE_COUNT_MULTIPLIER = 1;

    private Building building;

    private View enterButton;
    private View buyButtonsContainer;
    private View buyPeopleButton;
    private View buyCoinsButton;

    private TextView buildingNameTextView;
    private TextView buildingDescriptionTextView;
    private PriceView buyPeoplePriceView;
    private TextView coinsPriceTextView;
    private TextView amuletsCountTextView;
    private ImageView buildingImageView;

    /**
     * The constructor swaps the grouping separator for a space. Where the locale groups thousands,
     * 12345 prints as "12 345".
     */
    private DecimalFormat decimalFormater = (DecimalFormat) NumberFormat.getInstance(Locale.getDefault());

    private ManualProgressViewController peopleManualprogress;

    private Animation buyButtonsContainerShowAnim;
    private Animation buttonsHideAnim;

    private AutoProgressViewController commonAutoprogress;

    private static final String TAG = ShopBuildingSacrificeItemViewController.class.getSimpleName();

    /**
     * The last availability that was drawn, so colours change only when it flips. Because it
     * starts true, an affordable first draw keeps the button's layout defaults.
     */
    private boolean prevUpdateBuyPeopleWasAvailable = true;

    private AutoProgressViewController.AutoProgressAnimateListener mCommonProgressListener = new AutoProgressViewController.AutoProgressAnimateListener() {
        @Override
        public void onStartShowing() {

            buyButtonsContainer.clearAnimation();
            buyButtonsContainer.startAnimation(buttonsHideAnim);
            buyButtonsContainer.setVisibility(INVISIBLE);
        }

        @Override
        public void onStartHiding() {

            buyButtonsContainer.clearAnimation();
            buyButtonsContainer.setVisibility(VISIBLE);
            buyButtonsContainer.startAnimation(buyButtonsContainerShowAnim);

            // The stars purchase happens when the auto progress starts hiding, not in the click
            // handler.
            Manager.getGameManager().buyUpgradeForBuildingByStars(building, ALTARS_CREATE_COUNT_MULTIPLIER);
        }

        @Override
        public void onShowed() {

        }

        @Override
        public void onHided() {

        }
    };

    private ManualProgressViewController.ManualProgressAnimateListener mPeopleProgressListener = new ManualProgressViewController.ManualProgressAnimateListener() {
        @Override
        public void onStartShowing() {
            // Hides the people button while the manual progress shows, which is why
            // drawBuyPeopleButton leaves it alone during an upgrade.
            buyPeopleButton.clearAnimation();
            buyPeopleButton.setVisibility(INVISIBLE);
            buyPeopleButton.startAnimation(buttonsHideAnim);
        }

        @Override
        public void onStartHiding() {

        }

        @Override
        public void onShowed() {

        }

        @Override
        public void onHided() {

        }
    };

    private OnClickListener buttonsClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {

            if (v == buyPeopleButton) {
                // On success the manual progress starts and the coins button is redrawn; a failure
                // changes nothing.
                Manager.getGameManager().buyUpgradeForBuilding(building, ALTARS_CREATE_COUNT_MULTIPLIER, new Block<Void>() {
                    @Override
                    public void onSuccess(Void object) {

                        drawManualProgress();
                        drawBuyCoinsButton();
                    }

                    @Override
                    public void onFail(Exception e) {

                    }
                });
            } else if (v == buyCoinsButton) {

                if (Manager.getGameState().getStars() < building.getStarsPrice(ALTARS_CREATE_COUNT_MULTIPLIER)) { // too low
                    // For example, with 30 stars and a price of 50, 20 is passed to the alert, and
                    // the purchase goes ahead only if the alert reports success.
                    int starsDef = building.getStarsPrice(ALTARS_CREATE_COUNT_MULTIPLIER) - Manager.getGameState().getStars();
                    Manager.getAlertsManager().showStarShopAlertWithStarsNeeded(starsDef, new Block<Void>() {
                        @Override
                        public void onSuccess(Void object) {
                            processBuyForCrystal();
                        }

                        @Override
                        public void onFail(Exception e) {

                        }
                    });
                } else { // normal
                    processBuyForCrystal();
                }
            } else if (v == enterButton) {
                Common.sendIntent("show_sacrifice");
            }
        }
    };

    public ShopBuildingSacrificeItemViewController(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // getDecimalFormatSymbols returns a copy, so the edited symbols must be set back for the
        // change to take effect.
        DecimalFormatSymbols symbols = decimalFormater.getDecimalFormatSymbols();
        symbols.setGroupingSeparator(' ');
        decimalFormater.setDecimalFormatSymbols(symbols);
    }

    public Building getBuilding() {
        return building;
    }

    public void setBuilding(Building building) {
        // Identity comparison: passing the same object again skips the image, name, description
        // and progress redraw, but reset still runs.
        boolean changed = (this.building != building);
        this.building = building;

        reset();
        updateView(changed);
    }

    private void processBuyForCrystal() {
        // Starting the auto progress fires mCommonProgressListener, which hides the buttons and
        // later makes the stars purchase.
        commonAutoprogress.showAutoProgress();
    }

    public ShopBuildingSacrificeItemViewController(Context context) {
        this(context, null);
    }

    public ShopBuildingSacrificeItemViewController(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        amuletsCountTextView = (TextView) findViewById(R.id.layout_shop_building_item_sacrifice_amulets_count_text);

        enterButton = findViewById(R.id.layout_shop_building_item_sacrifice_enter_button);
        enterButton.setOnClickListener(buttonsClickListener);

        buyButtonsContainer = findViewById(R.id.layout_shop_building_item_sacrifice_buy_buttons_container);
        buyPeopleButton = findViewById(R.id.layout_shop_building_item_sacrifice_buy_people_button);
        buyCoinsButton = findViewById(R.id.layout_shop_building_item_sacrifice_buy_coins_button);
        buyPeopleButton.setOnClickListener(buttonsClickListener);
        buyCoinsButton.setOnClickListener(buttonsClickListener);

        buildingNameTextView = (TextView) findViewById(R.id.layout_shop_building_item_sacrifice_name_text);
        buildingDescriptionTextView = (TextView) findViewById(R.id.layout_shop_building_item_sacrifice_description_text);
        // Uses the same id as buyPeopleButton, so this is the same view seen as a PriceView.
        buyPeoplePriceView = (PriceView) findViewById(R.id.layout_shop_building_item_sacrifice_buy_people_button);
        coinsPriceTextView = (TextView) findViewById(R.id.layout_shop_building_item_sacrifice_coins_price_text);

        buildingImageView = (ImageView) findViewById(R.id.layout_shop_building_item_sacrifice_building_image);

        commonAutoprogress = (AutoProgressViewController) findViewById(R.id.layout_shop_building_item_sacrifice_common_autoprogress);
        commonAutoprogress.setAnimateListener(mCommonProgressListener);

        peopleManualprogress = (ManualProgressViewController) findViewById(R.id.layout_shop_building_item_sacrifice_people_manual_progress);
        peopleManualprogress.setAnimateListener(mPeopleProgressListener);

        buyButtonsContainerShowAnim = AnimationUtils.loadAnimation(getContext(), R.anim.fade_in);
        buttonsHideAnim = AnimationUtils.loadAnimation(getContext(), R.anim.fade_out);
    }

    /**
     * Image, name, description and manual progress are redrawn only for a new building; the amulet
     * count and buttons are redrawn on every call.
     */
    private void updateView(boolean changed) {

        if (changed) {
            drawBuilding();
        }

        if (changed) {
            writeBuildingName();
        }

        if (changed) {
            writeBuildingDescription();
        }

        writeAmuletsCount();

        drawButtons();

        if (changed) {
            drawManualProgress();
        }
    }

    private void drawBuilding() {

        buildingImageView.setImageDrawable(null);
        // Locale.ENGLISH keeps the lower-casing independent of the device locale, so a visual name
        // "Altar" always looks up the drawable "shop_altar".
        String buildImageName = String.format("shop_%s", building.getVisualName().toLowerCase(Locale.ENGLISH));
        int id = getContext().getResources().getIdentifier(buildImageName, "drawable", getContext().getPackageName());
        buildingImageView.setImageResource(id);
    }

    private void writeBuildingName() {

        String buildNameKey = building.getVisualName().toLowerCase(Locale.ENGLISH);
        int id = getContext().getResources().getIdentifier(buildNameKey, "string", getContext().getPackageName());

        // getIdentifier returns 0 when no string resource matches, so the raw key is shown
        // instead.
        if (id == 0) {
            buildingNameTextView.setText(buildNameKey);
        } else {
            buildingNameTextView.setText(id);
        }
    }

    private void writeBuildingDescription() {

        // Looks up the key "<visual name>_desc" and falls back to that key when there is no match.
        String buildDescKey = String.format("%s_desc", building.getVisualName().toLowerCase(Locale.ENGLISH));
        int id = getContext().getResources().getIdentifier(buildDescKey, "string", getContext().getPackageName());

        if (id == 0) {
            buildingDescriptionTextView.setText(buildDescKey);
        } else {
            buildingDescriptionTextView.setText(id);
        }
    }

    private void writeAmuletsCount() {
        amuletsCountTextView.setText(Integer.toString(Manager.getSacrificeState().getImaginaryAmulets()));
    }

    /**
     * For example, 3725000 ms gives 1 hour, 62 - 60 = 2 minutes and 3725 - 120 - 3600 = 5 seconds,
     * formatted as "01:02:05".
     */
    private String generateTimeText(long millis) {

        String timeString = "";
        long hours = (millis / 1000) / 3600;
        long mins = ((millis / 1000) / 60) - hours * 60;
        long secs = ((millis / 1000)) - mins * 60 - hours * 3600;

        timeString = String.format("%02d:%02d:%02d", hours, mins, secs);
        return timeString;
    }

    private String generateTimerText(long millis) {

        long hours = (millis / 1000) / 3600;
        long mins = ((millis / 1000) / 60) - hours * 60;
        long secs = ((millis / 1000)) - mins * 60 - hours * 3600;

        String timerStr;
        // Drops the hours field when it is zero, so 125000 ms gives "02:05".
        if (hours == 0) {
            timerStr = String.format("%02d:%02d", mins, secs);
        } else {
            timerStr = String.format("%02d:%02d:%02d", hours, mins, secs);
        }

        return timerStr;
    }

    private void drawButtons() {

        drawBuyPeopleButton();
        drawBuyCoinsButton();
        drawEnterButton();
    }

    private void drawBuyPeopleButton() {

        // A building with a level above 0 no longer offers this purchase.
        if (building.getLevel() > 0) {

            buyPeopleButton.setVisibility(INVISIBLE);
            return;
        }

        Common.PeopleStructure peopleStructure = Common.parsePeople(building.getUpgradePrice(ALTARS_CREATE_COUNT_MULTIPLIER), false);

        // hide on progress
        if (building.isUpgrading()) {
            return;
        }

        // hide on free
        if (peopleStructure.getValue() == 0 && peopleStructure.getMultiplier() == 0) {

            buyPeopleButton.setVisibility(INVISIBLE);
            return;
        }

        // show otherwise, write price
        buyPeoplePriceView.setPeopleStructure(peopleStructure);
        buyPeopleButton.setVisibility(VISIBLE);

        // Multiplier is compared first, and value only breaks a tie on multiplier.
        Common.PeopleStructure totalPeopleStructure = Common.parsePeople(Manager.getGameState().getPeopleTotal(), false);

        // grey out if not enough
        if (totalPeopleStructure.compareTo(peopleStructure) >= 0) {

            // Returns when availability has not changed, so the background and colour are reset
            // only on a flip.
            if (prevUpdateBuyPeopleWasAvailable) {
                return;
            }

            prevUpdateBuyPeopleWasAvailable = true;

            buyPeopleButton.setBackgroundResource(R.drawable.button_active);
            buyPeoplePriceView.getValueTextView().setTextColor(getResources().getColor(R.color.text_default));
        } else {

            if (!prevUpdateBuyPeopleWasAvailable) {
                return;
            }

            prevUpdateBuyPeopleWasAvailable = false;

            buyPeopleButton.setBackgroundResource(R.drawable.button_inactive);
            buyPeoplePriceView.getValueTextView().setTextColor(getResources().getColor(R.color.text_list_item_desc));
        }
    }

    private void drawBuyCoinsButton() {

        // GONE here, unlike the INVISIBLE people button, so the coins button gives up its space.
        if (building.getLevel() > 0) {

            buyCoinsButton.setVisibility(GONE);
            return;
        }

        // hide on zero price
        int priceInCrystals = building.getStarsPrice(ALTARS_CREATE_COUNT_MULTIPLIER);
        if (priceInCrystals == 0) {

            buyCoinsButton.setVisibility(GONE);
            return;
        }

        // show otherwise, write price
        building.getStarsPriceWithoutSale(ALTARS_CREATE_COUNT_MULTIPLIER);

        // Uses the space-grouped formatter set up in the constructor.
        coinsPriceTextView.setText(decimalFormater.format(priceInCrystals));
        buyCoinsButton.setVisibility(VISIBLE);
    }

    private void drawEnterButton() {
        // Entering is offered only once the building has a level above 0.
        enterButton.setVisibility(building.getLevel() > 0 ? VISIBLE : INVISIBLE);
    }

    private void drawManualProgress() {

        // Only an upgrading building shows the manual progress.
        if (!building.isUpgrading()) {
            return;
        }

        // A hidden view fades in from 0, and a visible one fades out. setValue leaves the view
        // GONE, so a later call while the building is still upgrading starts it again.
        if (peopleManualprogress.getVisibility() != VISIBLE) {
            peopleManualprogress.startProgress(0);
        } else {
            peopleManualprogress.setValue(1, false);
        }
    }

    /**
     * Runs once per tick; the name, description, image, amulet count and enter button are not
     * refreshed here.
     */
    public void onSecondTick() {
        drawManualProgress();
        drawBuyPeopleButton();
        drawBuyCoinsButton();
    }

    public void onPeopleTotalUpdated() {

        // During an upgrade, nothing is redrawn on a change in people; otherwise the buttons and
        // amulet count are redrawn without the full rebuild.
        if (!building.isUpgrading()) {
            updateView(false);
        }
    }

    /**
     * Stops the auto progress and shows the buy buttons again, which may have been hidden by
     * mCommonProgressListener.
     */
    public void reset() {

        commonAutoprogress.reset();
        buyButtonsContainer.setVisibility(VISIBLE);
    }

    public void onBuildingDone(int index) {

        // Completion notices for other buildings are ignored; index is matched against this
        // building's identifier.
        if (building.getIdentifier() != index) {
            return;
        }

        if (peopleManualprogress.getVisibility() == VISIBLE) {
            peopleManualprogress.setValue(1, true);
        }

        // Forces a full redraw because the finished building's level, buttons and progress state
        // have all changed.
        updateView(true);
    }
}
