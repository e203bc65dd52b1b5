/*
 * News item for a league change: it reads the new and old league from the nested "data" object and
 * writes them back there, on top of the base news fields.
 */
package com.torromex.rupee.model.game.entities.news;

import org.json.JSONException;
import org.json.JSONObject;

public class LeagueNews extends News{

    /* new league */
    private int newLeague;
    private int oldLeague;

    public int getNewLeague() {
        return newLeague;
    }

    public int getOldLeague() {
        return oldLeague;
    }

    /**
     * When "data" is absent both leagues stay 0. A null dict is rejected by the base constructor
     * with NullPointerException before any field is read.
     */
    public LeagueNews(JSONObject dict) throws NullPointerException{
        super(dict);
        JSONObject data = dict.optJSONObject("data");
        if(data!=null){
            this.newLeague = data.optInt("league");
            this.oldLeague = data.optInt("old_league");
        }
    }

    @Override
    public JSONObject toDictionary() {
        JSONObject data =super.toDictionary();
        JSONObject dictData = new JSONObject();
        try {
            dictData.put("league",this.newLeague);
            dictData.put("old_league",this.oldLeague);
            data.put("data",dictData);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return data;
    }
}
