/*
 * Static helpers shared across the game: they scale large values into a mantissa and a thousands
 * suffix for display, parse suffixed strings back into numbers, load and cache a JSON defaults
 * asset, clamp extreme doubles inside JSON trees, format time intervals, and wrap local broadcast
 * subscription and sending. Four of the display methods repeat the same loop, dividing the
 * magnitude by 1000 until it falls below 1000 or the suffix table runs out, and differ only in
 * what they return. The suffix table comes from a string resource once updateMultiplierLine has
 * run with a context, and from the built-in list before that. The asset loader and broadcast
 * helpers take their context from ClickerCoreApplication, so it must already be available when
 * they are called.
 */
package com.torromex.rupee;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.torromex.rupee.controller.core.ClickerCoreApplication;
import com.torromex.rupee.controller.core.IntentService;
import com.torromex.rupee.model.People;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Common {
    private final static String LOG_TAG = Common.class.getSimpleName();
    /**
     * Bounds applied by checkForMinMaxDouble; any double above 1.0E130 or below -1.0E130 is
     * replaced by the nearer bound.
     */
    private static double MAX_DOUBLE = 1.0E130;
    private static double MIN_DOUBLE = -1.0E130;
    /**
     * Fallback suffix table, split on the bar; entry n is the suffix for a value divided by 1000 n
     * times, so entry 0 serves values under 1000 and entry 2 is M.
     */
    private final static String multiplierLine = "|k|M|G|T|P|E|Z|Y|kY|MY|GY|TY|PY|EY|ZY|YY|kYY|MYY|GYY|TYY|PYY|EYY|ZYY|YYY";

    /**
     * A value shortened by parsePeople to at most six integer digits, with multiplier counting how
     * many times it was divided by 10.
     */
    public static class PeopleStructure implements Comparable<PeopleStructure> {
        private int value;
        private int multiplier;

        public int getValue() {
            return value;
        }

        public void setValue(int value) {
            this.value = value;
        }

        public int getMultiplier() {
            return multiplier;
        }

        public PeopleStructure(int value, int multiplier) {
            this.value = value;
            this.multiplier = multiplier;
        }

        @Override
        public String toString() {
            if (this.multiplier != 0) {
                return String.format("[%d] %d", this.multiplier, this.value);
            } else {
                return String.format("%d", this.value);
            }
        }

        @Override
        public int compareTo(PeopleStructure other) {
            if (other == null) {
                return 1;
            } else {
                if (other == this) {
                    return 0;
                }
                if (this.getMultiplier() == other.getMultiplier()) {
                    int comparingResult = this.getValue() - other.getValue();
                    return ((comparingResult < 0) ? -1 : (comparingResult == 0) ? 0 : 1);
                } else {
                    int comparingResult = this.getMultiplier() - other.getMultiplier();
                    return ((comparingResult < 0) ? -1 : (comparingResult == 0) ? 0 : 1);
                }
            }
        }
    }
    /**
     * Suffix table read from resources; once set it is never replaced, and getArrayMultipliers
     * prefers it over multiplierLine.
     */
    private static String multiplierLineLocal = null;
    /**
     * Only the first call with a non-null context loads the resource; later calls do nothing, even
     * with another context.
     */
    public static void updateMultiplierLine(Context context) {
        if (context != null)
            if (multiplierLineLocal == null)
                multiplierLineLocal = context.getResources().getString(R.string.multipliers);
    }


    /**
     * Parses a string such as "12k" into a number, multiplying by 1000 for each
     * k, m, g or t suffix step.
     */
    public static double parseCoolDoubleString(String str) {
        // Removes every ASCII letter so only the number is left for parseDouble; an input with
        // nothing left returns 0, and any other leftover text makes parseDouble throw.
        String k = str.replaceAll("[a-zA-Z]", ""); /* clip letters!! */
        if (k.equals("")) return 0;

        double value = Double.parseDouble(k);
        // Total of thousand-steps: each lowercase k adds 1, m adds 2, g adds 3 and t adds 4,
        // wherever they appear; uppercase letters are stripped above but not counted. For "1.5g",
        // m is 3 and the value becomes 1.5 × 1000³ = 1.5E9.
        int m = 0;

        m += 1 * countPattern(str, "k");
        m += 2 * countPattern(str, "m");
        m += 3 * countPattern(str, "g");
        m += 4 * countPattern(str, "t");

        for (int i = 0; i < m; ++i) {
            value *= 1000;
        }

        return value;
    }

    /**
     * Returns how many times the magnitude was divided by 1000, capped at the last index of the
     * suffix table. For -2,500,000 the magnitude goes to 2500, then 2.5, giving 2.
     */
    public static int coolPeopleMultiplier(People people) {
        String[] symbols = getArrayMultipliers();
        boolean negative = people.getValue() < 0;
        if (negative) people = new People(-people.getValue());

        int multiplier = 0;

        while (people.getValue() >= 1000 && multiplier < symbols.length - 1) {
            people = people.multiply(1 / 1000.0);
            ++multiplier;
        }

        if (negative) people = new People(-people.getValue());
        return multiplier;
    }

    /**
     * Returns the scaled mantissa with the original sign restored, the partner of
     * coolPeopleMultiplier: -2,500,000 gives -2.5. Values whose magnitude is below 1000 come back
     * unchanged.
     */
    public static double coolPeopleValue(People people) {
        String[] symbols = getArrayMultipliers();
        boolean negative = people.getValue() < 0;
        if (negative) {
            people = new People(-people.getValue());
        }

        int multiplier = 0;

        // Each pass scales by 1/1000 through People.multiply; the cap keeps the count a valid
        // index into the suffix table, so a value past the end of the table stays at 1000 or more.
        while (people.getValue() >= 1000 && multiplier < symbols.length - 1) {
            people = people.multiply(1 / 1000.0);
            ++multiplier;
        }

        if (negative) people = new People(-people.getValue());
        return people.getValue();
    }

    /**
     * split takes a regex, hence the escaped bar; it keeps a leading empty field and drops only
     * trailing ones, so a table that starts with a bar puts the unscaled suffix at index 0.
     */
    private static String[] getArrayMultipliers() {
        String multipliers;
        if (multiplierLineLocal != null) {
            multipliers = multiplierLineLocal;
            return multipliers.split("\\|");
        }
        multipliers = multiplierLine;
        return multipliers.split("\\|");
    }

    public static String coolPeopleStringWithFormatMultiplier(double general) {
        return coolPeopleStringWithFormatMultiplier(new People(general));
    }

    /**
     * Returns only the suffix, found with the same scaling loop as coolPeopleMultiplier; the
     * mantissa is discarded.
     */
    public static String coolPeopleStringWithFormatMultiplier(People general) {
        String[] symbols = getArrayMultipliers();
        boolean negative = general.getValue() < 0;
        if (negative) general = new People(-general.getValue());

        int multiplier = 0;

        while (general.getValue() >= 1000 && multiplier < symbols.length - 1) {
            general = general.multiply(1 / 1000.0);
            ++multiplier;
        }

        if (negative) general = new People(-general.getValue());
        return symbols[multiplier];
    }

    /**
     * Formats the mantissa with a DecimalFormat pattern and appends the suffix. With pattern
     * "#.##" and 1,234,567, the value scales to 1.234567 and, with the built-in table, gives
     * "1.23M".
     */
    public static String coolPeopleStringWithFormat(People people, String formatString) {
        String[] symbols = getArrayMultipliers();
        boolean negative = people.getValue() < 0;
        if (negative) people = new People(-people.getValue());

        int multiplier = 0;

        /* FIXME: magic number */
        while (people.getValue() >= 1000 && multiplier < symbols.length - 1) {
            people = people.multiply(1 / 1000.0);
            ++multiplier;
        }

        if (negative) people = new People(-people.getValue());
        DecimalFormat format = new DecimalFormat(formatString);

        return format.format(people.getValue()) + symbols[multiplier];
    }

    /**
     * Each search starts one character past the previous match, so overlapping matches count:
     * "aaa" holds "aa" twice.
     */
    public static int countPattern(String source, String pattern) {
        int count = 0;
        int i = -1;
        while ((i = source.indexOf(pattern, i + 1)) != -1) count++;
        return count;
    }

    /**
     * Parsed defaults cached for the process; only a successful parse fills it, so after a failure
     * the next call reads the asset again.
     */
    private static JSONObject json = null;
    /**
     * Returns null when the asset cannot be read or is not valid JSON, and returns the same cached
     * object on every later call after a success.
     */
    public static JSONObject loadJSONFromAsset() {
        if (Common.json != null) return Common.json;
        String basePoolFile = "defaults-sqbd.json";

        String json = null;
        try {
            InputStream is = ClickerCoreApplication.getContext().getAssets().open(basePoolFile);
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            json = new String(buffer, "UTF-8");
            Common.json = new JSONObject(json);
        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return Common.json;

    }



    /**
     * @param action of Intent to subscribe for
     * @param receiver BroadcastReceiver that will receive notifications for subscribed Intent actions
     */
    public static void subscribeToIntent(String action, BroadcastReceiver receiver) {
        Context context = ClickerCoreApplication.getContext();
        IntentFilter intentFilter = new IntentFilter(action);
        // Registers with LocalBroadcastManager, so only broadcasts sent inside this process reach
        // the receiver; each call adds one action, and one receiver can be subscribed to several
        // actions.
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, intentFilter);
    }

    /**
     * Removes the receiver from every action it was subscribed to, not just one.
     */
    public static void unsubcribeFromIntent(BroadcastReceiver receiver) {
        LocalBroadcastManager.getInstance(ClickerCoreApplication.getContext()).unregisterReceiver(receiver);
    }

    public static void sendIntent(String action) {
        sendIntent(action, null);
    }

    /**
     * Delegates to IntentService.sendIntent; the one-argument form passes null extras.
     */
    public static void sendIntent(String action, Bundle extras) {
        IntentService.sendIntent(action, extras);
    }
    /**
     * Builds a key-to-value map from a JSON object. If mClass has a public constructor taking one
     * String, each value is that constructor applied to the value's string form, so Integer.class
     * turns {"a":"5"} into a → 5; otherwise the raw JSON value is stored. The cast to T is
     * unchecked.
     */
    public static <T> Map<String,T> getMapFromJSONObject(JSONObject jsonObject, Class mClass){
        Map<String, T> map = new HashMap<String, T>();
        Iterator<String> keys = jsonObject.keys();
        Constructor constructor = null;
        try {
            constructor = mClass.getConstructor(new Class[] {String.class});
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
        while(keys.hasNext()) {
            String key = keys.next();
            Object value=null;
            // A constructor call that throws leaves the value null, and the key is still put in
            // the map with null.
            if (constructor != null){
                try {
                    value = (T)constructor.newInstance(jsonObject.optString(key));
                } catch (InstantiationException | IllegalAccessException | InvocationTargetException e) {

                }
            }else
                value = (T)jsonObject.opt(key);
            map.put(key, (T) value);
        }
        return map;
    }
    public static PeopleStructure parsePeople(People people, boolean round) {
        return parsePeople(people.getValue(), round);
    }

    /**
     * @param round should we round decimals in value or not
     */
    public static PeopleStructure parsePeople(double value, boolean round) {
        boolean negative = value < 0.0;

        if (negative) {
            value = -value;
        }

        int multiplier = 0;

        // Divides by 10, not 1000, until the magnitude drops below 1,000,000, so the int value
        // keeps up to six digits. For 12,345,678: 1,234,567.8, then 123,456.78, multiplier 2, and
        // with rounding the value is 123457.
        while (value >= 1000000) {
            value *= 0.1;
            ++multiplier;
        }

        if (negative) {
            value = -value;
        }

        // Rounds half away from zero by shifting 0.5 toward the sign before the int cast truncates
        // toward zero, so -2.5 becomes -3; without rounding the fraction is simply dropped.
        return new PeopleStructure((int)((round)? (negative ? value - 0.5 : value + 0.5) : value), multiplier);
    }

    /**
     * Walks nested objects and arrays in place, clamping each Double value to ±1.0E130; integers,
     * longs, strings and other types are left as they are. A JSONException stops the walk and is
     * only printed.
     */
    public static void removeLargeNumbersFromJSONObject (JSONObject json) {

        try {
            Iterator<String> jsonIterator = json.keys();

            while (jsonIterator.hasNext()) {

                String key = jsonIterator.next();
                Object value = json.opt(key);
                if (value == null)
                    continue;
                if (value instanceof Double) {
                    json.put(key, checkForMinMaxDouble((Double)value));
                } else if (value instanceof JSONObject) {
                    removeLargeNumbersFromJSONObject((JSONObject)value);
                } else if (value instanceof JSONArray) {
                    removeLargeNumbersFromJSONOArray((JSONArray)value);
                }
            }



        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Array counterpart of removeLargeNumbersFromJSONObject; the two recurse into each other, and
     * clamped Doubles are written back at the same index.
     */
    public static void removeLargeNumbersFromJSONOArray (JSONArray json) {
        try {
            for (int i = 0; i < json.length(); i++) {
                Object value = json.get(i);

                if (value == null)
                    continue;
                if (value instanceof Double) {
                    json.put(i, checkForMinMaxDouble((Double) value));
                } else if (value instanceof JSONObject) {
                    removeLargeNumbersFromJSONObject((JSONObject) value);
                } else if (value instanceof JSONArray) {
                    removeLargeNumbersFromJSONOArray((JSONArray) value);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * NaN passes through unchanged because both comparisons are false; infinities are clamped to
     * the bounds.
     */
    private static double checkForMinMaxDouble (double dataDouble) {

        if (dataDouble > MAX_DOUBLE) {
            return MAX_DOUBLE;

        } else if (dataDouble < MIN_DOUBLE) {
            return MIN_DOUBLE;
        } else
            return dataDouble;

    }
    /**
     * Over 10 hours uses two-digit hours, from 1 hour on uses single-digit hours, otherwise minutes
     * and seconds only. For example, 5,400,000 ms gives "1:30:00". Hours are hour-of-day, so they
     * wrap at 24.
     */
    public static String formatTimeForInterval(long milliseconds){
        // Below one hour the output has only minutes and seconds: 90,500 ms gives "01:30", and the
        // leftover 500 ms is dropped. Exactly 36,000,000 ms takes the H branch and still prints
        // "10:00:00".
        SimpleDateFormat format;
       if (milliseconds>36000000){
           format = new SimpleDateFormat("HH:mm:ss");
       }else if (milliseconds>=3600000) {
           format = new SimpleDateFormat("H:mm:ss");
       }else {
            format = new SimpleDateFormat("mm:ss");
       }
       // the value is a duration, so it must not be shifted by the local time zone
       format.setTimeZone(TimeZone.getTimeZone("UTC"));
       // Treats the interval as an instant after the epoch, so formatting it in UTC reads out the
       // elapsed hours, minutes and seconds.
       Date fixedDate = new Date(milliseconds);
        return format.format(fixedDate);

    }
}
