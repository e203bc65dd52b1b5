/*
 * Shows a building's collector either as a countdown with a fading progress image or, once the
 * collector is ready, as a tappable label with the amount to collect. setBuilding stores the
 * building and forces a full redraw through checkTimer(true). A plain checkTimer() redraws the
 * image and clickability only when the collector's readiness differs from the ready flag, but it
 * rewrites the countdown text on every call while the collector is not ready. A tap takes the
 * collector's items, broadcasts an intent with the building id, and checks the timer again.
 */
package com.torromex.rupee.controller.viewControllers;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.torromex.rupee.Common;
import com.torromex.rupee.R;
import com.torromex.rupee.model.People;
import com.torromex.rupee.model.game.entities.city.Building;
import com.torromex.rupee.model.game.entities.city.Collector;

public class CollectorViewController  extends FrameLayout {

    private Building building;
    private ImageView imageProgress;
    private TextView counterTextView;
    /**
     * Readiness as last drawn. checkTimer(false) compares it with the collector so that the image
     * and clickability are redrawn only when readiness flips.
     */
    private boolean ready = false;

    public CollectorViewController(Context context) {
        super(context);
        init();
    }

    public CollectorViewController(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CollectorViewController(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init () {
        // Inflating into this view must come before the lookups, and before any checkTimer call
        // that writes to counterTextView.
        inflate(getContext(), R.layout.layout_collector, this);
        imageProgress = (ImageView) findViewById(R.id.image_progress);
        counterTextView = (TextView) findViewById(R.id.layout_collector_counter_text_view);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Runs before setClickable(ready) so that the flag already reflects the collector's
        // current state.
        checkTimer();

        setOnClickListener(onClickListener);
        // The listener is attached; clickability follows the ready state checkTimer last drew.
        setClickable(ready);
    }

    public Building getBuilding() {
        return building;
    }

    public void setBuilding(Building building) {

        this.building = building;

        // When this branch is taken, checkTimer can still switch the view to GONE if the building
        // is upgrading or the collector's own level is 0. INVISIBLE keeps the view's space in the
        // layout, while GONE does not.
        if (building != null && building.getCollector() != null && building.getLevel() > 0) {
            setVisibility(View.VISIBLE);
            checkTimer(true);

            // isInLayout exists only from API 18. Below that, requestLayout is always called; from
            // 18 on, it is skipped while a layout pass is already running.
            if (Build.VERSION.SDK_INT < 18) {
                requestLayout();
            } else if (!isInLayout()) {
                requestLayout();
            }

        } else {
            setVisibility(View.INVISIBLE);
        }
    }

    public void checkTimer() {
        checkTimer(false);
    }

    public void checkTimer(boolean force) {
        if (building!= null && building.getLevel() > 0 && !building.isUpgrading()
                && building.getCollector() != null && building.getCollector().getLevel() > 0) {

            setVisibility(View.VISIBLE);
            final Collector collector = building.getCollector();

            // && binds tighter than ||, so this branch runs when the collector is ready and either
            // the call is forced or the view was not ready. The early return keeps the countdown
            // below from overwriting the amount.
            if (collector.isReady() && force || collector.isReady() && !ready) {
                setClickable(true);
                counterTextView.setText(String.format("%s %s", Common.coolPeopleStringWithFormat(new People(collector.getItemsCount()), "+#.# "), getContext().getString(R.string.ruble)));
                imageProgress.setImageResource(R.drawable.city_collector_people_full);
                imageProgress.setAlpha(1f);

                ready = true;
                return;
            } else if (force || ready && !collector.isReady()){
                setClickable(false);
                imageProgress.setImageResource(R.drawable.city_collector_people_progress);
                imageProgress.setAlpha(0f);

                ready = false;
            }

            // The cast applies before the division, so milliseconds become whole seconds. A
            // negative result leaves the earlier text in place.
            int fullSeconds = (int) collector.getTimeToReady()/1000;
            if (fullSeconds < 0)
                return;

            // For example, 3725 seconds gives 1 hour, 2 minutes and 5 seconds, shown as "1:02:05".
            // 125 seconds gives "2:05".
            int hours = fullSeconds/3600;
            int minutes = (fullSeconds%3600)/60;
            int seconds = fullSeconds%60;

            String timeStr;
            if (hours > 0)
                timeStr = String.format("%d:%02d:%02d", hours, minutes, seconds);
            else
                timeStr = String.format("%d:%02d", minutes, seconds);

            // While not ready, the image's alpha follows partReady, so the image fades in as the
            // collector fills.
            if (!ready) {
                counterTextView.setText(timeStr);
                imageProgress.setAlpha((float) collector.partReady());
            }

        } else {
            setVisibility(View.GONE);
        }
    }

    private OnClickListener onClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (building != null && building.getCollector() != null) {
                Collector collector = building.getCollector();
                // take() runs before checkTimer, so the recheck sees a collector that is no longer
                // ready and switches back to the progress image.
                collector.take();
                Bundle bundle = new Bundle();
                bundle.putInt(Building.INTENT_KEY, building.getIdentifier());
                Common.sendIntent("ui_collector_tapped", bundle);
                if (collector.getKind() != Collector.COLLECTOR_KIND_PEOPLE) {
                    collector.getKind();
                }
                checkTimer();
            }
        }
    };

}
