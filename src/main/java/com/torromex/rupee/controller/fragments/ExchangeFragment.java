/*
 * Runs a dollar exchange panel in one of two modes, buying or selling, chosen by flagBuy.
 * updateView redraws rates for now and 2, 4 and 6 hours ago, labels, the dollar count and the
 * slider range, then puts the slider at its midpoint. The slider's progress times
 * coefficientSeekBar gives the dollar amount, which is priced at the buy or sell course.
 * isUpdatedView is false during a redraw, which stops listeners from reacting to programmatic
 * slider moves or handling taps mid-update. onCreateView asks the manager to refresh the rate, and
 * the fragment redraws only if the update time has moved forward.
 */
package com.torromex.rupee.controller.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.torromex.rupee.R;
import com.torromex.rupee.controller.viewControllers.CityGeneralInfo;
import com.torromex.rupee.model.Block;
import com.torromex.rupee.model.Manager;
import com.torromex.rupee.model.People;
import com.torromex.rupee.model.exchange.ExchangeManager;
import com.torromex.rupee.view.CourseView;
import com.torromex.rupee.view.ExchangerButtonSelectSellBuy;

/**
 * Exchanger at shop
 */
public class ExchangeFragment extends BaseFragment {
    private static final String LOG_TAG = ExchangeFragment.class.getSimpleName();

    /**
     * Hours between neighbouring rate fields: the four fields show 0, 2, 4 and 6 hours ago.
     */
    private final int RATE_HOUR_STEP = 2;
    private final int ONE_HOUR = 1;
    /**
     * Created in onCreateView on the main thread, so redraws posted from the rate callback run
     * there.
     */
    private Handler handlerGui;
    //flagBuy is true in buy mode
    //false in sell mode
    private boolean flagBuy;
    private ExchangeManager manager;
    private TextView[] ratesTextView;
    private TextView textViewBuySell;
    private RelativeLayout buttonBuySell;
    private TextView buttonBuySellText;
    private SeekBar seekBar;
    private LinearLayout salePanel;
    private CourseView averageBoughtDollars;
    private CourseView countDollar;
    private CourseView peoplesNow;
    private LinearLayout layoutAverageBoughtDollars;
    private CourseView dollars;
    private CourseView peoples;
    private ExchangerButtonSelectSellBuy buttonSelectBuy;
    private ExchangerButtonSelectSellBuy buttonSelectSell;

    /**
     * Dollars represented by one slider step. It is 1 unless the maximum exceeds
     * Integer.MAX_VALUE.
     */
    private double coefficientSeekBar;
    private CityGeneralInfo cityGeneralInfo;
    /**
     * Stays false until the first full redraw, and again during every later one.
     */
    private boolean isUpdatedView;

    @Override
    public void onResume() {
        super.onResume();
        // Redrawing on each resume picks up rate or balance changes made while the fragment was
        // away.
        updateView();
    }


    @Override
    public void onStart() {
        super.onStart();
        // cityGeneralInfo is found in onCreateView, which runs before onStart, and its updates are
        // stopped again in onStop.
        cityGeneralInfo.setCity(Manager.getGameState().getLocalCity());
        cityGeneralInfo.resumeUpdates();
    }

    @Override
    public void onStop() {
        cityGeneralInfo.stopUpdates();
        super.onStop();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        isUpdatedView = false;
        View v = inflater.inflate(R.layout.fragment_exchange, container, false);


        // Each new view opens in buy mode.
        flagBuy = true;
        // Array order must match the hour order, since updateView steps by RATE_HOUR_STEP from
        // zero.
        ratesTextView = new TextView[4];
        ratesTextView[0] = (TextView) v.findViewById(R.id.fragment_exchange_text_rate_now);
        ratesTextView[1] = (TextView) v.findViewById(R.id.fragment_exchange_text_rate_2hours_ago);
        ratesTextView[2] = (TextView) v.findViewById(R.id.fragment_exchange_text_rate_4hours_ago);
        ratesTextView[3] = (TextView) v.findViewById(R.id.fragment_exchange_text_rate_6hours_ago);

        textViewBuySell = (TextView) v.findViewById(R.id.fragment_exchange_buy_sell_text);
        buttonBuySell = (RelativeLayout) v.findViewById(R.id.fragment_exchange_button);
        buttonBuySellText = (TextView) v.findViewById(
                R.id.fragment_exchange_button_text);
        seekBar = (SeekBar) v.findViewById(R.id.fragment_exchange_seekbar);
        salePanel = (LinearLayout) v.findViewById(R.id.fragment_exchange_sale_panel);
        countDollar = (CourseView) v.findViewById(R.id.fragment_exchange_count_dollars);
        peoplesNow = (CourseView) v.findViewById(R.id.fragment_exchange_peoples_now);
        averageBoughtDollars = (CourseView) v.findViewById(R.id.fragment_exchange_average_bought_dollars);
        layoutAverageBoughtDollars = (LinearLayout) v.findViewById(R.id.fragment_exchange_layout_average_bought_dollars);
        dollars = (CourseView) v.findViewById(R.id.fragment_exchange_dollars);
        peoples = (CourseView) v.findViewById(R.id.fragment_exchange_peoples);
        buttonSelectBuy = (ExchangerButtonSelectSellBuy) v.findViewById(R.id.fragment_exchange_button_buy);
        buttonSelectSell = (ExchangerButtonSelectSellBuy) v.findViewById(R.id.fragment_exchange_button_sell);
        cityGeneralInfo = (CityGeneralInfo) v.findViewById(R.id.city_general_info);

        manager = Manager.getExchangeManager();

        buttonSelectBuy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are ignored before the first redraw. Tapping the mode already active does
                // nothing.
                if (!ExchangeFragment.this.isUpdatedView) {
                    return;
                }
                if (flagBuy) {
                    return;
                }
                flagBuy = true;
                updateView();
            }
        });

        buttonSelectSell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!ExchangeFragment.this.isUpdatedView) {
                    return;
                }
                if (!flagBuy) {
                    return;
                }
                flagBuy = false;
                updateView();
            }
        });


        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // onProgressChanged fires for code-driven setProgress too. The guard keeps
                // updateView's own slider moves from triggering a second recompute.
                if (ExchangeFragment.this.isUpdatedView) {
                    updateFromSeekBar();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        buttonBuySell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!ExchangeFragment.this.isUpdatedView) {
                    return;
                }
                // For example, progress 500 with coefficient 1 trades 500 dollars. A zero amount
                // does nothing.
                double amount = seekBar.getProgress() * coefficientSeekBar;


                if (amount == 0) {
                    return;
                }
                if (flagBuy) {
                    manager.buyDollars(new People(amount));
                } else {
                    manager.sellDollars(new People(amount));
                }
                // After a trade the redraw recomputes the maximum and moves the slider back to the
                // middle.
                updateView();
            }
        });

        handlerGui = new Handler();

        // The time is captured before updateRate, so the callback can tell whether this refresh
        // produced a newer rate.
        final long lastTimeUpdate = manager.getLastTimeUpdates();
        manager = Manager.getExchangeManager();
        final Block<Void> callback = new Block<Void>() {
            @Override
            public void onSuccess(Void object) {
                long updateTime = manager.getLastTimeUpdates();
                if (lastTimeUpdate < updateTime) {
                    //the rate has just been updated
                    handlerGui.post(new Runnable() {
                        public void run() {
                            updateView();
                        }
                    });
                }
            }

            // On failure the view keeps the rates it already shows.
            @Override
            public void onFail(Exception reason) {

            }
        };
        manager.updateRate(callback);
        return v;
    }

    private void updateView() {
        // A posted redraw can arrive after the fragment is detached, and getString needs it to be
        // attached.
        if (!isAdded()) {
            return;
        }
        isUpdatedView = false;


        int countHours = 0;
        for (TextView text : ratesTextView) {
            // Each field shows the course for the current mode, at 0, 2, 4 and 6 hours ago in
            // turn.
            text.setText(Double.toString(manager.getCourseHoursAgo(flagBuy, countHours)));
            countHours += RATE_HOUR_STEP;
        }

        if (flagBuy) {
            textViewBuySell.setText(getString(R.string.buy));
            buttonBuySellText.setText(getString(R.string.buy));
            // The third argument is true only for the button of the active mode. The fourth is
            // true for the buy button in both modes.
            buttonSelectBuy.setValue(manager.getBuyCourse(), 2,
                    true, true);
            buttonSelectSell.setValue(manager.getSellCourse(), 2, false, false);
        } else {
            textViewBuySell.setText(getString(R.string.sell));
            buttonBuySellText.setText(getString(R.string.sell));
            buttonSelectBuy.setValue(manager.getBuyCourse(), 2,
                    false, true);
            buttonSelectSell.setValue(manager.getSellCourse(), 2, true, false);
        }
        countDollar.setValueWithoutRouble(manager.getDollars(), 0);
        // The maximum is set first so the midpoint uses it: a maximum of 1000 puts the slider at
        // 500.
        updateMaxSeekBar();
        seekBar.setProgress(seekBar.getMax() / 2);
        // Called directly because the guard suppressed the listener during setProgress.
        updateFromSeekBar();
        isUpdatedView = true;
    }


    private void updateFromSeekBar() {

        try {

            dollars.setVisibility(View.VISIBLE);
            peoples.setVisibility(View.VISIBLE);

            // The price uses the active mode's course: 10 dollars at a course of 75.5 costs 755.0.
            double amount = seekBar.getProgress() * coefficientSeekBar;
            dollars.setValueWithoutRouble(amount, 0);
            double price = 0;
            if (flagBuy) {
                price = howMuchRublesInDollars(amount, manager.getBuyCourse());
            } else {
                price = howMuchRublesInDollars(amount, manager.getSellCourse());
            }
            peoples.setValue(price, 2);
            // The maximum is recomputed on every slider change, because the balance or course may
            // have changed.
            updateMaxSeekBar();
        } catch (IllegalStateException e) {
            Log.e(LOG_TAG, "exception seekBar", e);
        }
    }

    private void updateMaxSeekBar() {
        try {
            final int MAX_VALUE_SEEK_BAR = Integer.MAX_VALUE;

            double maxAmount;
            if (flagBuy) {
                // In buy mode the limit is what the total can buy: 1000 at a buy course of 50
                // allows 20 dollars. In sell mode it is the dollars held.
                maxAmount = Manager.getGameState().getPeopleTotal().getValue();
                maxAmount = howMuchDollarsInRubles(maxAmount, manager.getBuyCourse());
            } else {
                maxAmount = manager.getDollars();
            }
            //hack for double value -> max value for seekbar is Integer.MAX_VALUE
            coefficientSeekBar = 1;
            // Above Integer.MAX_VALUE the limit is clamped, and each step covers several dollars.
            // For example, maxAmount = 4 × MAX gives a coefficient of 4.
            if (maxAmount > MAX_VALUE_SEEK_BAR) {
                coefficientSeekBar = maxAmount / MAX_VALUE_SEEK_BAR;
                maxAmount = MAX_VALUE_SEEK_BAR;
            }
            // The cast drops any fraction, so a limit of 20.7 dollars becomes 20 steps.
            seekBar.setMax((int) maxAmount);
        } catch (IllegalStateException e) {
            Log.e(LOG_TAG, "exception seekBar", e);
        }
    }


    private double getAverageBoughtAllDollarsCost() {
        return manager.getAverageBoughtDollarsCost();
    }


    private double howMuchDollarsInRubles(double rubles, double course) {
        // Converts a sum into dollars by dividing by the course.
        return rubles / course;
    }


    private double howMuchRublesInDollars(double dollars, double course) {
        // Converts dollars into a price by multiplying by the course.
        return dollars * course;
    }
}
