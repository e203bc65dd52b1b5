/*
 * Shows the bank shop screen: the bank's capacity, income per minute and collectable bullions,
 * plus two upgrade artifacts (bank capacity and bank income rate) that can be bought with people
 * or with stars. Views are looked up once in onCreateView. onStart wires the buttons, fills every
 * view through updateAll, and subscribes to two broadcasts and three bank event streams, all of
 * which onStop releases. updateArtifacts picks the current upgrades into two shared fields that
 * the buy handlers, updateArtifactButtons and updateNextArtifactsInfo all read, so nothing can be
 * shown or bought for an upgrade until it has run.
 */
package com.torromex.rupee.controller.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.torromex.rupee.Common;
import com.torromex.rupee.R;
import com.torromex.rupee.controller.core.EventManager;
import com.torromex.rupee.controller.viewControllers.BullionsViewController;
import com.torromex.rupee.controller.viewControllers.CityGeneralInfo;
import com.torromex.rupee.model.Block;
import com.torromex.rupee.model.Manager;
import com.torromex.rupee.model.People;
import com.torromex.rupee.model.game.entities.artifacts.Artifact;
import com.torromex.rupee.model.game.entities.artifacts.Artifacts;
import com.torromex.sound.SoundPlayer;

import rx.subscriptions.CompositeSubscription;

public class ShopBankFragment extends BaseShopFragment {

    private ViewGroup takeButton;
    private ViewGroup updateCapacityButton;
    private TextView updateCapacityButtonText;
    private ViewGroup updateCapacityButtonStars;
    private TextView updateCapacityButtonStarsText;

    private BullionsViewController bullionsViewController;

    private TextView textPPM;
    private TextView textCapacity;

    private ScrollView scrollView;

    private CityGeneralInfo cityGeneralInfo;

    private TextView textInfoIncreaseCapacity;
    private TextView textInfoIncreasePPM;

    /**
     * Capacity upgrade picked by updateArtifacts from the game state's available artifacts. It is
     * null when none is on offer, which keeps both capacity buttons hidden and makes the buy
     * handlers do nothing.
     */
    private Artifacts.ArtifactBankCapacity artifactCapacityAvailable;
    private ViewGroup updatePPSButton;
    private TextView updatePPSButtonText;
    private ViewGroup updatePPSButtonStars;
    private TextView updatePPSButtonStarsText;
    /**
     * Income-rate upgrade picked by updateArtifacts. It follows the same null rules as
     * artifactCapacityAvailable.
     */
    private Artifacts.ArtifactBankPPS artifactPPSAvalable;

    /**
     * Holds the three bank event subscriptions made in onStart. onStop clears it, which
     * unsubscribes them but keeps the container usable, so the next onStart can subscribe again
     * without doubling the callbacks.
     */
    private CompositeSubscription subscriptions = new CompositeSubscription();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View returnView = inflater.inflate(R.layout.fragment_bank, container, false);

        takeButton = returnView.findViewById(R.id.fragment_bank_take_button);

        updateCapacityButton = returnView.findViewById(R.id.fragment_bank_update_capacity);
        updateCapacityButtonText = returnView.findViewById(R.id.fragment_bank_update_capacity_text);
        updateCapacityButtonStars = returnView.findViewById(R.id.fragment_bank_update_capacity_starts);
        updateCapacityButtonStarsText = returnView.findViewById(R.id.fragment_bank_update_capacity_starts_text);

        updatePPSButton = returnView.findViewById(R.id.fragment_bank_update_ppm);
        updatePPSButtonText = returnView.findViewById(R.id.fragment_bank_update_ppm_text);
        updatePPSButtonStars = returnView.findViewById(R.id.fragment_bank_update_ppm_stars);
        updatePPSButtonStarsText = returnView.findViewById(R.id.fragment_bank_update_ppm_stars_text);

        bullionsViewController = returnView.findViewById(R.id.bullions_view_controller);

        scrollView = returnView.findViewById(R.id.fragment_bank_scroll_view);

        cityGeneralInfo = returnView.findViewById(R.id.city_general_info);

        textPPM = returnView.findViewById(R.id.text_p_per_minute);
        textCapacity = returnView.findViewById(R.id.text_capacity);

        textInfoIncreaseCapacity = returnView.findViewById(R.id.text_info_increase_capacity);
        textInfoIncreasePPM = returnView.findViewById(R.id.text_info_increase_ppm);

        return returnView;
    }

    @Override
    public int getShopKind() {
        return 3;
    }


    @Override
    public void onStart() {
        super.onStart();
        //SOUNDS
        SoundPlayer.getPlayer().loadSounds(new int[]{
                R.raw.effect_tap,
                R.raw.effect_coin_tap_3});



        // One shared listener serves all five buttons and tells them apart by view identity.
        takeButton.setOnClickListener(buttonsClickListener);
        updatePPSButton.setOnClickListener(buttonsClickListener);
        updatePPSButtonStars.setOnClickListener(buttonsClickListener);
        updateCapacityButton.setOnClickListener(buttonsClickListener);
        updateCapacityButtonStars.setOnClickListener(buttonsClickListener);

        // The scroll is posted so it runs after layout has measured the content. Before layout the
        // content height is not known, so scrolling to the bottom would have no effect.
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                scrollView.fullScroll(View.FOCUS_DOWN);
            }
        });

        // Fills every view from the current game state first, because the events subscribed below
        // only report later changes.
        updateAll();

        cityGeneralInfo.setCity(Manager.getGameState().getLocalCity());
        cityGeneralInfo.resumeUpdates();

        // Both broadcasts go to broadcastReceiver. The tick refreshes the bullions progress time,
        // and the artifact change re-picks the upgrades and redraws their buttons.
        Common.subscribeToIntent("ui_second_tick", broadcastReceiver);
        Common.subscribeToIntent("ui_available_artifacts_changed", broadcastReceiver);

        // Each bank event redraws only the views tied to what changed. Every event also recomputes
        // the upgrade previews, because the income preview is measured against the current rate.
        subscriptions.add(EventManager.getInstance().getBankUdpdatedCapacityEvent().subscribe(aVoid -> {
            updateCapacity();
            updateBullions();
            updateNextArtifactsInfo();
        }));
        subscriptions.add(EventManager.getInstance().getBankUdpdatedPPSEvent().subscribe(aVoid -> {
            updatePPMinute();
            updateBullions();
            updateNextArtifactsInfo();
        }));
        subscriptions.add(EventManager.getInstance().getBankUdpdatedEvent().subscribe(aVoid -> {
            updateCurrent();
            updateBullions();
            updateButtonTake();
            updateNextArtifactsInfo();
        }));
    }

    @Override
    public void onStop() {
        if (cityGeneralInfo != null) {
            cityGeneralInfo.stopUpdates();
        }
        Common.unsubcribeFromIntent(broadcastReceiver);

        if (subscriptions != null) {
            subscriptions.clear();
        }
        super.onStop();
    }

    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            switch (intent.getAction()) {
                case "ui_second_tick":
                    if (bullionsViewController != null) {
                        bullionsViewController.updateProgressTime();
                    }
                    break;
                case "ui_available_artifacts_changed":
                    updateArtifacts();
                    break;
            }
        }
    };

    private View.OnClickListener buttonsClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Collecting changes the bank's current amount, so everything is redrawn, including
            // the take button's enabled state.
            if (view == takeButton) {
                SoundPlayer.getPlayer().playSound(R.raw.effect_tap);
                SoundPlayer.getPlayer().playSound(R.raw.effect_coin_tap_3);
                Manager.getGameManager().collectBank();
                updateAll();
            } else if (view == updateCapacityButton) {
                // A null artifact, meaning none is on offer, is ignored inside the process
                // methods.
                processBuyArtifactByPeople(artifactCapacityAvailable);
            } else if (view == updateCapacityButtonStars) {
                processBuyArtifactByStars(artifactCapacityAvailable);
            } else if (view == updatePPSButton) {
                processBuyArtifactByPeople(artifactPPSAvalable);
            } else if (view == updatePPSButtonStars) {
                processBuyArtifactByStars(artifactPPSAvalable);
            }
        }
    };

    /**
     * Buys with people only when the player has enough. Otherwise it returns with no alert, unlike
     * the stars path.
     */
    private void processBuyArtifactByPeople(Artifact artifact) {
        if (artifact != null) {
            if (!Manager.getGameManager().isEnoughPeoples(artifact.getPeoplePrice())) {
                return;
            }

            Manager.getGameManager().buyArtifactByPeople(artifact, null);
        }
    }

    private void processBuyArtifactByStars(Artifact artifact) {
        if (artifact != null) {
            // When the player is short of stars, the star shop alert is opened with the shortfall.
            // For example, a price of 50 with 30 owned asks for 20. The purchase is retried in
            // onSuccess, and onFail does nothing.
            if (Manager.getGameState().getStars() < artifact.getStarsPrice()) {
                Manager.getAlertsManager().showStarShopAlertWithStarsNeeded(
                        artifact.getStarsPrice() - Manager.getGameState().getStars(),
                        new Block<Void>() {
                            @Override
                            public void onSuccess(Void data) {
                                Manager.getGameManager().buyArtifactByStars(artifact, null);
                            }

                            @Override
                            public void onFail(Exception e) {

                            }
                        });
                return;
            }

            // With enough stars the purchase goes straight through. Both purchase calls pass null
            // as their second argument.
            Manager.getGameManager().buyArtifactByStars(artifact, null);
        }
    }

    public void updateCurrent() {

    }

    /**
     * updateArtifacts runs last. It resets and re-picks both artifact fields and then also redraws
     * the upgrade buttons and previews.
     */
    public void updateAll() {
        updateCurrent();
        updateCapacity();
        updatePPMinute();
        updateBullions();
        updateButtonTake();
        updateArtifacts();
    }

    public void updateCapacity() {
        // The number pattern ends with a space, and the format adds another before the currency
        // string.
        textCapacity.setText(String.format("%s %s",
                Common.coolPeopleStringWithFormat(Manager.getGameState().getBankCapacity(), "#.# "),
                getResources().getString(R.string.ruble)));
    }

    /**
     * Game state gives the income for each charge part and the length of a part in milliseconds.
     * Scaling by 60000 / partChargeTime turns this into income per minute. For example, with a
     * 2000 ms part the multiplier is 30, so 5 per part shows as 150.
     */
    public void updatePPMinute() {
        long partChargeTime = Manager.getGameState().getBankPartChargeTime();
        double multiplier = 60 * 1000.0 / (double)partChargeTime;
        People finalPPS = Manager.getGameState().getBankPPS().multiply(multiplier);

        textPPM.setText(String.format("%s %s",
                Common.coolPeopleStringWithFormat(finalPPS, "#.# "),
                getResources().getString(R.string.ruble)));
    }

    public void updateBullions() {
        bullionsViewController.updateBullions();
    }

    public void updateButtonTake() {
        // The take button is enabled only while the bank holds a positive amount. Its children are
        // toggled as well, so their own enabled-state look follows the container.
        boolean enabled = Manager.getGameState().getBankCurrent().getValue() > 0;

        takeButton.setEnabled(enabled);
        for (int i = 0; i < takeButton.getChildCount(); i++) {
            takeButton.getChildAt(i).setEnabled(enabled);
        }
    }

    /**
     * Scans the available artifacts for the two bank upgrade kinds and then redraws their buttons.
     */
    private void updateArtifacts() {
        artifactCapacityAvailable = null;
        artifactPPSAvalable = null;

        for (Artifact avalable : Manager.getGameState().getAvailableArtifacts()) {
            // This check runs at the top of each pass, so the scan stops once one artifact of each
            // kind is held. Until then, a later artifact of a kind replaces the earlier one. With
            // the list [rate A, rate B, capacity C, rate D], the result is rate B and capacity C.
            if (artifactCapacityAvailable != null && artifactPPSAvalable != null) {
                break;
            }

            if (avalable instanceof Artifacts.ArtifactBankPPS) {
                artifactPPSAvalable = (Artifacts.ArtifactBankPPS)avalable;
            }

            if (avalable instanceof Artifacts.ArtifactBankCapacity) {
                artifactCapacityAvailable = (Artifacts.ArtifactBankCapacity)avalable;
            }
        }

        updateArtifactButtons();
    }

    private void updateArtifactButtons() {
        // Every button starts hidden, disabled and blank, so an upgrade with no artifact or no
        // price leaves its buttons hidden.
        updateCapacityButton.setEnabled(false);
        updateCapacityButton.setVisibility(View.INVISIBLE);
        updateCapacityButtonText.setText("");
        updateCapacityButtonStars.setEnabled(false);
        updateCapacityButtonStars.setVisibility(View.INVISIBLE);
        updateCapacityButtonStarsText.setText("");

        updatePPSButton.setEnabled(false);
        updatePPSButton.setVisibility(View.INVISIBLE);
        updatePPSButtonText.setText("");
        updatePPSButtonStars.setEnabled(false);
        updatePPSButtonStars.setVisibility(View.INVISIBLE);
        updatePPSButtonStarsText.setText("");

        // Owned people are parsed once and then compared against each artifact's parsed people
        // price.
        Common.PeopleStructure peopleOwned = Common.parsePeople(Manager.getGameState().getPeopleTotal(), false);

        if (artifactCapacityAvailable != null) {

            Common.PeopleStructure peoplePrice = Common.parsePeople(artifactCapacityAvailable.getPeoplePrice(), true);

            // A people price counts only when it parses and its value or multiplier is nonzero.
            // The button then shows the price but is enabled only when owned people are at least
            // that price.
            if (peoplePrice != null && (peoplePrice.getValue() != 0 || peoplePrice.getMultiplier() != 0.0)) {
                if (peopleOwned.compareTo(peoplePrice) >= 0) {
                    updateCapacityButton.setEnabled(true);
                }

                updateCapacityButtonText.setText(String.format("%s %s",
                        Common.coolPeopleStringWithFormat(artifactCapacityAvailable.getPeoplePrice(), "#.##"),
                        getString(R.string.ruble)));
                updateCapacityButton.setVisibility(View.VISIBLE);
            }

            // The stars button is shown and enabled whenever the stars price is positive, whatever
            // the player owns, because processBuyArtifactByStars handles a shortfall through the
            // star shop alert.
            if (artifactCapacityAvailable.getStarsPrice() > 0) {
                updateCapacityButtonStars.setEnabled(true);

                updateCapacityButtonStarsText.setText(Integer.toString(artifactCapacityAvailable.getStarsPrice()));
                updateCapacityButtonStars.setVisibility(View.VISIBLE);
            }
        }

        if (artifactPPSAvalable != null) {

            // Same rules as the capacity block, applied to the income-rate upgrade.
            Common.PeopleStructure peoplePrice = Common.parsePeople(artifactPPSAvalable.getPeoplePrice(), true);

            if (peoplePrice != null && (peoplePrice.getValue() != 0 || peoplePrice.getMultiplier() != 0.0)) {
                if (peopleOwned.compareTo(peoplePrice) >= 0) {
                    updatePPSButton.setEnabled(true);
                }

                updatePPSButtonText.setText(String.format("%s %s",
                        Common.coolPeopleStringWithFormat(artifactPPSAvalable.getPeoplePrice(), "#.##"),
                        getString(R.string.ruble)));
                updatePPSButton.setVisibility(View.VISIBLE);
            }

            if (artifactPPSAvalable.getStarsPrice() > 0) {
                updatePPSButtonStars.setEnabled(true);

                updatePPSButtonStarsText.setText(Integer.toString(artifactPPSAvalable.getStarsPrice()));
                updatePPSButtonStars.setVisibility(View.VISIBLE);

            }
        }

        updateNextArtifactsInfo();
    }

    /**
     * Previews what each picked upgrade adds. The capacity gain is power times the base capacity.
     * The rate gain is base × (1 + power) minus the current rate, scaled to per minute as in
     * updatePPMinute. For example, base 10, power 0.5, a current rate of 12 and 1000 ms parts give
     * (15 − 12) × 60 = +180.
     */
    private void updateNextArtifactsInfo() {
        try {
            // Cleared first so that an upgrade no longer on offer leaves no stale preview.
            textInfoIncreaseCapacity.setText("");
            if (artifactCapacityAvailable != null) {
                People capacityIncrease = new People(
                        artifactCapacityAvailable.getPower() * Manager.getGameDefaults().getBankCapacityBase());

                textInfoIncreaseCapacity.setText(String.format("%s %s",
                        Common.coolPeopleStringWithFormat(capacityIncrease, "+#.## "),
                        getString(R.string.ruble)));
            }

            textInfoIncreasePPM.setText("");
            if (artifactPPSAvalable != null) {

                People initialPPS = Manager.getGameState().getBankPPS();
                People finalPPS = new People(Manager.getGameDefaults().getBankPPSBase()
                        + (Manager.getGameDefaults().getBankPPSBase() * artifactPPSAvalable.getPower()));
                long partChargeTime = Manager.getGameState().getBankPartChargeTime();

                textInfoIncreasePPM.setText(String.format("%s %s",
                        Common.coolPeopleStringWithFormat(finalPPS
                                        .sum(initialPPS.multiply(-1))
                                        .multiply(60 * 1000.0 / (double)partChargeTime),
                                        "+#.## "),
                        getString(R.string.ruble)));
            }
        } catch (IllegalStateException e) {

        }
    }
}
