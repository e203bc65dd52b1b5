// Stand-in for the game server behind config "api_url" (rupee/model/core/network/NetworkManager):
// players, leagues, titans top, news, anticheat time, exchange rates and the billing check, kept in
// memory. The config's api_url must be rewritten to start() + "/api".
package com.torromex.stubs;

import com.sun.net.httpserver.HttpExchange;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class GameServer extends StandInServer {
    public static final String API_KEY = "YOUR_API_KEY";
    public static final int ERROR_WRONG_KEY = 1;
    public static final int ERROR_UNKNOWN_PLAYER = 2;
    /** League given to players made by /player/create. */
    public static final int NEW_PLAYER_LEAGUE = 1;

    private static final String REQUEST_KEY = "player/create";
    private static final String CHEAT_CHECK_SALT = "CHEAT_CHECK_SALT";
    private static final int TITANS_TOP_SIZE = 100;

    private final Map<String, JSONObject> players = new LinkedHashMap<>();
    // news items {id, kind, time, data} with "to" = player id, or no "to" for everyone
    private final List<JSONObject> news = new ArrayList<>();
    private int nextPlayerId = 1;
    private int nextNewsId = 1;
    private int leagueRecalc = 1;
    private double exchangeRate = 75.0;
    private Map<String, String> lastUpdate;

    /** Adds a player as if it had played; vkId may be null, data may be null. Returns its id. */
    public synchronized String addPlayer(String nick, int league, int score, int sacrifices, String vkId, JSONObject data)
            throws Exception {
        JSONObject player = newPlayer();
        player.put("nick", nick).put("league", league).put("score", score).put("sacrifices", sacrifices);
        if (vkId != null) {
            player.put("soc", new JSONArray().put(new JSONObject().put("network", "vk").put("soc_id", vkId)));
        }
        if (data != null) {
            player.put("data", new JSONObject(data.toString()));
        }
        return player.getString("player_id");
    }

    /** A copy of the stored player, or null. */
    public synchronized JSONObject player(String playerId) throws Exception {
        JSONObject player = players.get(playerId);
        return player == null ? null : new JSONObject(player.toString());
    }

    /** Deletes a player, as when an account is removed. */
    public synchronized void removePlayer(String playerId) {
        players.remove(playerId);
    }

    /** Moves a player to another league, as a league recalculation does, and tells it by a news item. */
    public synchronized void setLeague(String playerId, int league) throws Exception {
        JSONObject player = players.get(playerId);
        JSONObject data = new JSONObject().put("league", league).put("old_league", player.getInt("league"));
        player.put("league", league);
        leagueRecalc++;
        news.add(newsItem(0, data).put("to", playerId));
    }

    public synchronized void setExchangeRate(double rate) {
        exchangeRate = rate;
    }

    /** The form fields of the last accepted /player/update (e.g. "Player[and_token]"), or null. */
    public synchronized Map<String, String> lastUpdate() {
        return lastUpdate == null ? null : new HashMap<>(lastUpdate);
    }

    @Override
    void handle(HttpExchange exchange, String path, byte[] body) throws Exception {
        Map<String, String> p = decodeForm(new String(body, StandardCharsets.UTF_8));
        String id = p.get("player_id");
        if (!path.startsWith("/api/")) {
            send(exchange, 404, "text/plain", new byte[0]);
            return;
        }
        switch (path.substring("/api".length())) {
            case "/player/create":
                if (keyIsWrong(exchange, p, "")) return;
                reply(exchange, new JSONObject().put("player_id", newPlayer().getString("player_id")));
                return;
            case "/player/update":
                id = p.get("Player[player_id]");
                if (keyIsWrong(exchange, p, id + p.get("Player[score]")) || unknown(exchange, id)) return;
                update(players.get(id), p);
                reply(exchange, new JSONObject());
                return;
            case "/player/getstart":
                if (keyIsWrong(exchange, p, id) || unknown(exchange, id)) return;
                reply(exchange, startData(players.get(id), p));
                return;
            case "/battle/getNews":
                if (keyIsWrong(exchange, p, id) || unknown(exchange, id)) return;
                reply(exchange, newsFor(id, p.get("last_news_id")));
                return;
            case "/player/get":
                if (unknown(exchange, id)) return;
                reply(exchange, new JSONObject().put("player", record(players.get(id))));
                return;
            case "/player/getByLeague":
                reply(exchange, new JSONObject().put("players", league(Integer.parseInt(p.get("league")))));
                return;
            case "/player/gettitantop":
                reply(exchange, new JSONObject().put("players", titans()));
                return;
            case "/player/getBySoc":
                reply(exchange, new JSONObject().put("players", bySoc(p)));
                return;
            case "/player/buyshield":
                if (keyIsWrong(exchange, p, id + p.get("time")) || unknown(exchange, id)) return;
                // a bought shield lasts one day from the time the client sent
                players.get(id).put("is_buy_shield", 1).put("time_shield", Long.parseLong(p.get("time")) + 86400);
                reply(exchange, new JSONObject());
                return;
            case "/billing/android":
                if (keyIsWrong(exchange, p, id + p.get("signature"))) return;
                // a Google Play purchase can't be verified here: it stays unpaid
                reply(exchange, new JSONObject().put("verify", false));
                return;
            case "/player/exchangelist":
                reply(exchange, new JSONObject().put("list", exchangeList()));
                return;
            default:
                send(exchange, 404, "text/plain", new byte[0]);
        }
    }

    private boolean keyIsWrong(HttpExchange exchange, Map<String, String> p, String salt) throws Exception {
        String randKey = p.get("rand_key");
        if (randKey != null && md5(randKey + salt + API_KEY + REQUEST_KEY).equals(p.get("key"))) {
            return false;
        }
        error(exchange, ERROR_WRONG_KEY, "wrong key");
        return true;
    }

    private boolean unknown(HttpExchange exchange, String playerId) throws Exception {
        if (playerId != null && players.containsKey(playerId)) {
            return false;
        }
        error(exchange, ERROR_UNKNOWN_PLAYER, "unknown player");
        return true;
    }

    private JSONObject newPlayer() throws Exception {
        String id = Integer.toString(nextPlayerId++);
        JSONObject player = new JSONObject().put("player_id", id).put("nick", "").put("score", 0)
                .put("league", NEW_PLAYER_LEAGUE).put("sacrifices", 0).put("amulets_overall", 0)
                .put("time_shield", 0).put("can_attack", 1).put("is_buy_shield", 0)
                .put("soc", new JSONArray()).put("time_update", now()).put("data", new JSONObject());
        players.put(id, player);
        return player;
    }

    private void update(JSONObject player, Map<String, String> p) throws Exception {
        player.put("nick", p.get("Player[nick]"))
                .put("score", Integer.parseInt(p.get("Player[score]")))
                .put("sacrifices", Integer.parseInt(p.get("Player[sacrifices]")))
                .put("amulets_overall", Integer.parseInt(p.get("Player[amulets_overall]")))
                .put("data", new JSONObject(p.get("Player[data]")))
                .put("lang", p.get("Player[lang]"))
                .put("time_update", now());
        if (p.containsKey("Player[and_token]")) {
            player.put("and_token", p.get("Player[and_token]"));
        }
        if (p.containsKey("Player[soc][0][network]")) {
            JSONArray soc = new JSONArray();
            for (int i = 0; p.containsKey("Player[soc][" + i + "][network]"); i++) {
                soc.put(new JSONObject().put("network", p.get("Player[soc][" + i + "][network]"))
                        .put("soc_id", p.get("Player[soc][" + i + "][soc_id]")));
            }
            player.put("soc", soc);
        }
        lastUpdate = p;
    }

    private JSONObject startData(JSONObject player, Map<String, String> p) throws Exception {
        long time = now();
        JSONObject antiCheat = new JSONObject().put("time", time)
                .put("out_key", md5(time + p.get("rand_key") + CHEAT_CHECK_SALT));
        JSONObject playerGet = new JSONObject().put("time_shield", player.getLong("time_shield"))
                .put("is_buy_shield", player.getInt("is_buy_shield") != 0)
                .put("league", player.getInt("league"));
        JSONArray titans = titans();
        int place = 0;
        for (int i = 0; i < titans.length(); i++) {
            if (titans.getJSONObject(i).getString("player_id").equals(player.getString("player_id"))) {
                place = i + 1;
            }
        }
        return new JSONObject().put("anticheat-time", antiCheat).put("player-get", playerGet)
                .put("league", new JSONObject().put("players", league(player.getInt("league"))))
                .put("news-get", newsFor(player.getString("player_id"), p.get("last_news_id")))
                .put("titan_place", place);
    }

    /** Newest first, only those after lastNewsId. */
    private JSONObject newsFor(String playerId, String lastNewsId) throws Exception {
        int last = lastNewsId == null ? 0 : Integer.parseInt(lastNewsId);
        JSONArray list = new JSONArray();
        for (int i = news.size() - 1; i >= 0; i--) {
            JSONObject item = news.get(i);
            if (item.getInt("id") > last && (!item.has("to") || item.getString("to").equals(playerId))) {
                JSONObject copy = new JSONObject(item.toString());
                copy.remove("to");
                list.put(copy);
            }
        }
        return new JSONObject().put("league_recalc", leagueRecalc).put("news", list);
    }

    private JSONObject newsItem(int kind, JSONObject data) throws Exception {
        return new JSONObject().put("id", nextNewsId++).put("kind", kind).put("time", now()).put("data", data);
    }

    /** The player as the client reads it; the push token stays private. */
    private JSONObject record(JSONObject player) throws Exception {
        JSONObject record = new JSONObject(player.toString());
        record.remove("and_token");
        return record.put("curtime", now()).put("is_update_after_attack", 0);
    }

    /** Players of a league with a nick, by score. */
    private JSONArray league(int league) throws Exception {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject player : players.values()) {
            if (league != 0 && player.getInt("league") == league && !player.getString("nick").isEmpty()) {
                list.add(player);
            }
        }
        list.sort((a, b) -> b.optInt("score") - a.optInt("score"));
        return records(list);
    }

    /** Players who made sacrifices, most first. */
    private JSONArray titans() throws Exception {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject player : players.values()) {
            if (player.getInt("sacrifices") > 0 && !player.getString("nick").isEmpty()) {
                list.add(player);
            }
        }
        list.sort((a, b) -> b.optInt("sacrifices") - a.optInt("sacrifices"));
        return records(list.subList(0, Math.min(TITANS_TOP_SIZE, list.size())));
    }

    private JSONArray bySoc(Map<String, String> p) throws Exception {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject player : players.values()) {
            JSONArray soc = player.getJSONArray("soc");
            for (int i = 0; i < soc.length(); i++) {
                JSONObject entry = soc.getJSONObject(i);
                if (entry.getString("network").equals(p.get("network")) && isSocIdParam(p, entry.getString("soc_id"))) {
                    list.add(player);
                    break;
                }
            }
        }
        return records(list);
    }

    private static boolean isSocIdParam(Map<String, String> p, String socId) {
        for (int i = 0; p.containsKey("soc_id[" + i + "]"); i++) {
            if (p.get("soc_id[" + i + "]").equals(socId)) return true;
        }
        return false;
    }

    private JSONArray records(List<JSONObject> list) throws Exception {
        JSONArray array = new JSONArray();
        for (JSONObject player : list) {
            array.put(record(player));
        }
        return array;
    }

    /** One rate per hour for the last day, each hour a little off the base rate. */
    private JSONArray exchangeList() throws Exception {
        JSONArray list = new JSONArray();
        long hour = now() / 3600 * 3600;
        for (int i = 0; i < 24; i++) {
            long time = hour - i * 3600L;
            double rate = Math.round(exchangeRate * (1 + 0.02 * Math.sin(time / 3600.0)) * 100) / 100.0;
            list.put(new JSONObject().put("time", time).put("data", new JSONArray().put(new JSONObject().put("Rate", rate))));
        }
        return list;
    }
}
