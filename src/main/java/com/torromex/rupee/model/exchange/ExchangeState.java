/*
 * Holds the exchange data: dollar balance, total ever bought and its average cost, the hourly rate
 * map, the displayed rate list and the trade history, plus a flag ExchangeManager uses to avoid
 * overlapping rate updates. Buy and sell prices come from the newest stored rate with a fixed
 * spread applied and rounded to cents. encodeWithCoder writes everything except the flag into a
 * JSONObject, and initWithCoder rebuilds a state from such an object, restoring the map's
 * descending order by inserting into a fresh state's map.
 */
package com.torromex.rupee.model.exchange;

import com.torromex.rupee.model.People;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExchangeState {

    //region private fields
    /*region keys */
    private static final String CDR_COURSE_UPDATES_ITEM_VALUE = "courseUpdatesItemValue";
    /**
     * JSON keys shared by encodeWithCoder and initWithCoder; renaming one makes previously saved
     * data load as missing values.
     */
    private static final String CDR_COURSE_UPDATES_ITEM_KEY = "courseUpdatesItemKey";
    private static final String CDR_COURSE_UPDATES = "courseUpdates";
    private static final String CDR_DOLLARS_AVERAGE_COST = "dollarsAverageCost";
    private static final String CDR_DOLLARS_TOTAL_BOUGHT = "dollarsTotalBought";
    private static final String CDR_DOLLARS_AMOUNT = "dollarsAmount";
    private static final String CDR_COURSE = "exchangeCourse";
    private static final String CDR_MADE_OPERATIONS_ITEM_TYPE = "madeOperationsItemType";
    private static final String CDR_MADE_OPERATIONS_ITEM_DOLLAR_AMOUNT = "madeOperationsItemDollarAmount";
    private static final String CDR_MADE_OPERATIONS_ITEM_PEOPLE_AMOUNT = "madeOperationsItemPeopleAmount";
    private static final String CDR_MADE_OPERATIONS_ITEM_CURRENT_COURSE = "madeOperationsItemCurrentCourse";
    private static final String CDR_MADE_OPERATIONS = "madeOperations";
    /*endregion*/

    private People                      dollars;
    private People                      dollarsTotalBought;
    private double                      averageBoughtDollarsCost;
    /**
     * Up to ten recent rates as set by ExchangeManager; it is saved and restored, but the price
     * getters here do not read it.
     */
    private List<People> courseArray;
    /**
     * Keyed by hour-aligned timestamps and ordered with the largest key first, so firstEntry is
     * the newest rate.
     */
    private TreeMap<Long, People>       courseUpdates;
    private ArrayList<ExchangeOperation>operations;
    /**
     * Not saved, so a restored state always starts with it false.
     */
    private boolean isCourseUpdated;


    /**
     * SPREAD is the fraction added for buying and removed for selling; DELTA bounds the random
     * rate perturbation in ExchangeManager to plus or minus that fraction.
     */
    private final double SPREAD = 0.005, DELTA = 0.1;
    //endregion

    //region constructors

    public ExchangeState () {
        dollars                     = new People(0.0);
        dollarsTotalBought          = new People(0.0);
        courseUpdates               = new TreeMap<>(Collections.reverseOrder());
        courseArray                 = new ArrayList<>();
        operations                  = new ArrayList<>();
        isCourseUpdated = false;
    }

    //endregion

    //region setters and getters
    public TreeMap<Long, People> getCourseUpdates() {
        return courseUpdates;
    }

    public void setCourseUpdates(TreeMap<Long, People> courseUpdates) {
        this.courseUpdates = courseUpdates;
    }

    public List<People> getCourseArray() {
        return courseArray;
    }

    public void setCourseArray(List<People> courseArray) {
        this.courseArray = courseArray;
    }

    public double getDelta() {
        return DELTA;
    }

    public double getSpread() {
        return SPREAD;
    }

    /**
     * Newest rate times 1.005, rounded half up to two decimals: 60.00 gives 60.30; returns 0 when
     * no rate is stored.
     */
    public double getBuyCourse() {
        if (courseUpdates.size() > 0) {
            double temp = courseUpdates.firstEntry().getValue().getValue();
            double result = temp * (1.0 + getSpread());
            result = new BigDecimal(result).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
            return result;
        } else
            return 0;
    };

    /**
     * Same as the buy price with the spread subtracted: 60.00 gives 59.70.
     */
    public double getSellCourse()  {
        if (courseUpdates.size() > 0) {
            double temp = courseUpdates.firstEntry().getValue().getValue();
            double result = temp * (1.0 - getSpread());
            result = new BigDecimal(result).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
            return result;
        } else
            return 0;
    };

    /**
     * Indexes the map's values in key order, so hours counts stored entries back from the newest
     * rather than clock hours; hours 3 needs at least four entries, otherwise 0 is returned.
     */
    public double getCourseHoursAgo(boolean buy, int hours) {
        double result = 0;
        if (courseUpdates.size() > hours) {
            double temp = ((People) courseUpdates.values().toArray()[hours]).getValue();
            if(buy)
                result = temp * (1 + getSpread());
            else
                result = temp * (1 - getSpread());
            result = new BigDecimal(result).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
        }

        return result;
    }

    public People getDollars() {
        return dollars;
    }

    public void setDollars(People dollars) {
        this.dollars = dollars;
    }

    public void setAverageBoughtDollarsCost(double averageBoughtDollarsCost) {
        this.averageBoughtDollarsCost = averageBoughtDollarsCost;
    }

    public double getAverageBoughtDollarsCost(){
        return averageBoughtDollarsCost;
    }

    public People getDollarsTotalBought() {
        return dollarsTotalBought;
    }

    public void setDollarsTotalBought(People dollarsTotalBought) {
        this.dollarsTotalBought = dollarsTotalBought;
    }

    public ArrayList<ExchangeOperation> getOperations() {
        return operations;
    }

    public boolean isCourseUpdated() {
        return isCourseUpdated;
    }

    /**
     * Setter for the update guard, named like the getter and told apart only by its argument.
     */
    public void isCourseUpdated(boolean courseUpdated) {
        isCourseUpdated = courseUpdated;
    }

    //endregion

    //region encoding

    public void encodeWithCoder(JSONObject into) {
        // Writes the balances, the course list, each map entry as a key/value object and each
        // operation with its type code; a JSONException is only printed, leaving whatever was
        // written before it in place.
        try {
            into.put(CDR_DOLLARS_AMOUNT, dollars.getValue());
            into.put(CDR_DOLLARS_AVERAGE_COST, averageBoughtDollarsCost);
            into.put(CDR_DOLLARS_TOTAL_BOUGHT, dollarsTotalBought.getValue());
            JSONArray exchangeCourse = new JSONArray();
            for (People courseUpdate : this.courseArray) {
                exchangeCourse.put(courseUpdate.getValue());
            }
            into.put(CDR_COURSE, exchangeCourse);
            JSONArray courseUpdates = new JSONArray();
            for (Map.Entry<Long, People> entry : this.courseUpdates.entrySet()) {
                JSONObject value = new JSONObject();
                value.put(CDR_COURSE_UPDATES_ITEM_KEY, entry.getKey());
                value.put(CDR_COURSE_UPDATES_ITEM_VALUE, entry.getValue().getValue());
                courseUpdates.put(value);
            }
            into.put(CDR_COURSE_UPDATES, courseUpdates);
            JSONArray operations = new JSONArray();
            for (ExchangeOperation operation : this.operations) {
                JSONObject value = new JSONObject();
                value.put(CDR_MADE_OPERATIONS_ITEM_CURRENT_COURSE, operation.currentCourse);
                value.put(CDR_MADE_OPERATIONS_ITEM_PEOPLE_AMOUNT, operation.peopleAmount.getValue());
                value.put(CDR_MADE_OPERATIONS_ITEM_DOLLAR_AMOUNT, operation.dollarAmount.getValue());
                value.put(CDR_MADE_OPERATIONS_ITEM_TYPE, operation.operationType.getValue());

                operations.put(value);
            }
            into.put(CDR_MADE_OPERATIONS, operations);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null for null input. Scalars use optDouble, which yields NaN when a key is absent.
     */
    public static ExchangeState initWithCoder(JSONObject exchange) {
        if (exchange == null) return null;

        ExchangeState state = new ExchangeState();
        state.dollars = new People(exchange.optDouble(CDR_DOLLARS_AMOUNT));
        state.averageBoughtDollarsCost = exchange.optDouble(CDR_DOLLARS_AVERAGE_COST);
        state.dollarsTotalBought = new People(exchange.optDouble(CDR_DOLLARS_TOTAL_BOUGHT));
        JSONArray exchangeCourse = exchange.optJSONArray(CDR_COURSE);
        for (int i = 0; i < exchangeCourse.length(); i++) {
            double update = exchangeCourse.optDouble(i);
            state.courseArray.add(new People(update));
        }
        JSONArray courseUpdates = exchange.optJSONArray(CDR_COURSE_UPDATES);
        for (int i = 0; i < courseUpdates.length(); i++) {
            Long key = courseUpdates.optJSONObject(i).optLong(CDR_COURSE_UPDATES_ITEM_KEY);
            double value = courseUpdates.optJSONObject(i).optDouble(CDR_COURSE_UPDATES_ITEM_VALUE);
            // Inserted into the new state's descending map, so the saved array's order does not
            // matter and a repeated key keeps its last value.
            state.courseUpdates.put(key, new People(value));
        }
        JSONArray operations = exchange.optJSONArray(CDR_MADE_OPERATIONS);
        for (int i = 0; i < operations.length(); i++) {
            double curCourse = operations.optJSONObject(i).optDouble(CDR_MADE_OPERATIONS_ITEM_CURRENT_COURSE);
            double pAmount = operations.optJSONObject(i).optDouble(CDR_MADE_OPERATIONS_ITEM_PEOPLE_AMOUNT);
            double dAmount = operations.optJSONObject(i).optDouble(CDR_MADE_OPERATIONS_ITEM_DOLLAR_AMOUNT);
            int type =  operations.optJSONObject(i).optInt(CDR_MADE_OPERATIONS_ITEM_TYPE);
            // The stored code is used as an index into values(), which matches getValue because
            // BUY is 0 and SELL is 1; a missing type reads as 0 and becomes BUY.
            ExchangeOperation.OperationType operationType = ExchangeOperation.OperationType.values()[type];
            // The list is rebuilt in saved order, which keeps newest first.
            state.operations.add(new ExchangeOperation(operationType, curCourse, new People(pAmount), new People(dAmount)));
        }
        return state;
    }
    //endregion
}
