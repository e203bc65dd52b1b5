/*
 * News item carrying a text and a link, both read from and written to the nested "data" object.
 * openUrl hands the link to the system as a view intent, which the system routes to a handler such
 * as a browser.
 */
package com.torromex.rupee.model.game.entities.news;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import org.json.JSONException;
import org.json.JSONObject;

public class SimpleTextNews extends News {
    private String textString;
    private String linkString;

    public String getTextString() {
        return textString;
    }

    public String getLinkString() {
        return linkString;
    }

    /**
     * If "data" is missing, text and link stay null.
     */
    public SimpleTextNews(JSONObject dict) throws NullPointerException{
        super(dict);
        JSONObject data = dict.optJSONObject("data");
        if(data!=null){
            this.textString = data.optString("text");
            this.linkString = data.optString("link");
        }
    }

    @Override
    public JSONObject toDictionary() {
        JSONObject data = super.toDictionary();
        JSONObject dictData;
        try {
            dictData = new JSONObject();
            dictData.put("text",this.textString);
            dictData.put("link",this.linkString);
            data.put("data",dictData);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * The given activity starts the intent, so this needs a live activity. The link string is
     * parsed exactly as stored.
     */
    public void openUrl(Activity sender){
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(this.linkString));
        sender.startActivity(browserIntent);
    }
}
