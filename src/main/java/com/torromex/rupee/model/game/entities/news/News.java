/*
 * Base news record holding a kind, an id and a time, parsed from JSON and written back to it;
 * subclasses add their own "data" object on top of toDictionary.
 */
package com.torromex.rupee.model.game.entities.news;

import org.json.JSONException;
import org.json.JSONObject;

public class News {

    public static final int NEWS_KIND_LEAGUE = 0;
    public static final int NEWS_KIND_SIMPLE_TEXT = 1;

    /* kind of news */
    private int kind;

    /* unique id */
    private int newsId;
    public int getNewsId() {
        return newsId;
    }

    /* date */
    private long date;
    public long getDate(){
        return date;
    }

    public int getKind(){
        return kind;
    }

    /**
     * Rejects a null dict with NullPointerException, and missing keys fall back to org.json
     * defaults. Time arrives in seconds and is kept in milliseconds, so 1.5 becomes 1500.
     */
    public News(JSONObject dict) throws NullPointerException{
        if(dict==null){
            throw new NullPointerException("dict is Null");
        }

        this.kind = dict.optInt("kind");
        this.newsId = dict.optInt("id");
        this.date = (long) (dict.optDouble("time")*1000);
    }

    public JSONObject toDictionary(){
        JSONObject dictionary =new JSONObject();
        try {
            dictionary.put("kind",this.kind);
            dictionary.put("id",this.newsId);
            // Converts back to seconds as a double, so 1500 ms is written as 1.5.
            dictionary.put("time", (double) this.date/1000);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return dictionary;
    }
}
