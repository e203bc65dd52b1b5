/*
 * Models another player, or the local one, as shown in social and battle screens: nick, game id,
 * social network ids, score, league, city, sacrifice counts and shield state. Instances come from
 * factories that snapshot local state from Manager, build a training enemy or a random bot (both
 * with game id "-1"), or parse a server player dictionary. friendUpdate and updateFriend both
 * fetch fresh data by game id through the network manager and turn away negative ids as bots. The
 * friend's current network is held as an int code and converted to and from the short strings
 * "vk", "fb" and "gc".
 */
package com.torromex.rupee.model.social;

import com.torromex.rupee.model.Block;
import com.torromex.rupee.model.Manager;
import com.torromex.rupee.model.People;
import com.torromex.rupee.model.game.entities.city.City;

import java.util.ArrayList;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

public class Friend
{
	/**
	 * Network codes stored in type; setStringType maps null or any unrecognised string to NONE,
	 * and getStringType maps NONE to "".
	 */
	public static final int ENUM_FRIEND_TYPE_NONE = 0;
	public static final int ENUM_FRIEND_TYPE_FACEBOOK = 1;
	public static final int ENUM_FRIEND_TYPE_GAME_CENTER = 2;
	public static final int ENUM_FRIEND_TYPE_VK = 3;

	private String nick;
	private String vkontakteId;
	private String facebookId;
	private String gameCenterId;
	private String gameId;
	/**
	 * Id on the friend's current network (type), taken from cur_soc_id or, failing that, from the
	 * matching per-network id below.
	 */
	private String socialId;
	private int type;
	private People totalPeople;
	private People peoplePerSecond;
	private int score;
	private City city;
	private int league;
	private int totalSacrifices;
	private int amuletsOverall;
	/**
	 * Milliseconds, converted from the seconds value in the server's time_shield field; 0 when
	 * absent.
	 */
	private long shieldRevokeDate;
	private boolean canBeAttacked;
	private boolean shieldNormal;

	/**
	 * Snapshot of the local player from global state; socialId stays null when there is no network
	 * id, and shield fields keep their defaults (0 and false).
	 */
	public static Friend getFriendLocalPlayer()
	{
		Friend homeFriend = new Friend();
		homeFriend.nick = Manager.getGeneralState().getCurrentNick();
		homeFriend.gameId = Manager.getGeneralState().getPlayerId();
		String stringNetwork = Manager.getGeneralState().getCurrentNetwork();
		homeFriend.setStringType(stringNetwork);
		if(Manager.getGeneralState().getCurrentNetworkId() != null)
		{
			homeFriend.socialId = Manager.getGeneralState().getCurrentNetworkId();
		}

		homeFriend.score = Manager.getGameState().getScore();
		homeFriend.league = Manager.getMetaState().getPlayerLeague();
		homeFriend.city = Manager.getGameState().getLocalCity();

		homeFriend.amuletsOverall = Manager.getSacrificeState().getAmuletsOverall();
		homeFriend.totalSacrifices = Manager.getSacrificeState().getTotalSacrifices();

		return homeFriend;
	}

	public static Friend getFirstEnemyTrainingFriend()
	{
		Friend firstEnemy = new Friend();
		// "-1" parses to a negative id, so friendUpdate and updateFriend report this friend as a
		// bot instead of querying the server.
		firstEnemy.gameId = "-1";
		firstEnemy.nick = Manager.getGameDefaults().getFirstEnemyNick();
		firstEnemy.socialId = "";
		firstEnemy.type = ENUM_FRIEND_TYPE_NONE;
		firstEnemy.city = City.getFirstEnemyTrainingCity();
		firstEnemy.score = 13;

		return firstEnemy;
	}

	public static Friend createBotFriend()
	{
		Friend bot = new Friend();

		// The nick array must be non-empty, since nextInt(0) throws IllegalArgumentException.
		String[] botsArry = Manager.getGameDefaults().getBattleBotNicks();
		Random random = new Random();
		bot.nick = botsArry[random.nextInt(botsArry.length)];

		bot.gameId = "-1";
		bot.socialId = "";
		bot.type = ENUM_FRIEND_TYPE_NONE;
		bot.city = City.createBotCity();

		// Bot score is the player's score moved up or down by the factor with even odds: score
		// 1000, factor 0.2 gives delta 200, so 1200 or 800; the int cast truncates any fraction.
		double curScore = Manager.getGameState().getScore();
		double scoreChangeFactor = Manager.getGameDefaults().getBattleBotBankFactor();
		double scoreDelta =  curScore * scoreChangeFactor;
		double scoreToSet;
		if(random.nextBoolean())
		{
			scoreToSet = curScore + scoreDelta;
		}
		else
		{
			scoreToSet = curScore - scoreDelta;
		}
		bot.score = (int) (scoreToSet);

		return bot;
	}

	/**
	 * Parses a server player object; opt* lookups give "" for missing strings and 0 for missing
	 * numbers, so absent keys never throw.
	 */
	public static Friend createFriendWithDictionary(JSONObject dictionary)
	{
		Friend ret = new Friend();
		ret.socialId = "";
		ret.city = City.newFromDictionary(dictionary);
		ret.nick = dictionary.optString("nick");
		ret.score = dictionary.optInt("score");
		ret.gameId = dictionary.optString("player_id");

		ret.league = dictionary.optInt("league");

		// Example: time_shield 1.5 gives 1500 ms.
		ret.shieldRevokeDate = (long)(dictionary.optDouble("time_shield", 0)*1000);
		// Any non-zero can_attack means attackable; a missing key reads as 0, so false.
		ret.canBeAttacked = (0 != dictionary.optInt("can_attack"));
		// True when is_buy_shield is 0 or missing.
		ret.shieldNormal = dictionary.optInt("is_buy_shield") == 0;

		ret.totalSacrifices = dictionary.optInt("sacrifices");
		ret.amuletsOverall = dictionary.optInt("amulets_overall");

		// Unknown network names are skipped, and a later entry for the same network overwrites an
		// earlier one.
		JSONArray socialNetworksIds = dictionary.optJSONArray("soc");
		if (socialNetworksIds != null)
		{
			for (int i = 0; i < socialNetworksIds.length(); i++)
			{
				JSONObject temp = socialNetworksIds.optJSONObject(i);
				if (temp != null)
				{
					String network = temp.optString("network");
					String socialId = temp.optString("soc_id");
					if (network != null)
					{
						if (network.equals("vk"))
						{
							ret.vkontakteId = socialId;
						}
						else if (network.equals("fb"))
						{
							ret.facebookId = socialId;
						}
						else if (network.equals("gc"))
						{
							ret.gameCenterId = socialId;
						}
					}
				}
			}
		}

		// Must run after the soc loop, because the fallback reads the per-network ids it filled;
		// without "data", type stays NONE and socialId stays "".
		JSONObject additionalData = dictionary.optJSONObject("data");
		if (additionalData != null)
		{
			String stringType = additionalData.optString("cur_soc_type");
			ret.setStringType(stringType);
			// The null default lets a missing cur_soc_id be told apart from an empty one.
			String socialId = additionalData.optString("cur_soc_id", null);
			if(socialId != null)
			{
				ret.socialId = socialId;
			}
			else
			{
				ret.setSocialIdFromSelfSocIdsWithSelfType();
			}
		}

		return ret;
	}

	/**
	 * Any entry whose player_id matches the local player is swapped for a snapshot built from
	 * local state, so the local player shows current local values instead of the server's.
	 */
	public static ArrayList<Friend> friendsArrayFromDictionary(ArrayList<JSONObject> dictionary)
	{
		ArrayList<Friend> ret = new ArrayList<>();

		for(int i = 0; i<dictionary.size(); i++) {
			Friend temp = Friend.createFriendWithDictionary(dictionary.get(i));

			String friendPlayerId = temp.getGameId();
			String localPlayerId = Manager.getGeneralState().getPlayerId();
			if(friendPlayerId.equals(localPlayerId))
			{
				temp = Friend.getFriendLocalPlayer();
			}
			ret.add(temp);
		}

		return ret;
	}

	/**
	 * Fetches a new Friend and passes it to the callback, leaving the given one untouched. It
	 * fails on null, non-numeric ids (a null id also throws NumberFormatException) and negative
	 * bot ids. A null callback is allowed.
	 */
	public static void friendUpdate(Friend friend, final Block<Friend> callback) {
		if (friend == null) {
			if (callback != null) {
				callback.onFail(new NullPointerException());
			}
			return;
		}

		long id;
		try {
			id = Long.parseLong(friend.getGameId());
		} catch (NumberFormatException e) {
			if (callback != null) {
				callback.onFail(e);
			}
			return;
		}

		if (id < 0) {
			if (callback != null) {
				callback.onFail(new Exception("Bot"));
			}
			return;
		}

		if (friend.getGameId() != null) {
			Manager.getNetworkManager().requestPlayer(friend.getGameId(), new Block<JSONObject>() {
				@Override
				public void onSuccess(JSONObject obj) {
					// The reply's "player" object is parsed exactly as a list entry would be.
					Friend friend = Friend.createFriendWithDictionary(obj.optJSONObject("player"));

					if (callback != null) {
						callback.onSuccess(friend);
					}
				}

				@Override
				public void onFail(Exception e) {
					if (callback != null) {
						callback.onFail(e);
					}
				}
			});
		} else {
			if (callback != null) {
				callback.onFail(new Exception("can't update"));
			}
		}
	}

	public String getGameId()
	{
		return gameId;
	}

	/**
	 * Used by the factories, which then assign the fields directly.
	 */
	private Friend()
	{

	}

	public Friend(String gameId)
	{
		this.gameId = gameId;
	}

	/**
	 * A null nick gets a fixed placeholder; soc_id and soc_type from dataJSON set socialId and
	 * type, with unknown types becoming NONE.
	 */
	public Friend(String gameId, JSONObject dataJSON , String nickName)
	{
		this.gameId = gameId;

		if (nickName != null)
		{
			nick = nickName;
		}
		else
		{
			nick = "DARTH_VAIDER";
		}

		if (dataJSON != null)
		{
			String strSocId = dataJSON.optString("soc_id");
			String strSocType = dataJSON.optString("soc_type");
			socialId = strSocId;
			setStringType(strSocType);
		}
	}

	public String getNick()
	{
		return nick;
	}

	public String getVkontakteId()
	{
		return vkontakteId;
	}

	public String getFacebookId()
	{
		return facebookId;
	}

	public String getGameCenterId()
	{
		return gameCenterId;
	}

	public String getSocialId()
	{
		return socialId;
	}

	public People getTotalPeople()
	{
		return totalPeople;
	}

	public People getPeoplePerSecond()
	{
		return peoplePerSecond;
	}

	public int getScore()
	{
		return score;
	}

	public int getLeague()
	{
		return league;
	}

	public long getShieldRevokeDate()
	{
		return shieldRevokeDate;
	}

	public boolean isCanBeAttacked()
	{
		return canBeAttacked;
	}

	public boolean isShieldNormal()
	{
		return shieldNormal;
	}

	public int getTotalSacrifices()
	{
		return totalSacrifices;
	}

	public int getAmuletsOverall()
	{
		return amuletsOverall;
	}

	public String getStringType()
	{
		switch (type)
		{
			case ENUM_FRIEND_TYPE_FACEBOOK:
				return "fb";
			case ENUM_FRIEND_TYPE_VK:
				return "vk";
			case ENUM_FRIEND_TYPE_NONE:
				return "";
			case ENUM_FRIEND_TYPE_GAME_CENTER:
				return "gc";
		}

		return "";
	}

	/**
	 * Matching is exact and case-sensitive, so "VK" maps to NONE.
	 */
	public void setStringType(String strType)
	{
		if (strType == null)
		{
			type = ENUM_FRIEND_TYPE_NONE;
		}
		else if (strType.equals("vk"))
		{
			type = ENUM_FRIEND_TYPE_VK;
		}
		else if (strType.equals("fb"))
		{
			type = ENUM_FRIEND_TYPE_FACEBOOK;
		}
		else if (strType.equals("gc"))
		{
			type = ENUM_FRIEND_TYPE_GAME_CENTER;
		}
		else
		{
			type = ENUM_FRIEND_TYPE_NONE;
		}
	}

	/**
	 * Copies the id for the current type into socialId; if that id is null, socialId keeps its
	 * earlier value ("" when called from createFriendWithDictionary).
	 */
	private void setSocialIdFromSelfSocIdsWithSelfType()
	{
		switch (type)
		{
			case ENUM_FRIEND_TYPE_FACEBOOK:
				if (facebookId != null)
				{
					socialId = facebookId;
				}
				break;

			case ENUM_FRIEND_TYPE_VK:
				if (vkontakteId != null)
				{
					socialId = vkontakteId;
				}
				break;

			case ENUM_FRIEND_TYPE_NONE:
				socialId = "";
				break;

			case ENUM_FRIEND_TYPE_GAME_CENTER:
				if (gameCenterId != null)
				{
					socialId = gameCenterId;
				}
				break;
		}
	}

	public City getCity()
	{
		return city;
	}

	/**
	 * Refreshes this instance in place, unlike friendUpdate. gameId must be null or numeric,
	 * because the parse here sits outside any try and a NumberFormatException goes to the caller
	 * instead of the callback.
	 */
	public void updateFriend(final Block<Void> callback)
	{
		if (gameId != null && Long.parseLong(gameId) < 0)
		{
			if (callback != null)
			{
				callback.onFail(new Exception("Is bot"));
			}
			return;
		}

		if (gameId != null)
		{
			Manager.getNetworkManager().requestPlayer(gameId, new Block<JSONObject>()
			{
				@Override
				public void onSuccess(JSONObject obj)
				{
					updateByServerAnswer(obj.optJSONObject("player"));
					if (callback != null)
					{
						callback.onSuccess(null);
					}
				}

				@Override
				public void onFail(Exception e)
				{
					if (callback != null)
					{
						callback.onFail(e);
					}
				}
			});
		}
		else
		{
			if (callback != null)
			{
				callback.onFail(new Exception("Can't update this Friend"));
			}
		}
	}

	/**
	 * Replaces only social id, city, nick and game id; score, league, shield and sacrifice fields
	 * keep their old values.
	 */
	private void updateByServerAnswer(JSONObject answer)
	{
		socialId = "";
		city = City.newFromDictionary(answer);
		nick = answer.optString("nick");
		gameId = answer.optString("player_id");
	}

	/**
	 * True only when canBeAttacked is false and shieldRevokeDate is zero or positive: date 0 or
	 * 5000 with canBeAttacked false gives true, date -1 gives false, and canBeAttacked true always
	 * gives false.
	 */
	public boolean isUnderProtection()
	{
		if (shieldRevokeDate > 0 && ! canBeAttacked)
		{
			return true;
		}
		else if (shieldRevokeDate == 0 && ! canBeAttacked)
		{
			return true;
		}
		return false;
	}
}
