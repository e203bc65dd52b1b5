/*
 * Shop row for one artifact, with a button to buy it with people and a second "crystal" button to
 * buy it with stars. A button tap plays a sound, checks that the player can pay, records the
 * chosen currency in buyState and starts the AutoProgressViewController. When the progress starts
 * showing, the buttons fade out. When it starts hiding, the recorded purchase is made, the buttons
 * fade back in and buyState returns to idle. setArtifact redraws the whole row and clears any
 * progress left over, while the public updateView only refreshes the two buy buttons.
 */
package com.torromex.rupee.controller.viewHolders;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.torromex.rupee.Common;
import com.torromex.rupee.R;
import com.torromex.rupee.controller.viewControllers.AutoProgressViewController;
import com.torromex.rupee.model.Block;
import com.torromex.rupee.model.CancelableBlock;
import com.torromex.rupee.model.Manager;
import com.torromex.rupee.model.game.entities.artifacts.Artifact;
import com.torromex.rupee.view.misc.PriceView;
import com.torromex.sound.SoundPlayer;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Locale;

public class ShopArtifactViewHolder extends RecyclerView.ViewHolder {

    private ImageView iconView;
    private TextView nameTextView;
    private TextView descTextView;
    private View buttonsContainer;
    private Animation buttonsShowAnimation;
    private Animation buttonsHideAnimation;

    private View peopleButton;
    private View crystalButton;
    private PriceView priceView;
    private TextView crystalCountTextView;

    private Artifact artifact;

    /**
     * The constructor swaps its grouping separator for a space, so 1234567 prints as "1 234 567".
     */
    private DecimalFormat decimalFormater = (DecimalFormat) NumberFormat.getInstance(Locale.getDefault());

    private AutoProgressViewController buyAutoprogress;

    private View.OnClickListener mButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            SoundPlayer.getPlayer().playSound(R.raw.effect_tap);
            // The clicked view is matched by identity to choose which currency to buy with.
            if (view == peopleButton){
                processBuyPeople();
            }else if (view == crystalButton){
                processBuyCoins();
            }
        }
    };

    private AutoProgressViewController.AutoProgressAnimateListener autoprogressListener = new AutoProgressViewController.AutoProgressAnimateListener() {
        @Override
        public void onStartShowing() {
            //Start buttons fade-out animation
            buttonsContainer.clearAnimation();
            buttonsContainer.startAnimation(buttonsHideAnimation);
            // INVISIBLE keeps the container's space in the layout while the progress view is
            // shown.
            buttonsContainer.setVisibility(View.INVISIBLE);
        }

        @Override
        public void onShowed() {

        }

        @Override
        public void onStartHiding() {
            SoundPlayer.getPlayer().playSound(R.raw.effect_artifact);
            //Start buttons fade-in animation
            buttonsContainer.clearAnimation();
            buttonsContainer.startAnimation(buttonsShowAnimation);
            buttonsContainer.setVisibility(View.VISIBLE);

            // The purchase happens here, at the end of the progress and not at the tap; the
            // currency recorded at tap time chooses the branch.
            switch (buyState){
                case ENUM_BUY_STATE_BUY_PEOPLE: {
                    // After the people purchase, an interstitial ad is requested; its callbacks
                    // are empty, so its outcome does not affect the row.
                    Manager.getGameManager().buyArtifactByPeople(artifact, null);
                    Manager.getAdsManager().showInterstitialAd(new CancelableBlock<Void>() {
                        @Override
                        public void onSuccess(Void response) {

                        }

                        @Override
                        public void onFail(Exception e) {

                        }

                        @Override
                        public void onCancel() {

                        }
                    });
                } break;
                case ENUM_BUY_STATE_BUY_CRYSTAL: {
                    Manager.getGameManager().buyArtifactByStars(artifact, null);
                } break;
            }

            // Returning to idle lets the next tap start a new purchase.
            buyState = ENUM_BUY_STATE_NOT_IN_BUY;
        }

        @Override
        public void onHided() {

        }
    };

    /**
     * Holds the people button's current enabled state so drawBuyButtons changes it only on a
     * transition; it carries over when the holder is rebound, as the button's state does.
     */
    private boolean isCanBuyForPeople = true;

    private static final int ENUM_BUY_STATE_NOT_IN_BUY = 0;
    private static final int ENUM_BUY_STATE_BUY_PEOPLE = 1;
    private static final int ENUM_BUY_STATE_BUY_CRYSTAL = 2;
    /**
     * The guard in both process methods stops a second purchase from starting while one is in
     * progress.
     */
    private int buyState = ENUM_BUY_STATE_NOT_IN_BUY;

    public ShopArtifactViewHolder(View itemView) {
        super(itemView);
        iconView = itemView.findViewById(R.id.shop_art_item_icon);
        nameTextView = itemView.findViewById(R.id.shop_art_item_name_text);
        descTextView = itemView.findViewById(R.id.shop_art_item_desc_text);

        buttonsContainer = itemView.findViewById(R.id.shop_art_item_buttons_container);

        peopleButton = itemView.findViewById(R.id.shop_art_item_price_view);
        peopleButton.setOnClickListener(mButtonClickListener);

        crystalButton = itemView.findViewById(R.id.shop_art_item_crystal_button);
        crystalButton.setOnClickListener(mButtonClickListener);

        buyAutoprogress = itemView.findViewById(R.id.shop_art_item_autoprogress);
        buyAutoprogress.setAnimateListener(autoprogressListener);

        // The people button is the PriceView itself, so that layout view must be a PriceView.
        priceView = (PriceView) peopleButton;
        crystalCountTextView = itemView.findViewById(R.id.shop_art_item_crystal_price_text);

        DecimalFormatSymbols symbol = decimalFormater.getDecimalFormatSymbols();
        symbol.setGroupingSeparator(' ');
        decimalFormater.setDecimalFormatSymbols(symbol);

        buttonsShowAnimation = AnimationUtils.loadAnimation(itemView.getContext(), R.anim.fade_in);
        buttonsHideAnimation = AnimationUtils.loadAnimation(itemView.getContext(), R.anim.fade_out);

        // Loads the two sounds this row plays.
        SoundPlayer.getPlayer().loadSounds(
                R.raw.effect_tap,
                R.raw.effect_artifact
        );
    }

    public Artifact getArtifact() {
        return artifact;
    }

    public void setArtifact(Artifact artifact) {
        this.artifact = artifact;
        updateView(true);
        // Runs after the redraw and stops any progress and buy state left from the artifact this
        // recycled holder showed before.
        reset();
    }

    public void updateView(){
        // Refreshes only the buy buttons, since the icon and text stay the same for a given
        // artifact.
        updateView(false);
    }

    public void reset(){

        buyAutoprogress.reset();
        buttonsContainer.clearAnimation();
        buttonsContainer.setVisibility(View.VISIBLE);
        buyState = ENUM_BUY_STATE_NOT_IN_BUY;

    }

    private void updateView(boolean fullUpdate){

        if (fullUpdate){
            drawIcon();
            drawText();
        }

        drawBuyButtons();

    }

    private void drawIcon(){
        int icon_id = artifact.getIconId();
        iconView.setImageResource(icon_id);
    }

    private void drawText(){
        int nameId = artifact.getNameId(itemView.getContext());
        // An id of 0 means there is no string resource, so the internal caption is shown; the
        // description falls back to the same caption.
        if (nameId == 0){
            nameTextView.setText(artifact.getCaptionInternal());
        }else {
            nameTextView.setText(nameId);
        }

        int descId = artifact.getDescId(itemView.getContext());
        if (descId == 0){
            descTextView.setText(artifact.getCaptionInternal());
        }else {
            descTextView.setText(descId);
        }
    }

    private void drawBuyButtons(){

        Common.PeopleStructure artifactPrice = Common.parsePeople(artifact.getPeoplePrice(), true);
        Common.PeopleStructure playerPeoples = Common.parsePeople(Manager.getGameState().getPeopleTotal(), false);

        // The people button shows only when the parsed price is non-null and has a non-zero value
        // or multiplier; otherwise it is removed from the layout.
        if (artifactPrice != null && (artifactPrice.getValue() != 0 || artifactPrice.getMultiplier() != 0)) {
            peopleButton.setVisibility(View.VISIBLE);
            priceView.setPeopleStructure(artifactPrice);

            // Enables when the player's people reach the price and disables when they fall below
            // it; if the affordability is unchanged, neither branch runs.
            if (!isCanBuyForPeople && playerPeoples.compareTo(artifactPrice) >= 0){
                //Enable button
                isCanBuyForPeople = true;
                peopleButton.setEnabled(true);
                priceView.getValueTextView().setEnabled(true);
            }else if (isCanBuyForPeople && playerPeoples.compareTo(artifactPrice) < 0){
                //Disable button
                isCanBuyForPeople = false;
                peopleButton.setEnabled(false);
                priceView.getValueTextView().setEnabled(false);
            }

        } else {
            peopleButton.setVisibility(View.GONE);
        }

        int coinsPrice = artifact.getStarsPrice();
        // A stars price of 0 means the artifact cannot be bought with stars, so that button is
        // hidden.
        if (coinsPrice == 0){
            crystalButton.setVisibility(View.GONE);
        }else {
            crystalButton.setVisibility(View.VISIBLE);
            crystalCountTextView.setText(decimalFormater.format(coinsPrice));
        }

    }

    private void processBuyPeople(){
        if (buyState != ENUM_BUY_STATE_NOT_IN_BUY){
            return;
        }

        // A player who cannot pay gets no feedback here; the press is simply dropped.
        if (!Manager.getGameManager().isEnoughPeoples(artifact.getPeoplePrice())){
            return;
        }

        //Start buy process
        buyState = ENUM_BUY_STATE_BUY_PEOPLE;
        buyAutoprogress.showAutoProgress();
    }

    private void processBuyCoins(){
        if (buyState != ENUM_BUY_STATE_NOT_IN_BUY){
            return;
        }

        // On a shortfall the alert gets the missing amount; for example, a price of 50 with 30
        // stars asks for 20. The purchase starts only if the alert reports success.
        if (Manager.getGameState().getStars() < artifact.getStarsPrice()){
            Manager.getAlertsManager().showStarShopAlertWithStarsNeeded(artifact.getStarsPrice() - Manager.getGameState().getStars(), new Block<Void>() {
                @Override
                public void onSuccess(Void response) {
                    buyState = ENUM_BUY_STATE_BUY_CRYSTAL;
                    buyAutoprogress.showAutoProgress();
                }

                @Override
                public void onFail(Exception e) {
                }
            });
        }else {
            //Start buy process
            buyState = ENUM_BUY_STATE_BUY_CRYSTAL;
            buyAutoprogress.showAutoProgress();
        }
    }

}
