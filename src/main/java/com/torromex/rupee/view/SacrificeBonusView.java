/*
 * A LinearLayout row showing one AltarUpgrade: its image and description, its current bonus
 * percent, the amulet price of the next level and a button to buy it. The button is enabled only
 * when the sacrifice state's imaginary amulets cover that price. A purchase reports the cost and
 * the level change to an optional listener, raises the upgrade's level, and then refreshes the
 * row. Child views are found in onFinishInflate, so setAltarUpgrade must come after inflation.
 */
package com.torromex.rupee.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torromex.rupee.R;
import com.torromex.rupee.model.Manager;
import com.torromex.rupee.model.game.AltarUpgrade;

public class SacrificeBonusView extends LinearLayout {

    private ImageView bonusImage;
    private TextView bonusNameTextView;
    private TextView bonusPercentTextView;
    private TextView bonusPriceTextView;
    private View increaseButton;

    private AltarUpgrade altarUpgrade;

    private SacrificeBonusViewListener listener;

    public SacrificeBonusViewListener getListener() {
        return listener;
    }

    public void setListener(SacrificeBonusViewListener listener) {
        this.listener = listener;
    }

    public AltarUpgrade getAltarUpgrade() {
        return altarUpgrade;
    }

    /**
     * Setting the upgrade also fills in the image, the name and the changing fields; passing null
     * stores it but leaves the views as they were.
     */
    public void setAltarUpgrade(AltarUpgrade altarUpgrade) {
        this.altarUpgrade = altarUpgrade;
        prepareView();
    }

    public SacrificeBonusView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public SacrificeBonusView(Context context) {
        this(context, null);
    }

    public SacrificeBonusView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        bonusImage = (ImageView) findViewById(R.id.sacrifice_item_image_view);
        bonusNameTextView = (TextView) findViewById(R.id.sacrifice_item_building_name_text_view);
        bonusPercentTextView = (TextView) findViewById(R.id.sacrifice_item_building_percent_text_view);
        bonusPriceTextView = (TextView) findViewById(R.id.sacrifice_item_update_price_text_view);

        increaseButton = findViewById(R.id.sacrifice_item_update_button);
        increaseButton.setOnClickListener(clickListener);
    }

    private void prepareView(){
        // Only this entry point checks for null; update, its helpers and the click handler all
        // read altarUpgrade directly.
        if (altarUpgrade == null) {
            return;
        }
        bonusImage.setImageResource(altarUpgrade.getUpgradeImageId(getContext()));
        bonusNameTextView.setText(altarUpgrade.getUpgradeDesc(getContext()));
        update();
    }

    private void updateButtons(){
        // For example, with 40 amulets and a price of 50 the button is disabled, and at exactly 50
        // it is enabled.
        increaseButton.setEnabled(Manager.getSacrificeState().getImaginaryAmulets() >= altarUpgrade.getImaginaryNextLevelAmuletsPrice());
    }

    private void updateCurrentBonus(){
        // For example, a power of 0.25 shows as +25%, and level 0 shows a dash instead of +0%.
        if (altarUpgrade.getImaginaryLevel() > 0){
            bonusPercentTextView.setText(String.format("+%.0f%%", altarUpgrade.getImaginaryUpgradePower() * 100));
        } else {
            bonusPercentTextView.setText("—");
        }
    }

    private void updateBonusPrice(){
        bonusPriceTextView.setText(String.format("%d", altarUpgrade.getImaginaryNextLevelAmuletsPrice()));
    }

    /**
     * This is public so callers can refresh the row when the amulet amount changes elsewhere; it
     * does not reload the image or name.
     */
    public void update(){
        updateButtons();
        updateCurrentBonus();
        updateBonusPrice();
    }
    private OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            increaseBonus();
        }
    };
    private void increaseBonus() {
        // The price is read before increaseUpgradeLevel, so the listener is charged for the level
        // being bought rather than the one after it, and the delta is negative, for example -50.
        if (listener != null) {
            listener.changeAmuletsCount(-altarUpgrade.getImaginaryNextLevelAmuletsPrice());
        }
        // The level rises even without a listener, and in that case this view deducts no amulets.
        altarUpgrade.increaseUpgradeLevel();

        if (listener != null) {
            listener.changeAmuletImaginaryLevel();
        }

        update();
    }

    /**
     * These are the callbacks for a purchase: changeAmuletsCount gets the negative price first,
     * then changeAmuletImaginaryLevel is called after the level has risen.
     */
    public interface SacrificeBonusViewListener {
        void changeAmuletImaginaryLevel();


        void changeAmuletsCount(int delta);
    }

}
