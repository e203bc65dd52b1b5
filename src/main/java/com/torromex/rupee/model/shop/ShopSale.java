/*
 * Holds a timed sale for one shop item: its id, the item id, a star multiplier and start and end
 * dates parsed from "yyyy-MM-dd HH:mm:ss" strings. isActive compares those dates with the current
 * time. Sales built from JSON are marked prototype, and their copies are not.
 */
package com.torromex.rupee.model.shop;

import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class ShopSale {

    private static String LOG_TAG = ShopSale.class.getSimpleName();

    /**
     * Parses with the device's default time zone and locale.
     */
    private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    private int identifier; // Sale id
    private boolean prototype;
    private int shopItemId;
    private Date startDate;
    private Date endDate;
    private double power;


    private static Date generateDateFromString(String dateString) {
        Date date = null;
        try {
            // An unparseable string is logged and yields null, and a null date makes isActive
            // return false.
            date = dateFormat.parse(dateString);
        } catch (ParseException e) {
            Log.e(LOG_TAG, "Shop sales from JSON fail", e);
        }
        return date;
    }

    public static ShopSale entityFromDictionary(JSONObject saleJson) throws JSONException {
        ShopSale sale = new ShopSale();
        // Each key is required, and a missing or mistyped value throws JSONException.
        sale.identifier = saleJson.getInt("sale_id");
        sale.shopItemId = saleJson.getInt("shop_item");
        sale.power = saleJson.getDouble("power");
        sale.startDate = generateDateFromString(saleJson.getString("date_start"));
        sale.endDate = generateDateFromString(saleJson.getString("date_end"));
        sale.prototype = true;
        return sale;
    }

    public ShopSale copy() {
        ShopSale newSale = new ShopSale();
        newSale.identifier = this.identifier;
        newSale.shopItemId = this.shopItemId;
        newSale.power = this.power;
        // The copy shares the same Date instances and leaves prototype false.
        newSale.startDate = this.startDate;
        newSale.endDate = this.endDate;
        return newSale;
    }



    //
    //  Getters
    //

    public int getIdentifier() {
        return identifier;
    }

    public boolean isPrototype() {
        return prototype;
    }

    public int getShopItemId() {
        return shopItemId;
    }

    public Date getStartDate() {
        // Returns a clone so that callers cannot change the stored date.
        return (Date) startDate.clone();
    }

    public Date getEndDate() {
        return (Date) endDate.clone();
    }

    public double getPower() {
        return power;
    }


    //
    //  Extensions
    //
    public boolean isActive() {
        if(startDate == null || endDate == null) {
            return false;
        }
        // The sale is active when start is at or before now and end is after now. For a
        // 10:00–12:00 sale, 11:00 gives true, and exactly 12:00 gives false.
        if (startDate.getTime() - Calendar.getInstance().getTimeInMillis() > 0) {
            return false;
        }
        if (endDate.getTime() - Calendar.getInstance().getTimeInMillis() > 0) {
            return true;
        }
        return false;
    }



    //
    //  Setters
    //
    public void setStartDate(Date date) {
        startDate = date;
    }
    public void setEndDate(Date date) {
        endDate = date;
    }
    public void setPower(double p) {
        power = p;
    }
}
