/*
 * Runs the currency exchange on top of a shared ExchangeState. updateRate asks the network manager
 * for a rate feed and turns each hourly feed entry into a randomly perturbed, rounded rate in the
 * state's map. Buying is charged through the game manager's buyForPeople callback, and only then
 * are dollars and the running average cost updated; selling pays out People at once. Each
 * successful change ends with Manager.saveState(), and buy and sell prices stay 0 until a rate has
 * been stored.
 */
package com.torromex.rupee.model.exchange;

import android.util.Log;

import com.torromex.rupee.Common;
import com.torromex.rupee.model.Block;
import com.torromex.rupee.model.Manager;
import com.torromex.rupee.model.People;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExchangeManager {

    //region private fields
    private final String JSON_GLOBAL_ARRAY_NAME = "list", JSON_ARRAY_DATA_NAME = "data",
            JSON_TIME_NAME = "time", JSON_RATE_NAME = "Rate";

    private ExchangeState state;

    private final String LOG_TAG = ExchangeManager.class.getSimpleName();
    //endregion

    //region public methods

    public ExchangeManager(ExchangeState state) {
        this.state = state;
        if (this.state == null) {
            this.state = new ExchangeState();
        }
    }

    public void updateRate(final Block<Void> callback) {
        if (Manager.getNetworkManager() == null) {
            callback.onFail(new NullPointerException("network manager == null"));
            return;
        }
        Manager.getNetworkManager().requestExchangeCourse(new Block<JSONObject>() {
            @Override
            public void onSuccess(JSONObject o) {
                // The state is updated before the ui_exchange_price_updated intent goes out, so
                // receivers of that intent read the new rates; the caller's callback is optional
                // on both outcomes of the request.
                updateCourse(o);
                Common.sendIntent("ui_exchange_price_updated");
                if (callback != null)
                    callback.onSuccess(null);
            }

            @Override
            public void onFail(Exception e) {
                if (callback != null)
                    callback.onFail(e);
            }
        });
    }

    /**
     * The isCourseUpdated flag stops a second run while one is in progress; it is cleared again on
     * success and on a JSON parse failure.
     */
    private void updateCourse (JSONObject result) {

        if (state.isCourseUpdated())
            return;

        state.isCourseUpdated(true);
        try {
            JSONArray list = result.getJSONArray(JSON_GLOBAL_ARRAY_NAME);
            Random indexRandom = new Random();

            // This is the state's own map, not a copy, so new entries land in the state directly.
            TreeMap<Long, People> courseUpdatesTemp = state.getCourseUpdates();

            for (int i = 0; i < list.length(); i++){
                JSONObject updateObject = list.getJSONObject(i);
                // Integer division truncates the time to the start of its hour, e.g. 7265 becomes
                // 7200, so feed entries in one hour share a key and only the first one seen is
                // kept.
                Long timestamp = updateObject.getLong(JSON_TIME_NAME) / 3600 * 3600;
                if(!courseUpdatesTemp.containsKey(timestamp)){
                    double baseRate = updateObject.getJSONArray(JSON_ARRAY_DATA_NAME).getJSONObject(0)
                            .getDouble(JSON_RATE_NAME);
                    float randFloat = indexRandom.nextFloat();
                    double deltaSumPlusOne = state.getDelta() + 1;
                    double deltaDifferenceOne = 1 - state.getDelta();
                    // With DELTA 0.1 the width is 1.1 - 0.9 = 0.2, so coeff lies in [0.9, 1.1); a
                    // base rate of 60 with randFloat 0.5 gives coeff 1.0 and a rate of 60.00.
                    double random = randFloat * (deltaSumPlusOne - deltaDifferenceOne);
                    double coeff = (1 - state.getDelta()) + random;
                    double rate = baseRate * coeff;
                    BigDecimal roundedRate = new BigDecimal(rate).setScale(2, RoundingMode.HALF_UP);

                    courseUpdatesTemp.put(timestamp, new People(roundedRate.doubleValue()));
                }
            }
            // Trimming to entries newer than seven days before now (in seconds) happens only above
            // 10 entries, and the trimmed map feeds only the course array; the state's map keeps
            // every entry.
            int countRecords = 10;
            if (courseUpdatesTemp.size() > countRecords) {
                // keep only the updates of the last week for the course array
                TreeMap<Long, People> courseUpdatesTempReduce =
                        new TreeMap<>(Collections.reverseOrder());
                Date curTime = new Date();
                long hours24 = curTime.getTime() / 1000 - 60 * 60 * 24 * 7;
                for (Map.Entry<Long, People> entry : courseUpdatesTemp.entrySet()) {
                    if (entry.getKey() > hours24)
                        courseUpdatesTempReduce.put(entry.getKey(), entry.getValue());
                }
                courseUpdatesTemp = courseUpdatesTempReduce;
            }

            List<People> tmpArr;
            // Both this map and the one built by ExchangeState's constructor order keys
            // descending, so the first 10 values are the 10 newest hourly rates.
            if (courseUpdatesTemp.size() >= 10) {
                tmpArr = new ArrayList<>(courseUpdatesTemp.values()).subList(0, 10);
            } else {
                tmpArr = new ArrayList<>(courseUpdatesTemp.values());
            }
            state.setCourseArray(tmpArr);

            Manager.saveState();

            state.isCourseUpdated(false);
            Log.d(LOG_TAG, "course updated");
        } catch (JSONException e) {
            state.isCourseUpdated(false);
            Log.e(LOG_TAG, "Fail to update");
        }
    }

    /**
     * Floors the amount in place on the caller's object, e.g. 3.8 becomes 3, then charges amount
     * times the buy rate; the state changes only if that charge succeeds.
     */
    public void buyDollars(final People dollarCount){
        dollarCount.setValue(new BigDecimal(dollarCount.getValue()).
                setScale(0, RoundingMode.FLOOR).doubleValue());
        People buyPeople = dollarCount.multiply(state.getBuyCourse());

        Manager.getGameManager().buyForPeople(buyPeople, new Block<Void>() {
            @Override
            public void onSuccess(Void o) {
                // The rate is read again when this runs. The average is a weighted mean: an
                // average of 60 over 10 bought, plus 10 bought at 70, gives (600 + 700) / 20 = 65,
                // so the total must be updated between the two average setters.
                state.setDollars(state.getDollars().sum(dollarCount));
            //Средняя цена покупки всех долларов
            state.setAverageBoughtDollarsCost(
                            (state.getAverageBoughtDollarsCost() * state.getDollarsTotalBought()
                            .getValue() + dollarCount.multiply(state.getBuyCourse()).getValue()));
                    state.setDollarsTotalBought(state.getDollarsTotalBought().sum(dollarCount));
                    state.setAverageBoughtDollarsCost(state.getAverageBoughtDollarsCost() /
                            state.getDollarsTotalBought().getValue());

                    state.getOperations().add(0, new ExchangeOperation(ExchangeOperation.
                            OperationType.OPERATION_TYPE_BUY, state.getBuyCourse(),
                            dollarCount.multiply(state.getBuyCourse()), dollarCount));

                    Manager.saveState();
            }

            @Override
            public void onFail(Exception e) {

            }
        });
    }

    /**
     * Selling needs no confirmation: after flooring, a request larger than the balance is clamped
     * to the whole balance, e.g. holding 5 and asking 8 sells 5, which is removed and paid out at
     * the sell rate.
     */
    public void sellDollars(People dollarCount){
        dollarCount.setValue(new BigDecimal(dollarCount.getValue())
                .setScale(0, RoundingMode.FLOOR).doubleValue());
        People sellDollarCount = (state.getDollars().getValue() - dollarCount.getValue() < 0) ? state.getDollars() : dollarCount;
        state.setDollars(state.getDollars().sum(sellDollarCount.multiply(-1)));
        Manager.getGameManager().addPeople(sellDollarCount.multiply(state.getSellCourse()));
        state.getOperations().add(0, new ExchangeOperation(ExchangeOperation.OperationType.
                OPERATION_TYPE_SELL, state.getSellCourse(),
                sellDollarCount.multiply(state.getSellCourse()), sellDollarCount));
        Manager.saveState();
    }
    //endregion

    //region geters
    public double getBuyCourse(){
        return state.getBuyCourse();
    }

    public double getSellCourse(){
        return state.getSellCourse();
    }

    public double getCourseHoursAgo(boolean buy, int hour) {
        return state.getCourseHoursAgo(buy, hour);
    }

    public double getDollars(){
        return new BigDecimal(state.getDollars().getValue()).setScale(0, RoundingMode.FLOOR).doubleValue();
    }

    public double getAverageBoughtDollarsCost(){
        return state.getAverageBoughtDollarsCost();
    }

    /**
     * Returns the first key, the newest hour while the map keeps its descending order, or 0 before
     * any rate is stored.
     */
    public long getLastTimeUpdates() {
        long time = 0;
        if (!state.getCourseUpdates().isEmpty())
            time = state.getCourseUpdates().firstEntry().getKey();
        return time;
    }
    //endregion
}
