/*
 * Runs the altar screen. It shows the imaginary amulet count, the total building levels that feed
 * it, and three bonus views whose taps change amulets and upgrade levels through the sacrifice
 * manager. The screen ends in confirmation dialogs that perform a sacrifice and reset game
 * progress. One of two layouts is inflated depending on whether any sacrifice has happened yet.
 * The extended layout adds a help pager, overall amulets, ranking place and total sacrifices, and
 * those fields stay null otherwise. onStart matches each altar upgrade to its bonus view by kind
 * before refreshing every label. The top and sacrificed-cities buttons are forwarded to an
 * optional host listener.
 */
package com.torromex.rupee.controller.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import com.torromex.rupee.R;
import com.torromex.rupee.controller.adapters.SacrificeHelpViewPagerAdapter;
import com.torromex.rupee.controller.viewControllers.ViewPagerIndicator;
import com.torromex.rupee.model.Manager;
import com.torromex.rupee.model.game.AltarUpgrade;
import com.torromex.rupee.model.game.entities.city.Building;
import com.torromex.rupee.view.SacrificeBonusView;
import com.torromex.sound.SoundPlayer;

public class SacrificeFragment extends BaseFragment {

    /**
     * This is the host-supplied callback for the two titan buttons. It may be null, in which case
     * those taps only play the tap sound.
     */
    private SacrificeFragmentListener sacrificeListener;
    public SacrificeFragmentListener getSacrificeListener() {
        return sacrificeListener;
    }
    public void setSacrificeListener(SacrificeFragmentListener sacrificeListener) {
        this.sacrificeListener = sacrificeListener;
    }


    //layout elements
    private TextView amuletsCountTextView;
    private TextView amuletsCountDescriptionTextView;
    private TextView buildSpeedTextView;

    private SacrificeBonusView buildingSpeedBonusView;
    private SacrificeBonusView bankBonusView;
    private SacrificeBonusView cpcBonusView;

    private View sacrificeButton;

    //titan's{
    private ViewPager helpPager;
    private ViewPagerIndicator helpIndicator;

    private TextView amuletsOverallTextView;
    private TextView topPlaceTextView;
    /**
     * This is bound to the same view id as topPlaceContainer, so the background changes and the
     * visibility changes in updatePlace land on one view.
     */
    private View topPlaceBg;
    private View topButton;
    private TextView totalSacrificeTextView;
    private TextView kingdomsTextView;
    private View totalSacrificeButton;
    private View topPlaceContainer;
    //}titan's

    //adapters and listeners
    private SacrificeBonusView.SacrificeBonusViewListener sacrificeBonusViewListener = new SacrificeBonusView.SacrificeBonusViewListener() {
        @Override
        public void changeAmuletsCount(int diff) {
            // Once the manager applies diff, the amulet count, the building line and all three
            // bonus views are redrawn, not only the one tapped, since each reads the same manager
            // state.
            SoundPlayer.getPlayer().playSound(R.raw.effect_tap);
            Manager.getSacrificeManager().changeImaginaryAmulets(diff);

            updateAmuletsAndBuildings();
            buildingSpeedBonusView.update();
            bankBonusView.update();
            cpcBonusView.update();
        }

        @Override
        public void changeAmuletImaginaryLevel() {
            SoundPlayer.getPlayer().playSound(R.raw.effect_tap);
            // A level change only affects the summed percentage, so only that label is redrawn.
            updatePercentage();
        }
    };

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            SoundPlayer.getPlayer().playSound(R.raw.effect_tap);
            // One listener serves up to three buttons and tells them apart by identity. In the
            // plain layout topButton and totalSacrificeButton are null, so only sacrificeButton
            // can match.
            if (view == sacrificeButton) {
                doSacrifice();
            } else if (view == topButton) {
                openTop();
            } else if (view == totalSacrificeButton) {
                openSacrifice();
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = null;
        // Having at least one past sacrifice selects the titan layout. The same check below
        // decides whether the titan-only views are looked up, so the two checks must agree.
        if(Manager.getSacrificeState().getTotalSacrifices() > 0){
            rootView = inflater.inflate(R.layout.fragment_sacrifice_titan, container, false);
        }else{
            rootView = inflater.inflate(R.layout.fragment_sacrifice, container, false);
        }

        // These views are bound for either layout. The setListener and setOnClickListener calls
        // below would fail on a null view, so both layouts need these ids.
        amuletsCountTextView = (TextView) rootView.findViewById(R.id.sacrifice_update_amulets_count_text_view);
        amuletsCountDescriptionTextView = (TextView) rootView.findViewById(R.id.sacrifice_update_amulets_count_description_text_view);
        buildSpeedTextView = (TextView) rootView.findViewById(R.id.sacrifice_update_gold_percent_text_view);

        buildingSpeedBonusView = (SacrificeBonusView) rootView.findViewById(R.id.sacrifice_update_building_bonus_view);
        buildingSpeedBonusView.setListener(sacrificeBonusViewListener);

        bankBonusView = (SacrificeBonusView) rootView.findViewById(R.id.sacrifice_update_bank_bonus_view);
        bankBonusView.setListener(sacrificeBonusViewListener);

        cpcBonusView = (SacrificeBonusView) rootView.findViewById(R.id.sacrifice_update_cps_bonus_view);
        cpcBonusView.setListener(sacrificeBonusViewListener);

        sacrificeButton = rootView.findViewById(R.id.sacrifice_update_sacrifice_button);
        sacrificeButton.setOnClickListener(clickListener);


        //titan's
        if(Manager.getSacrificeState().getTotalSacrifices() > 0){
            helpPager = (ViewPager) rootView.findViewById(R.id.sacrifice_titan_view_pager);
            // The indicator is attached to the pager after the adapter is set, so it follows the
            // pager's pages.
            final SacrificeHelpViewPagerAdapter pagerAdapter = new SacrificeHelpViewPagerAdapter();
            helpPager.setAdapter(pagerAdapter);
            helpIndicator = (ViewPagerIndicator) rootView.findViewById(R.id.sacrifice_titan_view_pager_indicator);
            helpIndicator.setViewPager(helpPager);

            amuletsOverallTextView = (TextView) rootView.findViewById(R.id.sacrifice_titan_amulets_overall_text_view);
            topPlaceTextView = (TextView) rootView.findViewById(R.id.sacrifice_titan_top_place_text_view);
            topPlaceBg = rootView.findViewById(R.id.sacrifice_titan_top_place_container);
            topButton = rootView.findViewById(R.id.sacrifice_titan_top_button);
            topButton.setOnClickListener(clickListener);
            totalSacrificeTextView = (TextView) rootView.findViewById(R.id.sacrifice_titan_total_sacrifices_text_view);
            kingdomsTextView = (TextView) rootView.findViewById(R.id.sacrifice_titan_kingdoms_text_view);
            totalSacrificeButton = rootView.findViewById(R.id.sacrifice_titan_sacrifices_button);
            totalSacrificeButton.setOnClickListener(clickListener);
            // This is the same id as topPlaceBg; both fields point at one container view.
            topPlaceContainer = rootView.findViewById(R.id.sacrifice_titan_top_place_container);

        }

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();

        // The tap sound is loaded on every start so it is ready before any button or bonus tap
        // plays it.
        SoundPlayer.getPlayer().loadSounds(R.raw.effect_tap);

        // Null entries and kinds other than 1, 2 and 3 are skipped. If two upgrades share a kind,
        // the later one in the list ends up on the view.
        for (AltarUpgrade nextUpgrade : Manager.getSacrificeState().getAltarUpgrades()){
            if(nextUpgrade == null) continue;
            // upgrade kinds: 1 - building speed, 2 - bank, 3 - cps
            switch (nextUpgrade.getKind()){
                case 1:{
                    buildingSpeedBonusView.setAltarUpgrade(nextUpgrade);
                    break;
                }
                case 2:{
                    bankBonusView.setAltarUpgrade(nextUpgrade);
                    break;
                }
                case 3:{
                    cpcBonusView.setAltarUpgrade(nextUpgrade);
                    break;
                }
            }
        }

        // This runs after the bonus views have received their upgrades, so the percentage and
        // counts reflect the current state.
        updateAll();
    }

    private void updateAll(){
        updateAmuletsAndBuildings();
        updatePercentage();

        //titan's
        if(Manager.getSacrificeState().getTotalSacrifices() > 0 && amuletsOverallTextView != null){
            updateAmuletsOverall();
            updatePlace();
            updateSacrifices();
        }
    }

    private void updateAmuletsAndBuildings(){
        amuletsCountTextView.setText(Integer.toString(Manager.getSacrificeState().getImaginaryAmulets()));

        // This sums building levels, not the number of buildings: three buildings at levels 2, 1
        // and 4 count as 7.
        int buildingCount = 0;
        for (Building nextBuilding : Manager.getGameState().getBuildings()) {
            buildingCount += nextBuilding.getLevel();
        }
        int amuletsPretendent = Manager.getSacrificeManager().amuletsFromBuildings();

        // Each number is followed by its plural form chosen for that count, giving text of the
        // form "<buildings> = <amulets>".
        String buildingString = String.format("%d %s", buildingCount, getResources().getQuantityString(R.plurals.counted_buildings, buildingCount));
        String amuletPretendentString = String.format("%d %s", amuletsPretendent, getResources().getQuantityString(R.plurals.counted_new_amulets, amuletsPretendent));

        amuletsCountDescriptionTextView.setText(String.format("%s = %s", buildingString, amuletPretendentString));
    }

    private void updatePercentage(){
        // Imaginary levels are summed across all upgrades, then scaled by the per-level fraction
        // and 100 to get a percent. For example, levels 2, 1 and 0 with a per-level value of 0.05
        // give 3 × 0.05 × 100 = 15.
        float percentage = 0;
        for(AltarUpgrade nextUpgrade : Manager.getSacrificeState().getAltarUpgrades()){
            percentage+= nextUpgrade.getImaginaryLevel();
        }
        percentage *= Manager.getGameDefaults().getAltarPercentagePerLevel() * 100;
        buildSpeedTextView.setText(getString(R.string.atlar_percentage_per_upgrade, percentage));
    }

    //titan's
    private void updateAmuletsOverall(){
        // This repeats the caller's guard, so the method does nothing when no sacrifice has
        // happened, even if called directly.
        if(Manager.getSacrificeState().getTotalSacrifices() <= 0){
            return;
        }

        amuletsOverallTextView.setText(Integer.toString(Manager.getSacrificeState().getAmuletsOverall()));
    }

    //titan's
    private void updatePlace(){
        if(Manager.getSacrificeState().getTotalSacrifices() <= 0){
            return;
        }

        int place = Manager.getMetaState().getTitansTopPlace();

        // Place 0 is treated as unranked. The container is hidden but keeps its space, since
        // INVISIBLE is used rather than GONE.
        if(place == 0){
            topPlaceContainer.setVisibility(View.INVISIBLE);
            return;
        }

        topPlaceContainer.setVisibility(View.VISIBLE);

        // The colour is reset on each call so that an earlier non-champion colour does not stick
        // after the place moves into 1–3.
        topPlaceTextView.setTextColor(getResources().getColor(R.color.text_default));


        // Places 1, 2 and 3 each get their own background. Any other value, including a negative
        // one, falls to the generic background and the non-champion colour.
        if(place == 1){
            topPlaceBg.setBackgroundResource(R.drawable.place_1_bg);
        }else if(place == 2){
            topPlaceBg.setBackgroundResource(R.drawable.place_2_bg);
        }else if(place == 3){
            topPlaceBg.setBackgroundResource(R.drawable.place_3_bg);
        }else{
            topPlaceTextView.setTextColor(getResources().getColor(R.color.text_tournament_stats_place_non_champs));
            topPlaceBg.setBackgroundResource(R.drawable.place_bg);
        }

        topPlaceTextView.setText(getString(R.string.stats_tournament_place, place));
    }

    //titan's
    private void updateSacrifices(){
        if(Manager.getSacrificeState().getTotalSacrifices() <= 0){
            return;
        }

        totalSacrificeTextView.setText(Integer.toString(Manager.getSacrificeState().getTotalSacrifices()));
        // The kingdom wording is the plural form chosen by the total sacrifice count, so 1 and 5
        // can read differently.
        kingdomsTextView.setText(getResources().getQuantityString(R.plurals.counted_kingdoms, Manager.getSacrificeState().getTotalSacrifices()));
    }

    private void sacrifice(){
        Manager.getSacrificeManager().sacrifice();
        Manager.resetGameProgress();
    }

    //titan's
    private void openTop(){
        if(sacrificeListener != null){
            sacrificeListener.openTop();
        }
    }

    //titan's
    private void openSacrifice(){
        if(sacrificeListener != null){
            sacrificeListener.openSacrificedCities();
        }
    }

    private void doSacrifice(){
        // If imaginary amulets are still unspent, the user is first reminded. Confirming that
        // reminder leads to the same reset dialog shown when none are left, so a sacrifice takes
        // one or two confirmations.
        if(Manager.getSacrificeState().getImaginaryAmulets() > 0){
            showAlertWithAmulets();
        }else{
            showAlertWithButtons();
        }
    }

    private void showAlertWithAmulets(){
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());

        dialogBuilder.setTitle(R.string.altar_alert_remind_amulets_title)
                .setMessage(R.string.altar_alert_remind_amulets_desc)
                .setPositiveButton(R.string.altar_alert_remind_amulets_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        showAlertWithButtons();
                    }
                }).setNegativeButton(R.string.altar_alert_prompt_confirm_no, null);

        dialogBuilder.show();
    }

    private void showAlertWithButtons(){
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());

        dialogBuilder.setTitle(R.string.altar_alert_want_reset_title)
                .setMessage(R.string.altar_alert_want_reset_desc)
                .setPositiveButton(R.string.altar_alert_want_reset_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Only a positive answer here runs the sacrifice and the progress reset;
                        // cancelling leaves the game untouched.
                        sacrifice();
                    }
                }).setNegativeButton(R.string.altar_alert_want_reset_no, null);

        dialogBuilder.show();
    }

    /**
     * This dialog asks the user to type the confirmation string, which is also shown as the hint.
     * Only an exact match, including case and spacing, sacrifices; anything else shows a long
     * toast and changes nothing.
     */
    private void showAlertWithTextField(){
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        View viewInflated = LayoutInflater.from(getActivity()).inflate(R.layout.layout_edit_text_dialog,null);
        final EditText input = (EditText) viewInflated.findViewById(R.id.layout_alert_edit_text);
        input.setHint(R.string.altar_alert_prompt_confirm_text);


        builder.setTitle(R.string.altar_alert_prompt_confirm_title)
                .setMessage(R.string.altar_alert_prompt_confirm_desc)
                .setPositiveButton(R.string.altar_alert_prompt_confirm_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        if (input.getText().toString().equals(getString(R.string.altar_alert_prompt_confirm_text))){
                            sacrifice();
                        }else{
                            Toast.makeText(getActivity(), R.string.altar_alert_prompt_invalid_passphrase, Toast.LENGTH_LONG).show();
                        }
                    }
                })
                .setNegativeButton(R.string.altar_alert_prompt_confirm_no, null)
                .setView(viewInflated);

        builder.show();
    }

    /**
     * This is implemented by the host to open the titan ranking and the list of sacrificed cities.
     */
    public interface SacrificeFragmentListener{
        public void openTop();
        public void openSacrificedCities();
    }
}
