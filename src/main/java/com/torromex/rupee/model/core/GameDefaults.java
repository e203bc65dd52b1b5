/*
 * Loads game tuning and service settings from a JSON config file into one object and serves them
 * through getters. `init` finds the config file through `ClickerCoreApplication` and parses it
 * with `StringHelper`. It then hands the file's "data" object to `getValuesFromDictionary` and
 * reads the top-level "version" string, returning null if the path, the parse or its result is
 * missing. `getValuesFromDictionary` copies each recognised key into a field, turning many
 * second-based values into milliseconds and keeping field defaults for most absent keys. A few
 * getters derive their result on read: per-country ad weights, localised social texts and
 * pictures, a unit conversion, and copies of arrays and maps.
 */
package com.torromex.rupee.model.core;

import android.util.Log;

import com.torromex.rupee.Common;
import com.torromex.rupee.R;
import com.torromex.rupee.controller.core.ClickerCoreApplication;
import com.torromex.rupee.helpers.StringHelper;
import com.torromex.rupee.helpers.TreeHelperDbj;
import com.torromex.rupee.model.People;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameDefaults {
	
	private static final String TAG = GameDefaults.class.getSimpleName();
	
	/**
	 * Keys looked up in the config's "data" object by getValuesFromDictionary; most are top-level
	 * there, and the groups marked below are read inside nested objects instead.
	 */
	private static final String GD_SERVER_URL = "server_url";
	private static final String GD_API_URL = "api_url";
	private static final String GD_API_V = "api_version";
	private static final String GD_CHECK_APP_REVISION = "check_app_revision";
	private static final String GD_APP_REVISION = "app_revision";
	private static final String GD_IMAGES_LINK = "images_link";
	private static final String GD_MORE_APPS_URL = "more_apps_url";
	private static final String GD_ALLOW_FRIENDS = "allow_friends";
	private static final String GD_NO_VALIDATION = "no_validation";
	private static final String GD_BASE_PPC = "base_people_per_click";
	private static final String GD_BASE_PPS = "base_people_per_second";
	private static final String GD_BASE_BG_PPS_MULT = "base_background_pps_multiplier";
	private static final String GD_CITY_WIDTH = "city_w";
	private static final String GD_TESTER_MULT = "tester_multiplier";
	private static final String GD_COINS_FLUSH_INTERVAL = "coins_flush_interval";
	private static final String GD_VK_URL = "vk_url";
	private static final String GD_RESET_STARS = "reset_stars";
	private static final String GD_GOLD_PLACES = "gold_reward_for_places";
	private static final String GD_GOLD_MINIMUM_LEAGUE = "gold_reward_minimum_league";
	private static final String GD_CRYSTALS_LEAGUES = "crystals_reward_for_leagues";

	private static final String GD_HEAT_MULTIPLIER_PC = "heat_multiplier_per_click";
	private static final String GD_HEAT_MULTIPLIER_MAX = "heat_multiplier_max";
	private static final String GD_HEAT_MULTIPLIER_COOL = "heat_multiplier_cooldown";
	private static final String GD_START_BATTLE_MULTIPLIER = "start_battle_multiplier";
	private static final String GD_START_BATTLE_BASEPRICE = "start_battle_base";
	private static final String GD_START_NEXT_BATTLE_MULT = "start_next_battle_multiplier";
	private static final String GD_KEEP_ALIVE_TIMEOUT = "keep_alive_request_timeout";
	private static final String GD_BORDELLO_PPS_MAX = "building_bordello_max";
	private static final String GD_BORDELLO_PPS_MIN = "building_bordello_min";
	private static final String GD_BORDELLO_PPS_SLOPE = "building_bordello_slope";
	private static final String GD_SHOP_BUILDING_LUCKY_FACTOR = "building_lucky_factor";
	private static final String GD_SHOP_BUILDING_SHARE_VK_BONUS = "shop_building_share_vk_bonus";
	private static final String GD_SHOP_BUILDING_SHARE_FB_BONUS = "shop_building_share_fb_bonus";

	private static final String GD_UNIT_BASEPRICE = "unit_baseprice";
	private static final String GD_UNIT_PRICE_MULTIPLIER = "unit_multiplier";
	private static final String GD_UNIT_BUILDING_TIME = "unit_building_time";
	private static final String GD_MOMENT_BUILD_COST_PER_UNIT = "momentary_building_cost_per_unit";
	private static final String GD_MOMENTARY_UNIT_STARS_PRICE = "momentary_unit_stars_price";
	private static final String GD_MOMENTARY_UNIT_MAX_PRICE = "maximum_boost_cost";
	private static final String GD_HALF_UNITS_ROUND_UP = "half_units_round_up";
	private static final String GD_FW_AVOID_STARS = "fortune_wheel_avoid_stars";
	private static final String GD_FW_PPS_MIN = "fortune_wheel_pps_min";
	private static final String GD_FW_VIDEO_SALE_TIME = "fortune_wheel_video_sale_time";
	
	private static final String GD_HELP_FEW_COINS = "help_few_coins";
	private static final String GD_BUILDING_TIME_TO_CR = "building_time_in_crystals";
	private static final String GD_BATTLE_BOT_NICKS = "battle_bot_nicks";
	private static final String GD_RETURN_PUSH_DELAY = "return_push_time_delay";
	private static final String GD_EMTY_ARMY_PUSH = "empty_army_push_time";

	private static final String GD_DEVELOPER_EMAIL = "developer_mail";
	private static final String GD_HELP_POWERUP = "help_powerup_id";

	private static final String GD_HELP_SOME_COINS = "help_some_coins";
	private static final String GD_HELP_BUILDING = "help_building_id";
	private static final String GD_HELP_SECOND_BUILDING = "help_second_building_id";

	private static final String GD_HELP_BANK = "help_bank_id";
	private static final String GD_HELP_ABOUT_PPS = "help_about_pps_coins";
	private static final String GD_HELP_MORE_GOLD = "help_more_gold";
	private static final String GD_MILITIA_COUNT = "militia_count";
	private static final String GD_SCORE_BONUS_WIN = "score_bonus_win";
	private static final String GD_BATTLE_BOT_BANK_F = "battle_bot_bank_factor";
	
	private static final String GD_BATTLE_BOT_UNIT_F = "battle_bot_army_unit_factor";
	private static final String GD_BATTLE_BANK_LOSS_F = "battle_bank_loss_factor";
	private static final String GD_BATTLE_BANK_FROM = "battle_bank_percentage_from";
	private static final String GD_BATTLE_BANK_TO = "battle_bank_percentage_to";
	private static final String GD_FIGHTING_BOT_BANK = "fighting_bot_bank";
	private static final String GD_BATTLE_BOT_EMPTY_BANK = "battle_bot_empty_bank";
	private static final String GD_MAX_BANK_TO_ROB = "battle_max_bank_to_rob_factor";
	
	/**
	 * GD_DISTRIBUTION, the rewarded and interstitial unit ids, the placement ids and the
	 * interstitial keys are read inside the nested "advertisements" object.
	 * GD_DEFAULT_DISTRIBUTION names the fallback entry that the distribution getters use when a
	 * country code has no entry of its own.
	 */
	private static final String GD_DISTRIBUTION = "rewarded_distribution";
	private static final String GD_ADVERTISEMENTS = "advertisements";
	private static final String GD_DEFAULT_DISTRIBUTION = "default";

	private static final String GD_MAX_REWARDED_UNIT_ID = "max_rewarded_unit_id";
	private static final String GD_MAX_INTERSTITIAL_UNIT_ID = "max_interstitial_unit_id";
	private static final String GD_INTERSTITIAL_DISTRIBUTION = "interstitial_distribution";
	private static final String GD_INTERSTITIAL_ENABLED = "interstitial_enabled";
	private static final String GD_TIME_BETWEEN_INTERSTITIAL = "time_between_interstitial";
	
	/**
	 * These two keys are read by init from the top level of the config file, not from the "data"
	 * object that getValuesFromDictionary receives.
	 */
	private static final String GD_SERVICE_APP_VERSION = "version";
	private static final String GD_DATA = "data";
	private static final String GD_TIME_TO_REVOTE = "time_to_revote";
	private static final String GD_VOTE_PLUS_MULT = "vote_plus_multiplier";
	private static final String GD_VOTE_MINUS_MULT = "vote_minus_multiplier";
	private static final String GD_VOTER_PLUS_MULT = "vote_plus_voter_multiplier";
	private static final String GD_VOTER_MUNIS_MULT = "vote_minus_voter_multiplier";
	private static final String GD_CATACLYSM_TIME_MAX = "cataclysm_time_max";
	private static final String GD_CATACLYSM_TIME_MIN = "cataclysm_time_min";
	private static final String GD_CATACLYSM_GROWTH = "cataclysm_time_growth";
	private static final String GD_CATACLYSM_WARNING = "cataclysm_warning_time";
	private static final String GD_CATACLYSM_POWER = "cataclysm_base_power";
	
	private static final String GD_BONUS_BRIBE_TIME = "bonus_bride_time";
	private static final String GD_BONUS_BRIBE_APPEARANCE = "bonus_bribe_time_appearance";
	private static final String GD_BONUS_BRIBE_FAIR_ADS_ENABLED = "is_bonus_bride_fair_ads_enabled";
	private static final String GD_BONUS_BRIBE_PEOPLE_MP = "bonus_bride_people_mp";
	private static final String GD_BONUS_BRIBE_P = "bonus_bride_probability";
	private static final String GD_BONUS_BRIBE_APPEARANCE_BILDING = "bonus_bride_appearance_building";

	private static final String GD_BONUS_STARS = "bonus_stars";
	private static final String GD_BONUS_STARS_TIME = "bonus_stars_time";
	private static final String GD_BONUS_STARS_APPEARANCE = "bonus_stars_time_appearance";
	private static final String GD_BONUS_STARS_P = "bonus_stars_probability";

	private static final String GD_BONUS_COIN_TIME = "bonus_coin_time";
	private static final String GD_BONUS_COIN_APPEARANCE = "bonus_coin_time_appearance";
	private static final String GD_BONUS_COIN_PEOPLE_MP = "bonus_coin_people_mp";
	private static final String GD_BONUS_COIN_P = "bonus_coin_probability";

	private static final String GD_BONUS_X3_MULTIPLIER = "bonus_x3_multiplier";
	private static final String GD_BONUS_X3_TIME = "bonus_x3_time";
	private static final String GD_BONUS_X3_APPEARANCE = "bonus_x3_time_appearance";
	private static final String GD_BONUS_X3_PROBABILITY = "bonus_x3_probability";

	private static final String GD_BONUS_X2_MULTIPLIER = "bonus_x2_multiplier";
	private static final String GD_BONUS_X2_TIME = "bonus_x2_time";
	private static final String GD_BONUS_X2_RELOAD = "bonus_x2_reload";
	private static final String GD_DOUBLE_IAP_TIME = "double_iap_time";

	private static final String GD_BONUS_X7_TIME = "bonus_x7_time";
	private static final String GD_BONUS_X7_PROBABILITY = "bonus_x7_probability";
	private static final String GD_BONUS_X7_MULTIPLIER = "bonus_x7_multiplier";
	private static final String GD_BONUS_X7_APPEARANCE = "bonus_x7_time_appearance";
	private static final String GD_DAILY_REWARD_INTERVAL = "daily_reward_interval";
	
	
	private static final String GD_INITIAL_STARS = "initial_stars";

	private static final String GD_UP_LEAGUE_REVARD = "up_league_reward";
	private static final String GD_BUILDINGS_LEADERBOARD = "buildings_leaderboard";
	private static final String GD_SOCIAL_TEXTS = "social_texts_android";
	private static final String GD_SOCIAL_PICS = "social_pics";

	private static final String GD_LAMP_COORDS = "lamp_coords";
	private static final String GD_BUILDINGS_MULTIPLIERS = "buildings_purchase_multipliers";

	/**
	 * The pps_ and capacity_ keys and part_charge_time are looked up inside the nested "bank"
	 * object; facebook_bonus_stars below them is a top-level key of the data object.
	 */
	private static final String GD_B_PPS_BASE = "pps_base";
	private static final String GD_B_PPS_MP = "pps_mp";
	private static final String GD_B_PPS_PRICE_BASE = "pps_price_base";
	private static final String GD_B_PPS_PRICE_MP = "pps_price_mp";
	private static final String GD_B_CAPACITY_BASE = "capacity_base";
	private static final String GD_B_CAPACITY_MP = "capacity_mp";
	private static final String GD_B_CAPACITY_PRICE_BASE = "capacity_price_base";
	private static final String GD_B_CAPACITY_PRICE_MP = "capacity_price_mp";
	private static final String GD_B_PART_CHARGE_TIME = "part_charge_time";
	private static final String GD_BANK = "bank";
	private static final String GD_FB_BONUS = "facebook_bonus_stars";

	private static final String GD_EXCHANGE_SPREAD = "exchange_spread";
	private static final String GD_EXCHANGE_DELTA = "exchange_delta";
	private static final String GD_ALTAR = "altar";

	/**
	 * The a_ prefixed keys are looked up inside the nested "altar" object, not at the top level of
	 * the data object.
	 */
	private static final String GD_ALTAR_BUILDINGS_FOR_AMULET = "a_buildings_for_amulet";
	private static final String GD_ALTAR_ARTIFACT_ID = "a_artifact_id";
	private static final String GD_ALTAR_ACHIEVE_SACRIFICED_ID = "a_sacrificed_achievement_id";
	private static final String GD_ALTAR_PERCENTAGE_PER_LEVEL = "a_percentage_per_level";
	private static final String GD_ALTAR_BONUS_FACTOR = "a_bonus_factor";
	private static final String GD_ALTAR_PPC_BONUS_K = "a_sacrifice_ppc_bonus_k";
	private static final String GD_DECREASE_PERM_MP = "permanent_pps_decrease_mp";
	private static final String GD_DECREASE_TEMP_MP = "temporary_pps_decrease_mp";
	private static final String GD_DECREASE_TEMP_TIME = "temporary_pps_decrease_time";
	private static final String GD_LEAGUE_TIME = "update_league_time_gmt";
	private static final String GD_RATING_FIRST_ASK = "first_ask_rating_at";
	private static final String GD_RATING_NEW_VERSION = "ask_rating_new_version";
	private static final String GD_RATING_REMIND = "remind_for_rating";
	private static final String GD_LEAGUE_UP_REWARD = "league_up_reward";
	private static final String GD_BUILDING_MAX_ID = "building_max_start_id";
	private static final String GD_INITIAL_SCORE = "initial_score";
	private static final String GD_INITIAL_PEOPLE = "initial_people";
	private static final String GD_FYBER_ID = "fyber_id_android";
	private static final String GD_FYBER_SECRET = "fyber_secret_android";
	private static final String GD_ADJUST_TOKEN = "adjust_app_token_android";
	private static final String GD_FIRST_ENEMY_NICK = "firs_enemy_name";
	private static final String GD_FW_RESPIN_STARS = "fortune_wheel_respin_stars";
	private static final String GD_FW_RESPIN_STARS_MP = "fortune_wheel_respin_stars_mp";
	private static final String GD_FW_RESPIN_P_DECREASE = "fortune_wheel_respin_probability_decrease";
	private static final String GD_FW_CHARGES_AMOUNT = "fortune_wheel_charges_amount";
	private static final String GD_FW_CHARGES_REPAIR_TIME = "fortune_wheel_charges_repair_time";
	private static final String GD_FW_TIME_DIC = "fortune_wheel_time";
	private static final String GD_FW_PROBABILITY_DIC = "fortune_wheel_probability";
	private static final String GD_REVOTE_TIME = "time_to_revote";

	private static final String GD_MOPUB_INTERVAL = "mopub_ad_interval";
	private static final String GD_GA_DESIGN_BACK_TO_GAME_TIME = "time_to_back_to_game_ga_design_event";
	private static final String GD_AD_INTERVAL = "ad_interval";

	private static final String GD_VK_MONEY_FOR_CONNECTION = "vk_money_for_connection";
	private static final String GD_VK_MONEY_FOR_INVITE_FRIEND = "vk_money_for_invite_friend";
	private static final String GD_VK_MONEY_FOR_JOIN_IN_GROUP = "vk_money_for_join_in_group";
	private static final String GD_VK_MONEY_FOR_SHARE_ON_WELL = "vk_money_for_share_on_well";
	private static final String GD_VK_ID_GAME_GROUP = "vk_id_game_group";
	private static final String GD_VK_ID_OTHER_GROUPS = "vk_id_other_groups";
	private static final String GD_COUNT_START_APP_FOR_SHOW_BANNERS = "count_start_app_for_show_banners";
	private static final String GD_TIMEOUT_BANNERS_MINUTE = "timeout_banners_minute";

	private static final String GD_UNITY_APP_ID = "unity_app_id";
	private static final String GD_FACEBOOK_PLACEMENT_ID = "facebook_placement_id";
	private static final String GD_ADMOB_PLACEMENT_ID = "admob_placement_id";

	private static final String GD_NEXT_BUILDING_ADS_SUM_BOUND = "next_building_ads_sum_bound";
	private static final String GD_NEXT_BUILDING_ADS_INTERVAL = "next_building_ads_interval";
	private static final String GD_NEXT_BUILDING_SELF_INTERVAL = "next_building_self_interval";
	private static final String GD_PLUS_ONE_BUILDING_ADS_INTERVAL = "plus_one_building_ads_interval";
	private static final String J_SERVER_URL = "http://game-server.example/";
	private static final String J_API_URL = "http://game-server.example/api";
	
	/**
	 * Defaults to 1, so this value stays neutral when the config has no tester_multiplier key.
	 */
	private double testerMultiplier = 1;
	/**
	 * Not read from the config at all; it keeps 100 until setTaskTime changes it.
	 */
	private long taskTime = 100;
	
	/**
	 * These defaults survive when their keys are absent: the game then starts with 0 people and 0
	 * score, 0 people per second and 1 person per click.
	 */
	private People initialPeople = new People(0.0);
	private int initialStars;
	private int initialScore = 0;
	
	private People basePeoplePerSecond = new People(0.0);
	private People basePeoplePerClick = new People(1.0);
	private int countStartAppForShowBanners;
	private int timeoutBannersMinute;

	/**
	 * Returned as read, with no unit conversion, unlike the three interval getters below, which
	 * return milliseconds.
	 */
	public long getNextBuildingAdsSumBound() {
		return nextBuildingAdsSumBound;
	}

	public long getNextBuildingAdsInterval() {
		return nextBuildingAdsInterval;
	}

	public long getNextBuildingSelfInterval() {
		return nextBuildingSelfInterval;
	}

	public long getPlusOneBuildingAdsInterval() {
		return plusOneBuildingAdsInterval;
	}

	/**
	 * Holds the raw config number, truncated toward zero, or bonusCoinTime when
	 * bonus_coin_time_appearance is absent.
	 */
	public long getBonusCoinTimeAppearance() {
		return bonusCoinsTimeAppearance;
	}

	/**
	 * Holds the raw config number, truncated toward zero, or bonusBribeTime when
	 * bonus_bribe_time_appearance is absent.
	 */
	public long getBonusBribeTimeAppearance() {
		return bonusBribeTimeAppearance;
	}

	public double getTesterMultiplier() {
		return testerMultiplier;
	}

	public long getTaskTime() {
		return taskTime;
	}

	public void setTaskTime(long taskTime) {
		this.taskTime = taskTime;
	}

	/**
	 * The sum bound is stored as read. The three intervals arrive in seconds and are stored in
	 * milliseconds, for example 30 becomes 30000.
	 */
	private long nextBuildingAdsSumBound;
	private long nextBuildingAdsInterval;
	private long nextBuildingSelfInterval;
	private long plusOneBuildingAdsInterval;

	/**
	 * bonusX7Time is in milliseconds and keeps fractional seconds because it is read as a double.
	 * bonusX7Appearance keeps the raw number truncated to a whole value.
	 */
	private double bonusX7Multiplier;
	private long bonusX7Time;
	private double bonusX7Probability;
	private long bonusCoinsTimeAppearance;
	private long bonusBribeTimeAppearance;
	private long bonusX7Appearance;
	
	/**
	 * Read as a plain double; no unit conversion is applied.
	 */
	private double buildingTimeInCrystals;
	
	/**
	 * bonusX3Time, bonusX2Time and bonusX2Reload are in milliseconds but read with optLong, so
	 * fractional seconds are dropped before scaling: 2.5 becomes 2000, not 2500.
	 */
	private double bonusX3Multiplier;
	private long bonusX3Time;
	private double bonusX2Multiplier;
	private long bonusX2Time;
	private long bonusX2Reload;
	private double bonusX3Probability;
	private long bonusX3Appearance;
	private double baseBackgroundPPSMultiplier;

	/**
	 * Stored as read, without the seconds-to-milliseconds scaling that many other durations here
	 * get.
	 */
	private long doubleIapTime;
	
	/**
	 * Coin and bribe durations are kept in the config's own unit, not scaled to milliseconds. The
	 * people multipliers are read as ints, so fractional config values are truncated.
	 */
	private int bonusCoinPeopleMultiplier;
	private long bonusCoinTime;
	private double bonusCoinProbability;
	private int bonusBribePeopleMultiplier;
	private long bonusBribeTime;
	
	/**
	 * Holds an int flag; isBonusBribeFairAdsEnabled treats any positive value as enabled.
	 */
	private int bonusBribeFairAdsEnabled;

	private int bonusBribeAppearanceBuilding;
	private double bonusBribeProbability;
	private double heatMultiplierPerClick;
	private double heatMultiplierMax;
	/**
	 * Cooldown in milliseconds, scaled from seconds with fractions kept: 0.5 becomes 500.
	 */
	private long heatMultiplierCooldownTime;
	/**
	 * Stays 0 unless building_max_start_id is present.
	 */
	private int buildingMaxStartId = 0;
	private double startBattleMultiplier;
	private double startNextBattleMutliplier;
	
	/**
	 * Stays null until start_battle_base is present, and getStartBattleBasePrice returns it as is.
	 */
	private People startBattleBasePrice;

    /**
     * Static factory: each call builds a fresh instance from the config file on disk. Callers must
     * handle null, which is returned when the application reports no config path, when parsing
     * throws (the stack trace is printed) or when parsing yields null. The file must contain a
     * "data" object, because getValuesFromDictionary reads keys from it straight away.
     */
    public static GameDefaults init() {
	    GameDefaults instance = new GameDefaults();
		instance.testerMultiplier = 1;


		String configPath = ClickerCoreApplication.getPathToConfig();
		if (configPath == null) {
			return null;
		}

		File configFile = new File(configPath);

		JSONObject json;

		try {
			json = StringHelper.toJsonObject(configFile);
		} catch (Exception e) {
			e.printStackTrace();

			return null;
		}

		if (json == null) {
			return null;
		}

		// Fills the fields from the nested "data" object before the service version is read from
		// the top level.
		instance.getValuesFromDictionary(json.optJSONObject(GD_DATA));
		instance.serviceAppVersion = json.optString(GD_SERVICE_APP_VERSION);

		return instance;
	}

	public double getBattleBankLossFactor() {
		return battleBankLossFactor;
	}
	/**
	 * Connection settings: each is assigned only when its key is present, so it stays null, false
	 * or 0 otherwise.
	 */
	private String serverUrl;
	private String apiUrl;
	private int apiVersion;
	private String adjustAppToken;
	private String moreAppsUrl;
	private String vkUrl;
	private String appRevision;
	private boolean noValidation;
	private boolean needCheckAppRevision;
	private boolean allowFriends;
	private double votePlusMultiplier;
	private double voteMinusMultiplier;
	/**
	 * Assigned from time_to_revote as read, with no unit conversion.
	 */
	private long timeToRevote;
	
	/**
	 * Filled by splitting one pipe-separated string, so "a|b|c" gives three nicks. Stays null when
	 * the key is absent.
	 */
	private String[] battleBotNicks;
	private String firstEnemyNick;

	/**
	 * Cataclysm timing and power values, stored as doubles exactly as read, with no millisecond
	 * scaling.
	 */
	private double cataclysmTimeMax;
    private double cataclysmTimeMin;
    private double cataclysmTimeGrowth;
    private double preCataclysmWarningTime;
    private double cataclysmBasePower;
	

	/**
	 * squad comes from militia_count and scoreBonusWin from score_bonus_win; both are read without
	 * a presence check and become 0 when missing.
	 */
	private int resetStars;
	private int squad;
	private int scoreBonusWin;
	
	/**
	 * Unit and battle values below are read without a presence check. Missing doubles become NaN
	 * through optDouble, missing ints 0 and the missing boolean false.
	 */
	private People unitBasePrice;
	private double unitMultiplier;
	private long unitBuildingTime;
	private int momentaryUnitStarsPrice;
	private int momentaryUnitsMaximumPrice;
	private double unitBurstBuildCost;
	private boolean halfUnitsRoundUp;
	
	/**
	 * fightingBotBank is built from a double read without a presence check. The percentage range
	 * and factors are plain doubles used as read.
	 */
	private People fightingBotBank;
	private double battleBankPercentageFrom;
    private double battleBankPercentageTo;
    private double battleBotBankFactor;
    private double battleBotEmptyBankChance;
    private double battleBotArmyUnitFactor;
    private double battleBankLossFactor;
    private int battleMaxBankToRobFactor;
    private double voteMinusVoterMultiplier;
    private double votePlusVoterMultiplier;
    
    /**
     * Read as an int, with no unit conversion.
     */
    private int coinsFlushInterval;
    
    /**
     * The interstitial map is keyed by country code with a "default" entry.
     * timeBetweenInterstitial holds seconds and is converted to milliseconds only in its getter.
     */
    private JSONObject interstitialDistribution;
    private boolean isInterstitialEnabled;
    private long timeBetweenInterstitial;
    
    /**
     * Milliseconds scaled from the config's seconds, with fractions kept.
     */
    private long keepAliveTimeout;
    private JSONObject distribution;
    private String maxRewardedUnitId;
    private String maxInterstitialUnitId;
    private String admobPlacementId;
    private String facebookPlacementId;
    private String unityAppId;

    /**
     * Fortune wheel settings: the video sale time and charges repair time are in milliseconds, and
     * the two maps accumulate entries from every load.
     */
    private double fortuneWheelRespinProbabilityDecrease;
    private long dailyRewardInterval;
	private long fortuneVideoSaleTime;
	private double fortuneWheelPPSMin;
	private double fortuneWheelAvoidStars;
	private int fortuneWheelRespinStars;
	private double fortuneWheelRespinStartMultiplier;
	private int fortuneChargesAmount;
	private long fortuneChargesRepairTime;
	private long fortuneTimeToShowVideo;
	/**
	 * Initialised empty and filled with putAll, so keys from a later load overwrite earlier ones
	 * and other earlier keys stay.
	 */
	private Map<String, Double> fortuneWheelTimeDic = new HashMap<String, Double>();
	private Map<String, Double> fortuneWheelProbabilityDic = new HashMap<String, Double>();
	
	/**
	 * Maps a purchase count to its multiplier; stays null until buildings_purchase_multipliers is
	 * present.
	 */
	private Map<Integer, Double> buildingsPurchaseCountMultipliers;
	private int buildingLuckypercentageFactor;
	private int shopBuildingShareVkBonus;
	private int shopBuildingShareFbBonus;
	private String imagesLink;
	
	/**
	 * Assigned from city_w and buildings_leaderboard when those keys are present.
	 */
	private double cityWidth;
	private String buildingsLeaderboard;
	
	/**
	 * Bordello limits and slope, read as ints, so fractional config values are truncated.
	 */
	private int buildingBordelloMax;
	private int buildingBordelloMin;
	private int buildingBordelloSlope;
	
	private String developerEmail;
	private String serviceAppVersion;

	/**
	 * Starts at 0 people and is replaced by a People built from the integer facebook_bonus_stars
	 * value.
	 */
	private People facebookConnectBonus = new People(0.0);
	/**
	 * crystalRewardForLeagues and goldRewardForPlaces become empty arrays rather than staying null
	 * when their keys are absent, so their clone getters have an array to copy.
	 */
	private int[] crystalRewardForLeagues;
	private double[] goldRewardForPlaces;
	private int goldRewardMinimumLeague;
	private int leagueUpReward;
	/**
	 * Kept as the raw string from update_league_time_gmt; this class does not parse it.
	 */
	private String leagueUpdateTime;
	private int upLeagueRevard;
	/**
	 * Only ever appended to, so coordinates from each load are added after those already held.
	 */
	private List<Integer> lampCoords = new ArrayList<Integer>();

	/**
	 * Assigned only when present and returned unchanged by their getters.
	 */
	private String fyberId;
	private String fyberSecret;
	/**
	 * returnPushDelay and emptyArmyPushTime are in milliseconds. backToGameTimeInterval is the raw
	 * number truncated toward zero.
	 */
	private long returnPushDelay;
	private long emptyArmyPushTime;
	private long backToGameTimeInterval;

	/**
	 * The decrease multipliers are doubles. temporaryDecreaseTime and adInterval are stored as
	 * read, without millisecond scaling.
	 */
	private double permanentDecreaseMultiplier;
	private double temporaryDecreaseMultiplier;
	private long temporaryDecreaseTime;
	private long adInterval;
	private double exchangeSpread;
	private double exchangeDelta;

	/**
	 * bankPartChargeTime is in milliseconds; the remaining bank values are plain doubles read from
	 * the nested "bank" object.
	 */
	private long bankPartChargeTime;
	private double bankCapacityBase;
	private double bankCapacityMultiplier;
	private double bankCapacityPriceBase;
	private double bankCapacityPriceMultiplier;
	private double bankPPSBase;
	private double bankPPSMultiplier;
	private double bankPPSPriceBase;
	private double bankPPSPriceMultiplier;

	/**
	 * Milliseconds, read even when the keys are absent, in which case optLong gives 0 and the time
	 * stays 0.
	 */
	private long ratingFirstAskTime;
	private long ratingNewVersionTime;
	private long ratingRemindTime;

	/**
	 * helpFewCoins and helpSomeCoins stay null until their keys are present; only getHelpFewCoins
	 * substitutes 0 people for null.
	 */
	private double helpAboutPPSCoins;
	private People helpFewCoins;
	private int helpPowerupId;
	private People helpSomeCoins;
	private int helpBuildingId;
	private int helpBankId;
	private double helpMoreCoins;
	private int helpSecondBuildingId;

	/**
	 * Altar values read from the nested "altar" object, each only when its key exists there.
	 */
	private double altarBuildingsForAmulet;
	private int altarSacrificedAchievementId;
	private double altarPPCBonusK;
	private double altarPercentagePerLevel;
	private double altarBonusFactor;

	/**
	 * Reward amounts and group ids; vkIdOtherGroups stays null when vk_id_other_groups is absent.
	 */
	private double vkMoneyForConnection;
	private double vkMoneyForInviteFriend;
	private double vkMoneyForJoinInGroup;
	private double vkMoneyForShareOnWell;
	private long vkIdGameGroup;
	private long[] vkIdOtherGroups;

	public People getInitialPeople() {
		return initialPeople;
	}

	public People getBasePeoplePerSecond() {
		return basePeoplePerSecond;
	}
	
	/**
	 * Replaces the stored People object. A later getValuesFromDictionary call overwrites it again
	 * when base_people_per_second is present.
	 */
	public void setBasePeoplePerSecond(People basePPS) {
		basePeoplePerSecond = basePPS;
	}
	
	public People getBasePeoplePerClick() {
		return basePeoplePerClick;
	}
	
	/**
	 * Replaces the stored People object. A later getValuesFromDictionary call overwrites it again
	 * when base_people_per_click is present.
	 */
	public void setBasePeoplePerClick(People basePPC) {
		basePeoplePerClick = basePPC;
	}

	public int getInitialStar() {
		return initialStars;
	}

	public int getInitialScore() {
		return initialScore;
	}

	/**
	 * Copies every recognised key of the given object into the fields. Most keys are guarded with
	 * has, so an absent key leaves the previous value or default. The unit, battle and rating keys
	 * are read unconditionally. The object must be non-null, since the first statement calls has
	 * on it. Calling it again layers new values over the old ones: scalars are replaced, while
	 * lamp coordinates are appended and the fortune and social maps are merged.
	 */
	public void getValuesFromDictionary(JSONObject dictionary) {
	    if (dictionary.has(GD_SERVER_URL)) {
	        serverUrl = dictionary.optString(GD_SERVER_URL);
        }
		// Logs whatever serverUrl holds after the optional assignment, which is the earlier value
		// when the key is absent.
		Log.i(TAG, serverUrl);

		if (dictionary.has(GD_API_URL)) {
			apiUrl = dictionary.optString(GD_API_URL);
		}
		Log.i(TAG, apiUrl);

		if (dictionary.has(GD_API_V)) {
			apiVersion = dictionary.optInt(GD_API_V);
		}
		
		if (dictionary.has(GD_MORE_APPS_URL)) {
			moreAppsUrl = dictionary.optString(GD_MORE_APPS_URL);
		}
		if (dictionary.has(GD_VK_URL)) {
			vkUrl = dictionary.optString(GD_VK_URL);
		}
		
		
		if (dictionary.has(GD_NO_VALIDATION)) {
			noValidation = dictionary.optBoolean(GD_NO_VALIDATION);
		}
		if (dictionary.has(GD_CHECK_APP_REVISION)) {
			needCheckAppRevision = dictionary.optBoolean(GD_CHECK_APP_REVISION);
		}
		if (dictionary.has(GD_APP_REVISION)) {
			appRevision = dictionary.optString(GD_APP_REVISION);
		}
		
		if (dictionary.has(GD_IMAGES_LINK)) {
			imagesLink = dictionary.optString(GD_IMAGES_LINK);
		}
		
		
		
		
		if (dictionary.has(GD_ALLOW_FRIENDS)) {
			allowFriends = dictionary.optBoolean(GD_ALLOW_FRIENDS);
		}
		// Replaces the default of 1 only when tester_multiplier exists.
		if (dictionary.has(GD_TESTER_MULT)) {
			testerMultiplier = dictionary.optDouble(GD_TESTER_MULT);
		}
		if (dictionary.has(GD_COINS_FLUSH_INTERVAL)) {
			coinsFlushInterval = dictionary.optInt(GD_COINS_FLUSH_INTERVAL);
		}
		if (dictionary.has(GD_RESET_STARS)) {
			resetStars = dictionary.optInt(GD_RESET_STARS);
		}
        // Each call creates new People objects from the double values rather than changing the
        // existing ones.
        if (dictionary.has(GD_BASE_PPC)) {
            basePeoplePerClick = new People(dictionary.optDouble(GD_BASE_PPC));
        }
        if (dictionary.has(GD_BASE_PPS)) {
            basePeoplePerSecond = new People(dictionary.optDouble(GD_BASE_PPS));
        }
		if (dictionary.has(GD_BASE_BG_PPS_MULT)) {
			baseBackgroundPPSMultiplier = dictionary.optDouble(GD_BASE_BG_PPS_MULT);
		}
		if (dictionary.has(GD_FB_BONUS)) {
			// Read with optInt, so a fractional value is truncated before the People is built: 2.7
			// becomes 2.
			facebookConnectBonus = new People(dictionary.optInt(GD_FB_BONUS));
		}
		if (dictionary.has(GD_TIME_TO_REVOTE)) {
			timeToRevote = dictionary.optLong(GD_TIME_TO_REVOTE);
		}
		if (dictionary.has(GD_VOTE_PLUS_MULT)) {
			votePlusMultiplier = dictionary.optDouble(GD_VOTE_PLUS_MULT);
		}
		if (dictionary.has(GD_VOTE_MINUS_MULT)) {
			voteMinusMultiplier = dictionary.optDouble(GD_VOTE_MINUS_MULT);
		}
		if (dictionary.has(GD_VOTER_PLUS_MULT)) {
			votePlusVoterMultiplier = dictionary.optDouble(GD_VOTER_PLUS_MULT);
		}
		if (dictionary.has(GD_VOTER_MUNIS_MULT)) {
			voteMinusVoterMultiplier = dictionary.optDouble(GD_VOTER_MUNIS_MULT);
		}
		if (dictionary.has(GD_CATACLYSM_TIME_MAX)) {
			cataclysmTimeMax = dictionary.optDouble(GD_CATACLYSM_TIME_MAX);
		}
		if (dictionary.has(GD_CATACLYSM_TIME_MIN)) {
            cataclysmTimeMin = dictionary.optDouble(GD_CATACLYSM_TIME_MIN);
        }
		if (dictionary.has(GD_CATACLYSM_GROWTH)) {
            cataclysmTimeGrowth = dictionary.optDouble(GD_CATACLYSM_GROWTH);
        }
		if (dictionary.has(GD_CATACLYSM_WARNING)) {
            preCataclysmWarningTime = dictionary.optDouble(GD_CATACLYSM_WARNING);
        }
		if (dictionary.has(GD_CATACLYSM_POWER)) {
            cataclysmBasePower = dictionary.optDouble(GD_CATACLYSM_POWER);
        }
		
		// optLong truncates before scaling, so 1.5 seconds becomes 1000 ms.
		if (dictionary.has(GD_BONUS_X3_TIME)) {
			bonusX3Time = dictionary.optLong(GD_BONUS_X3_TIME) * 1000;
		}
		if (dictionary.has(GD_BONUS_X2_MULTIPLIER)) {
			bonusX2Multiplier = dictionary.optDouble(GD_BONUS_X2_MULTIPLIER);
		}
		if (dictionary.has(GD_BONUS_X2_TIME)) {
			bonusX2Time = dictionary.optLong(GD_BONUS_X2_TIME) * 1000;
		}
		if (dictionary.has(GD_BONUS_X2_RELOAD)) {
			bonusX2Reload = dictionary.optLong(GD_BONUS_X2_RELOAD) * 1000;
		}
		if (dictionary.has(GD_BONUS_X3_PROBABILITY)) {
			bonusX3Probability = dictionary.optDouble(GD_BONUS_X3_PROBABILITY);
		}
		if (dictionary.has(GD_BONUS_X3_MULTIPLIER)) {
			bonusX3Multiplier = dictionary.optDouble(GD_BONUS_X3_MULTIPLIER);
		}
		// Scaled as a double, then cast, so 1.5 seconds becomes 1500 ms.
		if (dictionary.has(GD_BONUS_X7_TIME)) {
			bonusX7Time = (long) (dictionary.optDouble(GD_BONUS_X7_TIME) * 1000);
		}
		if (dictionary.has(GD_BONUS_X7_PROBABILITY)) {
			bonusX7Probability = dictionary.optDouble(GD_BONUS_X7_PROBABILITY);
		}
		if (dictionary.has(GD_BONUS_X7_MULTIPLIER)) {
			bonusX7Multiplier = dictionary.optDouble(GD_BONUS_X7_MULTIPLIER);
		}
		
		
		if (dictionary.has(GD_BONUS_COIN_PEOPLE_MP)) {
			bonusCoinPeopleMultiplier = dictionary.optInt(GD_BONUS_COIN_PEOPLE_MP); 
		}
		if (dictionary.has(GD_BONUS_COIN_TIME)) {
			bonusCoinTime = dictionary.optLong(GD_BONUS_COIN_TIME);
		}
		if (dictionary.has(GD_BONUS_COIN_P)) {
			bonusCoinProbability = dictionary.optDouble(GD_BONUS_COIN_P);
		}
		if (dictionary.has(GD_BONUS_BRIBE_PEOPLE_MP)) {
			bonusBribePeopleMultiplier = dictionary.optInt(GD_BONUS_BRIBE_PEOPLE_MP);
		}
		if (dictionary.has(GD_BONUS_BRIBE_TIME)) {
			bonusBribeTime = dictionary.optLong(GD_BONUS_BRIBE_TIME);
		}

		if (dictionary.has(GD_BONUS_BRIBE_P)) {
			bonusBribeProbability = dictionary.optDouble(GD_BONUS_BRIBE_P);
		}
		if (dictionary.has(GD_BONUS_BRIBE_FAIR_ADS_ENABLED)) {
			bonusBribeFairAdsEnabled = dictionary.optInt(GD_BONUS_BRIBE_FAIR_ADS_ENABLED);
		}
		if (dictionary.has(GD_BONUS_BRIBE_APPEARANCE_BILDING)) {
			bonusBribeAppearanceBuilding = dictionary.optInt(GD_BONUS_BRIBE_APPEARANCE_BILDING);
		}

		
		if (dictionary.has(GD_HEAT_MULTIPLIER_PC)) {
			heatMultiplierPerClick = dictionary.optDouble(GD_HEAT_MULTIPLIER_PC);
		}
		if (dictionary.has(GD_HEAT_MULTIPLIER_MAX)) {
			heatMultiplierMax = dictionary.optDouble(GD_HEAT_MULTIPLIER_MAX);
		}
		if (dictionary.has(GD_HEAT_MULTIPLIER_COOL)) {
			// Scaled from seconds with fractions kept, for example 0.25 becomes 250 ms.
			heatMultiplierCooldownTime = (long) (dictionary.optDouble(GD_HEAT_MULTIPLIER_COOL) * 1000);
		}
		if (dictionary.has(GD_INITIAL_PEOPLE)) {
			initialPeople = new People(dictionary.optDouble(GD_INITIAL_PEOPLE));
		}

		if (dictionary.has(GD_INITIAL_SCORE)) {
			initialScore = dictionary.optInt(GD_INITIAL_SCORE);
		}

        if (dictionary.has(GD_INITIAL_STARS)) {
			initialStars = dictionary.optInt(GD_INITIAL_STARS);
		}
		if (dictionary.has(GD_BUILDINGS_LEADERBOARD)) {
			buildingsLeaderboard = dictionary.optString(GD_BUILDINGS_LEADERBOARD);
		}
		if (dictionary.has(GD_CITY_WIDTH)) {
			cityWidth = dictionary.optDouble(GD_CITY_WIDTH);
		}
		if (dictionary.has(GD_DAILY_REWARD_INTERVAL)) {
			// Day-length style interval in milliseconds, scaled with fractions kept: 86400 becomes
			// 86400000.
			dailyRewardInterval = (long)(dictionary.optDouble(GD_DAILY_REWARD_INTERVAL) * 1000);
		}

		// The fallback uses bonusCoinTime, so bonus_coin_time must already have been read above.
		// Moving this block earlier would fall back to the previous value or 0 instead. A present
		// value is truncated: 12.9 becomes 12.
		if (dictionary.has(GD_BONUS_COIN_APPEARANCE)) {
			bonusCoinsTimeAppearance = (long) dictionary.optDouble(GD_BONUS_COIN_APPEARANCE);
		} else {
			bonusCoinsTimeAppearance = bonusCoinTime;
		}

		// Same ordering rule as above: bonusBribeTime is read earlier in this method, so the
		// fallback sees the current config's value.
		if (dictionary.has(GD_BONUS_BRIBE_APPEARANCE)) {
			bonusBribeTimeAppearance = (long) dictionary.optDouble(GD_BONUS_BRIBE_APPEARANCE);
		} else {
			bonusBribeTimeAppearance = bonusBribeTime;
		}

		if (dictionary.has(GD_NEXT_BUILDING_ADS_SUM_BOUND)) {
			nextBuildingAdsSumBound = dictionary.optLong(GD_NEXT_BUILDING_ADS_SUM_BOUND);
		}

		// The three building ad intervals are read with optLong and scaled from seconds to
		// milliseconds, for example 45 becomes 45000.
		if (dictionary.has(GD_NEXT_BUILDING_ADS_INTERVAL)) {
			nextBuildingAdsInterval = dictionary.optLong(GD_NEXT_BUILDING_ADS_INTERVAL) * 1000;
		}
		if (dictionary.has(GD_NEXT_BUILDING_SELF_INTERVAL)) {
			nextBuildingSelfInterval = dictionary.optLong(GD_NEXT_BUILDING_SELF_INTERVAL) * 1000;
		}
		if (dictionary.has(GD_PLUS_ONE_BUILDING_ADS_INTERVAL)) {
			plusOneBuildingAdsInterval = dictionary.optLong(GD_PLUS_ONE_BUILDING_ADS_INTERVAL) * 1000;
		}
		

		if (dictionary.has(GD_BONUS_X7_APPEARANCE)) {
			bonusX7Appearance = (long) dictionary.optDouble(GD_BONUS_X7_APPEARANCE);
		}
		if (dictionary.has(GD_BONUS_X3_APPEARANCE)) {
			bonusX3Appearance = (long) dictionary.optDouble(GD_BONUS_X3_APPEARANCE);
		}
		
		// Creates a new map on each load. It keeps only entries whose key parses as an int and
		// whose value reads as a double, silently skipping others: {"10": 1.5, "x": 2} gives
		// {10=1.5}. The multipliers value is expected to be a JSON object.
		if (dictionary.has(GD_BUILDINGS_MULTIPLIERS)) {
	    	buildingsPurchaseCountMultipliers = new HashMap<>();
	    	JSONObject multipliers = dictionary.optJSONObject(GD_BUILDINGS_MULTIPLIERS);
	    	
	    	for (Iterator iterator = multipliers.keys(); iterator.hasNext();) {
	    		Object next = iterator.next();
				try {
					int buildCount = Integer.parseInt((String) next);
					double mult = multipliers.getDouble((String) next);
				
					buildingsPurchaseCountMultipliers.put(buildCount, mult);
				} catch (NumberFormatException e) {
				} catch (JSONException e) {
				}
			}
	    }
		// Seconds scaled to milliseconds with fractions kept.
		if (dictionary.has(GD_KEEP_ALIVE_TIMEOUT)) {
			keepAliveTimeout = (long) (dictionary.optDouble(GD_KEEP_ALIVE_TIMEOUT) * 1000);
		}
		if (dictionary.has(GD_FYBER_ID)) {
			fyberId = dictionary.optString(GD_FYBER_ID);
		}
		if (dictionary.has(GD_FYBER_SECRET)) {
			fyberSecret = dictionary.optString(GD_FYBER_SECRET);
		}
		if (dictionary.has(GD_ADJUST_TOKEN)) {
			adjustAppToken = dictionary.optString(GD_ADJUST_TOKEN);
		}
		// Falls back to the developer_mail string resource of the application context when the
		// config has no address.
		if (dictionary.has(GD_DEVELOPER_EMAIL)) {
			developerEmail = dictionary.optString(GD_DEVELOPER_EMAIL);
		} else {
			developerEmail = ClickerCoreApplication.getContext().getString(R.string.developer_mail);
		}

		// Both push timings are scaled from seconds to milliseconds with fractions kept: 3600
		// becomes 3600000.
		if (dictionary.has(GD_RETURN_PUSH_DELAY)) {
			returnPushDelay = (long) (dictionary.optDouble(GD_RETURN_PUSH_DELAY) * 1000);
		}
		if (dictionary.has(GD_EMTY_ARMY_PUSH)) {
			emptyArmyPushTime = (long) (dictionary.optDouble(GD_EMTY_ARMY_PUSH) * 1000);
		}
		if (dictionary.has(GD_BATTLE_BOT_NICKS)) {
			// Splits on a literal pipe; the backslashes are needed because split takes a regular
			// expression and an unescaped "|" matches empty strings.
			battleBotNicks = dictionary.optString(GD_BATTLE_BOT_NICKS).split("\\|");
		}
		if (dictionary.has(GD_LEAGUE_UP_REWARD)) {
			leagueUpReward = dictionary.optInt(GD_LEAGUE_UP_REWARD);
		}
		
		if (dictionary.has(GD_LEAGUE_TIME)) {
			leagueUpdateTime = dictionary.optString(GD_LEAGUE_TIME);
		}
		// Copies the JSON array element by element, using optInt so non-numeric entries become 0.
		// A missing key gives an empty array.
		if(dictionary.has(GD_CRYSTALS_LEAGUES)) {
			JSONArray rewardArray = dictionary.optJSONArray(GD_CRYSTALS_LEAGUES);
			crystalRewardForLeagues = new int[rewardArray.length()];
			for(int i = 0; i < crystalRewardForLeagues.length; i++) {
				crystalRewardForLeagues[i] = rewardArray.optInt(i);
			}
		} else {
			crystalRewardForLeagues = new int[0];
		}
		// Copies the JSON array element by element, using optDouble so non-numeric entries become
		// NaN. A missing key gives an empty array.
		if(dictionary.has(GD_GOLD_PLACES)) {
			JSONArray rewardArray = dictionary.optJSONArray(GD_GOLD_PLACES);
			goldRewardForPlaces = new double[rewardArray.length()];
			for(int i = 0; i < goldRewardForPlaces.length; i++) {
				goldRewardForPlaces[i] = rewardArray.optDouble(i);
			}
		} else {
			goldRewardForPlaces = new double[0];
		}
		
		if (dictionary.has(GD_GOLD_MINIMUM_LEAGUE)) {
			goldRewardMinimumLeague = dictionary.optInt(GD_GOLD_MINIMUM_LEAGUE);
		}
		// Defaults to an empty string, so getFirstEnemyNick does not return null after a load.
		if (dictionary.has(GD_FIRST_ENEMY_NICK)) {
			firstEnemyNick = dictionary.optString(GD_FIRST_ENEMY_NICK);
		} else {
			firstEnemyNick = "";
		}
		// Appends each coordinate, using optInt so non-numeric entries become 0; the list is not
		// cleared first.
		if(dictionary.has(GD_LAMP_COORDS)) {
			JSONArray coordsArray = dictionary.optJSONArray(GD_LAMP_COORDS);
			for(int i = 0; i < coordsArray.length(); i++) {
				lampCoords.add(coordsArray.optInt(i));
			}
		}

		// Reads ad settings from the nested "advertisements" object, which must be a JSON object
		// when the key exists. Each sub-key is applied only when present there.
		if (dictionary.has(GD_ADVERTISEMENTS)) {
			JSONObject advertisements = dictionary.optJSONObject(GD_ADVERTISEMENTS);

			if (advertisements.has(GD_DISTRIBUTION)) {
				distribution = advertisements.optJSONObject(GD_DISTRIBUTION);
			}
			if (advertisements.has(GD_MAX_REWARDED_UNIT_ID)) {
				maxRewardedUnitId = advertisements.optString(GD_MAX_REWARDED_UNIT_ID);
			}
			if (advertisements.has(GD_MAX_INTERSTITIAL_UNIT_ID)) {
				maxInterstitialUnitId = advertisements.optString(GD_MAX_INTERSTITIAL_UNIT_ID);
			}
			if (advertisements.has(GD_ADMOB_PLACEMENT_ID)) {
				admobPlacementId = advertisements.optString(GD_ADMOB_PLACEMENT_ID);
			}
			if (advertisements.has(GD_FACEBOOK_PLACEMENT_ID)) {
				facebookPlacementId = advertisements.optString(GD_FACEBOOK_PLACEMENT_ID);
			}
			if (advertisements.has(GD_UNITY_APP_ID)) {
				unityAppId = advertisements.optString(GD_UNITY_APP_ID);
			}

			if (advertisements.has(GD_INTERSTITIAL_ENABLED)) {
				isInterstitialEnabled = advertisements.optBoolean(GD_INTERSTITIAL_ENABLED);
			}
			if (advertisements.has(GD_INTERSTITIAL_DISTRIBUTION)) {
				interstitialDistribution = advertisements.optJSONObject(GD_INTERSTITIAL_DISTRIBUTION);
			}
			if (advertisements.has(GD_TIME_BETWEEN_INTERSTITIAL)) {
				// Kept in seconds here; getTimeBetweenInterstitial multiplies by 1000 when read.
				timeBetweenInterstitial = advertisements.optLong(GD_TIME_BETWEEN_INTERSTITIAL);
			}
		}

		// Seconds read with optLong and scaled to milliseconds, so fractional seconds are dropped.
		if (dictionary.has(GD_FW_VIDEO_SALE_TIME)) {
			fortuneVideoSaleTime = dictionary.optLong(GD_FW_VIDEO_SALE_TIME) * 1000;
		}

		if (dictionary.has(GD_FW_PPS_MIN)) {
			fortuneWheelPPSMin = dictionary.optDouble(GD_FW_PPS_MIN);
		}

		if (dictionary.has(GD_FW_AVOID_STARS)) {
			fortuneWheelAvoidStars = dictionary.optDouble(GD_FW_AVOID_STARS);
		}
		if (dictionary.has(GD_FW_RESPIN_STARS)) {
			fortuneWheelRespinStars = dictionary.optInt(GD_FW_RESPIN_STARS);
		}

		if (dictionary.has(GD_FW_RESPIN_STARS_MP)) {
			fortuneWheelRespinStartMultiplier = dictionary.optDouble(GD_FW_RESPIN_STARS_MP);
		}

		if (dictionary.has(GD_FW_RESPIN_P_DECREASE)) {
			fortuneWheelRespinProbabilityDecrease = dictionary.optDouble(GD_FW_RESPIN_P_DECREASE);
		}

		if (dictionary.has(GD_FW_CHARGES_AMOUNT)) {
			fortuneChargesAmount = dictionary.optInt(GD_FW_CHARGES_AMOUNT);
		}

		// Seconds read with optLong and scaled to milliseconds: 600 becomes 600000.
		if (dictionary.has(GD_FW_CHARGES_REPAIR_TIME)) {
			fortuneChargesRepairTime = dictionary.optLong(GD_FW_CHARGES_REPAIR_TIME) * 1000;
		}
		
		// Merges the time map into the existing one, then takes its "base" entry as the video show
		// time. The merged map must contain "base", whose double is truncated to whole seconds
		// before scaling: 12.8 becomes 12000 ms.
		if (dictionary.has(GD_FW_TIME_DIC)) {
			JSONObject fwTimeDic = dictionary.optJSONObject(GD_FW_TIME_DIC);
			
			fortuneWheelTimeDic.putAll(Common.getMapFromJSONObject(fwTimeDic, Double.class));
			
			fortuneTimeToShowVideo = fortuneWheelTimeDic.get("base").longValue() * 1000;
		}

		// Merges the probability entries into the existing map; keys missing from this load keep
		// their earlier values.
		if (dictionary.has(GD_FW_PROBABILITY_DIC)) {
			JSONObject fwProbabilityDic = dictionary.optJSONObject(GD_FW_PROBABILITY_DIC);
			
			fortuneWheelProbabilityDic.putAll(Common.getMapFromJSONObject(fwProbabilityDic, Double.class));
		}

		if (dictionary.has(GD_DECREASE_PERM_MP)) {
			permanentDecreaseMultiplier = dictionary.optDouble(GD_DECREASE_PERM_MP);
		}
		if (dictionary.has(GD_DECREASE_TEMP_MP)) {
			temporaryDecreaseMultiplier = dictionary.optDouble(GD_DECREASE_TEMP_MP);
		}
		if (dictionary.has(GD_DECREASE_TEMP_TIME)) {
			// temporaryDecreaseTime, doubleIapTime and adInterval keep the config's own unit; no
			// scaling is applied.
			temporaryDecreaseTime = dictionary.optLong(GD_DECREASE_TEMP_TIME);
		}
		if (dictionary.has(GD_DOUBLE_IAP_TIME)) {
			doubleIapTime = dictionary.optLong(GD_DOUBLE_IAP_TIME);
		}
		if (dictionary.has(GD_AD_INTERVAL)) {
			adInterval = dictionary.optLong(GD_AD_INTERVAL);
		}
		if (dictionary.has(GD_BUILDING_TIME_TO_CR)) {
			buildingTimeInCrystals = dictionary.optDouble(GD_BUILDING_TIME_TO_CR);
		}
    	
		if (dictionary.has(GD_EXCHANGE_SPREAD)) {
			exchangeSpread = dictionary.optDouble(GD_EXCHANGE_SPREAD);
		} 
		if (dictionary.has(GD_EXCHANGE_DELTA)) {
			exchangeDelta = dictionary.optDouble(GD_EXCHANGE_DELTA);
		}
		if (dictionary.has(GD_BUILDING_MAX_ID)) {
			buildingMaxStartId = dictionary.optInt(GD_BUILDING_MAX_ID);
		}
		if (dictionary.has(GD_START_BATTLE_MULTIPLIER)) {
			startBattleMultiplier = dictionary.optDouble(GD_START_BATTLE_MULTIPLIER);
		}
		// Built only when start_battle_base exists; otherwise the field keeps null or the value
		// from an earlier load.
		if (dictionary.has(GD_START_BATTLE_BASEPRICE)) {
			startBattleBasePrice = new People(dictionary.optDouble(GD_START_BATTLE_BASEPRICE));
		}
		if (dictionary.has(GD_START_NEXT_BATTLE_MULT)) {
			startNextBattleMutliplier = dictionary.optDouble(GD_START_NEXT_BATTLE_MULT);
		}
		// Reads bank settings from the nested "bank" object, which must be a JSON object when the
		// key exists. Only part_charge_time is scaled from seconds to milliseconds.
		if (dictionary.has(GD_BANK)) {
			JSONObject bank = dictionary.optJSONObject(GD_BANK);
			
			if (bank.has(GD_B_PART_CHARGE_TIME)) {
				bankPartChargeTime = bank.optLong(GD_B_PART_CHARGE_TIME) *1000;
			}
			if (bank.has(GD_B_CAPACITY_BASE)) {
				bankCapacityBase = bank.optDouble(GD_B_CAPACITY_BASE);
			}
			if (bank.has(GD_B_CAPACITY_MP)) {
				bankCapacityMultiplier = bank.optDouble(GD_B_CAPACITY_MP);
			}
			if (bank.has(GD_B_CAPACITY_PRICE_BASE)) {
				bankCapacityPriceBase = bank.optDouble(GD_B_CAPACITY_PRICE_BASE);
			}
			if (bank.has(GD_B_CAPACITY_PRICE_MP)) {
				bankCapacityPriceMultiplier = bank.optDouble(GD_B_CAPACITY_PRICE_MP);
			}
			if (bank.has(GD_B_PPS_BASE)) {
				bankPPSBase = bank.optDouble(GD_B_PPS_BASE);
			}
			if (bank.has(GD_B_PPS_MP)) {
				bankPPSMultiplier = bank.optDouble(GD_B_PPS_MP);
			}
			if (bank.has(GD_B_PPS_PRICE_BASE)) {
				bankPPSPriceBase = bank.optDouble(GD_B_PPS_PRICE_BASE);
			}
			if (bank.has(GD_B_PPS_PRICE_MP)) {
				bankPPSPriceMultiplier = bank.optDouble(GD_B_PPS_PRICE_MP);
			}
		}
		
		// Builds a two-level map: the outer key is the text kind, and each inner map goes from
		// language code to text. An existing kind is replaced whole by the new inner map.
		if (dictionary.has(GD_SOCIAL_TEXTS)) {
			Map<String, JSONObject> texts = Common.getMapFromJSONObject(dictionary.optJSONObject(GD_SOCIAL_TEXTS), JSONObject.class);
			
			for (String kind : texts.keySet()) {
				JSONObject messages = texts.get(kind);
				socialTexts.put(kind, Common.getMapFromJSONObject(messages, String.class));	
			}
		}
		// Copies each language-to-URL pair into socialPics, overwriting entries with the same key
		// from earlier loads.
		if (dictionary.has(GD_SOCIAL_PICS)) {
			JSONObject socialUrls = dictionary.optJSONObject(GD_SOCIAL_PICS);
			
			for (Iterator iterator = socialUrls.keys(); iterator.hasNext();) {
				String key = (String) iterator.next();
				
				String url = socialUrls.optString(key);
				if (url == null) { continue; }
				
				socialPics.put(key, url);
			}
		}
		
		// Read without presence checks: a missing key gives optLong's default 0, so that rating
		// time stays 0 ms. Values are truncated to whole seconds before scaling.
		ratingFirstAskTime = (long) (dictionary.optLong(GD_RATING_FIRST_ASK) * 1000);
		ratingNewVersionTime = (long) (dictionary.optLong(GD_RATING_NEW_VERSION) * 1000);
		ratingRemindTime = (long) (dictionary.optLong(GD_RATING_REMIND) * 1000);
		
		if (dictionary.has(GD_UP_LEAGUE_REVARD)) {
			upLeagueRevard = dictionary.optInt(GD_UP_LEAGUE_REVARD);
		}
		
		if (dictionary.has(GD_BORDELLO_PPS_MAX)) {
			buildingBordelloMax = dictionary.optInt(GD_BORDELLO_PPS_MAX);
		}
		if (dictionary.has(GD_BORDELLO_PPS_MIN)) {
			buildingBordelloMin = dictionary.optInt(GD_BORDELLO_PPS_MIN);
		}
		if (dictionary.has(GD_BORDELLO_PPS_SLOPE)) {
			buildingBordelloSlope = dictionary.optInt(GD_BORDELLO_PPS_SLOPE);
		}
		if (dictionary.has(GD_SHOP_BUILDING_LUCKY_FACTOR)) {
			buildingLuckypercentageFactor = dictionary.optInt(GD_SHOP_BUILDING_LUCKY_FACTOR);
		}
		if (dictionary.has(GD_SHOP_BUILDING_SHARE_VK_BONUS)) {
			shopBuildingShareVkBonus = dictionary.optInt(GD_SHOP_BUILDING_SHARE_VK_BONUS);
		}
		if (dictionary.has(GD_SHOP_BUILDING_SHARE_FB_BONUS)) {
			shopBuildingShareFbBonus = dictionary.optInt(GD_SHOP_BUILDING_SHARE_FB_BONUS);
		}
		
		// No presence checks here: absent double keys turn into NaN (unitBasePrice becomes a
		// People of NaN) and absent int keys into 0. The configs these values come from are
		// therefore expected to define these keys.
		unitBasePrice = new People(dictionary.optDouble(GD_UNIT_BASEPRICE));
		unitMultiplier = dictionary.optDouble(GD_UNIT_PRICE_MULTIPLIER);
		unitBuildingTime = (long) (dictionary.optDouble(GD_UNIT_BUILDING_TIME) * 1000);
		unitBurstBuildCost = dictionary.optDouble(GD_MOMENT_BUILD_COST_PER_UNIT);
		momentaryUnitStarsPrice = dictionary.optInt(GD_MOMENTARY_UNIT_STARS_PRICE);
		momentaryUnitsMaximumPrice = dictionary.optInt(GD_MOMENTARY_UNIT_MAX_PRICE);
		
		battleBotArmyUnitFactor = dictionary.optDouble(GD_BATTLE_BOT_UNIT_F);
		battleBankLossFactor = dictionary.optDouble(GD_BATTLE_BANK_LOSS_F);
		battleBankPercentageFrom = dictionary.optDouble(GD_BATTLE_BANK_FROM);
        battleBankPercentageTo = dictionary.optDouble(GD_BATTLE_BANK_TO);
        fightingBotBank = new People(dictionary.optDouble(GD_FIGHTING_BOT_BANK));
        battleBotBankFactor = dictionary.optDouble(GD_BATTLE_BOT_BANK_F);
        battleBotEmptyBankChance = dictionary.optDouble(GD_BATTLE_BOT_EMPTY_BANK);
		
		// halfUnitsRoundUp becomes false and the int values 0 when their keys are missing.
		squad = dictionary.optInt(GD_MILITIA_COUNT);
		scoreBonusWin = dictionary.optInt(GD_SCORE_BONUS_WIN);
		halfUnitsRoundUp = dictionary.optBoolean(GD_HALF_UNITS_ROUND_UP);
		battleMaxBankToRobFactor = dictionary.optInt(GD_MAX_BANK_TO_ROB);
		
		if (dictionary.has(GD_HELP_ABOUT_PPS)) {
			helpAboutPPSCoins = dictionary.optDouble(GD_HELP_ABOUT_PPS);
		}
		
		if (dictionary.has(GD_HELP_FEW_COINS)) {
			helpFewCoins = new People(dictionary.optDouble(GD_HELP_FEW_COINS));
		}
		if (dictionary.has(GD_HELP_POWERUP)) {
			helpPowerupId = dictionary.optInt(GD_HELP_POWERUP);
		}
		if (dictionary.has(GD_HELP_SOME_COINS)) {
			helpSomeCoins = new People(dictionary.optDouble(GD_HELP_SOME_COINS));
		}
		
		if (dictionary.has(GD_HELP_BUILDING)) {
			helpBuildingId = dictionary.optInt(GD_HELP_BUILDING);
		}
		
		if (dictionary.has(GD_HELP_BANK)) {
			helpBankId = dictionary.optInt(GD_HELP_BANK);
		}
		
		if (dictionary.has(GD_HELP_MORE_GOLD)) {
			helpMoreCoins = dictionary.optDouble(GD_HELP_MORE_GOLD);
		}
		
		if (dictionary.has(GD_HELP_SECOND_BUILDING)) {
			helpSecondBuildingId = dictionary.optInt(GD_HELP_SECOND_BUILDING);
		}
		// Seconds scaled to milliseconds with fractions kept.
		if (dictionary.has(GD_MOPUB_INTERVAL)) {
			mopubTimeInterval = (long) (dictionary.optDouble(GD_MOPUB_INTERVAL) * 1000);
		}
		// Reads altar settings from the nested "altar" object, which must be a JSON object when
		// the key exists.
		if (dictionary.has(GD_ALTAR)) {
			JSONObject altar = dictionary.optJSONObject(GD_ALTAR);
			
			if (altar.has(GD_ALTAR_BUILDINGS_FOR_AMULET)) {
				altarBuildingsForAmulet = altar.optDouble(GD_ALTAR_BUILDINGS_FOR_AMULET);
			}
			if (altar.has(GD_ALTAR_ACHIEVE_SACRIFICED_ID)) {
				altarSacrificedAchievementId = altar.optInt(GD_ALTAR_ACHIEVE_SACRIFICED_ID);
			}
			if (altar.has(GD_ALTAR_PPC_BONUS_K)) {
				altarPPCBonusK = altar.optDouble(GD_ALTAR_PPC_BONUS_K);
			}
			if (altar.has(GD_ALTAR_PERCENTAGE_PER_LEVEL)) {
				altarPercentagePerLevel= altar.optDouble(GD_ALTAR_PERCENTAGE_PER_LEVEL);
			}
			// the bonus factor is read from the same key as the percentage per level
			if (altar.has(GD_ALTAR_BONUS_FACTOR)) {
				altarBonusFactor= altar.optDouble(GD_ALTAR_BONUS_FACTOR);
			}
		}
		
		// Truncates the double to a whole number without scaling: 90.7 becomes 90.
		if (dictionary.has(GD_GA_DESIGN_BACK_TO_GAME_TIME)) {
			backToGameTimeInterval = (long) dictionary.optDouble(GD_GA_DESIGN_BACK_TO_GAME_TIME);
		}
		TreeHelperDbj.isJellyBrean();
		if (dictionary.has(GD_VK_MONEY_FOR_CONNECTION)) {
			vkMoneyForConnection = dictionary.optDouble(GD_VK_MONEY_FOR_CONNECTION);
		}
		if (dictionary.has(GD_VK_MONEY_FOR_INVITE_FRIEND)) {
			vkMoneyForInviteFriend = dictionary.optDouble(GD_VK_MONEY_FOR_INVITE_FRIEND);
		}
		if (dictionary.has(GD_VK_MONEY_FOR_JOIN_IN_GROUP)) {
			vkMoneyForJoinInGroup = dictionary.optDouble(GD_VK_MONEY_FOR_JOIN_IN_GROUP);
		}
		if (dictionary.has(GD_VK_MONEY_FOR_SHARE_ON_WELL)) {
			vkMoneyForShareOnWell = dictionary.optDouble(GD_VK_MONEY_FOR_SHARE_ON_WELL);
		}
		if (dictionary.has(GD_VK_ID_GAME_GROUP)) {
			vkIdGameGroup = dictionary.optLong(GD_VK_ID_GAME_GROUP);
		}
		// Builds a new array on each load, using optLong so non-numeric entries become 0.
		if (dictionary.has(GD_VK_ID_OTHER_GROUPS)) {
			JSONArray idOtherGroups = dictionary.optJSONArray(GD_VK_ID_OTHER_GROUPS);
			vkIdOtherGroups = new long[idOtherGroups.length()];
			for (int i = 0; i < vkIdOtherGroups.length; i++) {
				vkIdOtherGroups[i] = idOtherGroups.optLong(i);
			}
		}
		// Both banner settings are ints; getTimeoutBannersMillisecond converts the minutes on
		// read.
		if (dictionary.has(GD_COUNT_START_APP_FOR_SHOW_BANNERS)) {
			countStartAppForShowBanners = dictionary.optInt(GD_COUNT_START_APP_FOR_SHOW_BANNERS);
		}
		if (dictionary.has(GD_TIMEOUT_BANNERS_MINUTE)) {
			timeoutBannersMinute = dictionary.optInt(GD_TIMEOUT_BANNERS_MINUTE);
		}

	}
	
	/**
	 * Sets collectionsDictionary to null. Any code that reads it afterwards must handle null,
	 * because this class does not recreate it.
	 */
	public void flush() {
		collectionsDictionary = null;
	}

	public int getBuildingMaxStartId() {
		return buildingMaxStartId;
	}

	public long getBankPartChargeTime() {
		return bankPartChargeTime;
	}

	/**
	 * Returns the text for the kind in the requested language, or the "en" text when that language
	 * is missing for the kind. For example, a kind holding only en and ru asked for "de" returns
	 * the en text. The kind must be one loaded from social_texts_android, since its inner map is
	 * dereferenced directly; null comes back if "en" is missing too.
	 */
	public String socialTextOfKind(String kind, String lang) {
		if (!socialTexts.get(kind).containsKey(lang)) {
			lang = "en";
		}
		
		return socialTexts.get(kind).get(lang);
	}

	/**
	 * socialTexts maps kind to language to text, and socialPics maps a language key to an image
	 * URL; both start empty and are filled by getValuesFromDictionary.
	 */
	private Map<String, Map<String, String>> socialTexts = new HashMap<String, Map<String,String>>();
	private Map<String, String> collectionsDictionary = new HashMap<String, String>();
	private Map<String, String> socialPics = new HashMap<String, String>();
	/**
	 * Milliseconds scaled from mopub_ad_interval.
	 */
	private long mopubTimeInterval;

	public String getServerUrl() {
		return serverUrl;
	}

	public String getApiUrl() {
		return apiUrl;
	}

	public String getMoreAppsUrl() {
		return moreAppsUrl;
	}

	public double getBankPPSBase() {
		return bankPPSBase;
	}
	public double getBankPPSMultiplier() {
		return bankPPSMultiplier;
	}

	public double getBankPPSPriceBase() {
		return bankPPSPriceBase;
	}

	public double getBankPPSPriceMultiplier() {
		return bankPPSPriceMultiplier;
	}

	public double getBankCapacityBase() {
		return bankCapacityBase;
	}

	public double getBankCapacityMultiplier() {
		return bankCapacityMultiplier;
	}

	public double getBankCapacityPriceBase() {
		return bankCapacityPriceBase;
	}

	public double getBankCapacityPriceMultiplier() {
		return bankCapacityPriceMultiplier;
	}

	public long getDailyRewardInterval() {
		return dailyRewardInterval;
	}

	public double getHeatMultiplierPerClick() {
		return heatMultiplierPerClick;
	}
	
	public double getHeatMultiplierMax() {
		return heatMultiplierMax;
	}
	
	public long getHeatMultiplierCooldownTime() {
		return heatMultiplierCooldownTime;
	}

	public double getBaseBackgroundPPSMultiplier() {
		return baseBackgroundPPSMultiplier;
	}
	public double getBonusX7Multiplier() {
		return bonusX7Multiplier;
	}

	public long getBonusX7Time() {
		return bonusX7Time;
	}

	public double getBonusX7Probability() {
		return bonusX7Probability;
	}
	
	public double getBonusX3Multiplier() {
		return bonusX3Multiplier;
	}

	public long getBonusX3Time() {
		return bonusX3Time;
	}

	public double getBonusX2Multiplier() {
		return bonusX2Multiplier;
	}

	public long getBonusX2Time() {
		return bonusX2Time;
	}

	public double getBonusX3Probability() {
		return bonusX3Probability;
	}

	public int getBonusCoinPeopleMultiplier() {
		return bonusCoinPeopleMultiplier;
	}

	public long getRatingFirstAskTime() {
		return ratingFirstAskTime;
	}

	/**
	 * Picks the country's entry from the rewarded distribution, or the "default" entry when the
	 * code is absent, and turns each network weight into a float. With {"US": {"a": 0.7, "b":
	 * 0.3}} and code "US" the result is {a=0.7, b=0.3}. Weights that are not numeric are printed
	 * and left out. The distribution must have been loaded from the advertisements object, and the
	 * chosen entry must be a JSON object.
	 */
	public Map<String, Float> getAdsDistributionByCountry(String countryCode) {
		JSONObject countryDistribution;
		if (distribution.has(countryCode)) {
			countryDistribution = distribution.optJSONObject(countryCode);
		} else {
			countryDistribution = distribution.optJSONObject(GD_DEFAULT_DISTRIBUTION);
		}
		Iterator<String> networksIterator = countryDistribution.keys();
		
		Map<String, Float> distr = new HashMap<String, Float>();
		
		while (networksIterator.hasNext()) {
			String network = networksIterator.next();

			try {
				distr.put(network, (float) countryDistribution.getDouble(network));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		return distr;
	}

	/**
	 * Same selection as the rewarded distribution, over the interstitial map: the country's entry,
	 * or "default" when the code is absent, with each weight cast to float. Non-numeric weights
	 * are printed and skipped. The interstitial distribution must have been loaded.
	 */
	public Map<String, Float> getAdsInterstitialDistributionByCountry(String countryCode) {
		JSONObject countryDistribution;
		if (interstitialDistribution.has(countryCode)) {
			countryDistribution = interstitialDistribution.optJSONObject(countryCode);
		} else {
			countryDistribution = interstitialDistribution.optJSONObject(GD_DEFAULT_DISTRIBUTION);
		}
		Iterator<String> networksIterator = countryDistribution.keys();

		Map<String, Float> distr = new HashMap<String, Float>();

		while (networksIterator.hasNext()) {
			String network = networksIterator.next();

			try {
				distr.put(network, (float) countryDistribution.getDouble(network));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return distr;
	}

	public boolean isInterstitialEnabled() {
		return isInterstitialEnabled;
	}
	
	/**
	 * Converts the stored seconds on each call: 30 becomes 30000 ms.
	 */
	public long getTimeBetweenInterstitial() {
		return timeBetweenInterstitial * 1000;
	}

	/**
	 * Returns a new People built from the stored price, whereas getFightingBotBank and
	 * getStartBattleBasePrice hand back their stored objects.
	 */
	public People getUnitBasePrice() {
		return new People(unitBasePrice);
	}

	public double getUnitMultiplier() {
		return unitMultiplier;
	}

	public long getUnitBuildingTime() {
		return unitBuildingTime;
	}
	
	public double getUnitBurstBuildCost() {
		return unitBurstBuildCost;
	}
	
	public int getMomentaryUnitsMaximumPrice() {
		return momentaryUnitsMaximumPrice;
	}

	public int getSquad() {
		return squad;
	}
	public int getMomentaryUnitStarsPrice() {
		return momentaryUnitStarsPrice;
	}

	public double getBattleBotArmyUnitFactor() {
		return battleBotArmyUnitFactor;
	}

	public double getBattleBankPercentageFrom() {
		return battleBankPercentageFrom;
	}

	public double getBattleBankPercentageTo() {
		return battleBankPercentageTo;
	}

	public People getFightingBotBank() {
		return fightingBotBank;
	}

	public double getBattleBotBankFactor() {
		return battleBotBankFactor;
	}

	public double getBattleBotEmptyBankChance() {
		return battleBotEmptyBankChance;
	}
	public int getScoreBonusWin() {
		return scoreBonusWin;
	}

	public int getBattleMaxBankToRobFactor() {
		return battleMaxBankToRobFactor;
	}

	public People getStartBattleBasePrice() {
		return startBattleBasePrice;
	}
	public double getStartBattleMultiplier() {
		return startBattleMultiplier;
	}

	public double getStartNextBattleMutliplier() {
		return startNextBattleMutliplier;
	}

	public String getFirstEnemyNick() {
		return firstEnemyNick;
	}

	public String getServiceAppVersion() {
		return serviceAppVersion;
	}

	/**
	 * Returns the stored array itself, or null when no bot nicks were configured.
	 */
	public String[] getBattleBotNicks() {
		return battleBotNicks;
	}
	
	/**
	 * Returns a clone, so callers can change the returned array without affecting the stored
	 * rewards.
	 */
	public int[] getCrystalRewardForLeagues() {
		return crystalRewardForLeagues.clone();
	}
	
	public double[] getGoldRewardForPlaces() {
		return goldRewardForPlaces.clone();
	}
	
	public int getLeagueUpReward() {
		return leagueUpReward;
	}
	
	public String getLeagueUpdateTime() {
		return leagueUpdateTime;
	}

	public int getGoldRewardMinimumLeague() {
		return goldRewardMinimumLeague;
	}

	public boolean getHalfUnitsRoundUp() {
		return halfUnitsRoundUp;
	}

	public double getBonusCoinProbability() {
		return bonusCoinProbability;
	}

	public long getBonusX3Appearance() {
		return bonusX3Appearance;
	}

	public long getBonusX7Appearance() {
		return bonusX7Appearance;
	}

	/**
	 * Returns a new HashMap filled from the stored multipliers, so later changes to it do not
	 * reach this object.
	 */
	public Map<Integer, Double> getBuildingsPurchaseCountMultipliers() {
		return new HashMap<Integer, Double>(buildingsPurchaseCountMultipliers);
	}

	public double getBuildingTimeInCrystals() {
		return buildingTimeInCrystals;
	}

	

	public boolean isNeedCheckAppRevision() {
		return needCheckAppRevision;
	}

	public String getAppRevision() {
		return appRevision;
	}
	
	public double getAltarBonusFactor() {
		return altarBonusFactor;
	}
	
	public double getAltarPercentagePerLevel() {
		return altarPercentagePerLevel;
	}
	
	public double getAltarPPCBonusK() {
		return altarPPCBonusK;
	}
	
	public double getAltarBuildingsForAmulet() {
		return altarBuildingsForAmulet;
	}
	
	public int getAltarSacrificedAchievementId() {
		return altarSacrificedAchievementId;
	}

	/**
	 * Substitutes a People of 0 when help_few_coins was never configured; otherwise returns a new
	 * People built from the stored value.
	 */
	public People getHelpFewCoins() {
		return helpFewCoins == null ? new People(0.0) : new People(helpFewCoins);
	}

	public int getHelpPowerupId() {
		return helpPowerupId;
	}

	/**
	 * Unlike getHelpFewCoins, returns the stored object and yields null when help_some_coins was
	 * never configured.
	 */
	public People getHelpSomeCoins() {
		return helpSomeCoins;
	}

	public double getHelpMoreCoins() {
		return helpMoreCoins;
	}

	public int getHelpBuildingId() {
		return helpBuildingId;
	}

	public int getHelpSecondBuildingId() {
		return helpSecondBuildingId;
	}

	public int getHelpBankId() {
		return helpBankId;
	}

	public int getBuildingLuckypercentageFactor() {
		return buildingLuckypercentageFactor;
	}
	
	public int getShopBuildingShareVkBonus() {
		return shopBuildingShareVkBonus;
	}
	
	public int getShopBuildingShareFbBonus() {
		return shopBuildingShareFbBonus;
	}

	public String getImagesLink() {
		return imagesLink;
	}

	/**
	 * Tries the exact key first. Otherwise it strips "fb_" and "vk_" to get the bare language and
	 * swaps that for "en" inside the key, keeping any prefix. For example, "fb_ru" without its own
	 * entry looks up "fb_en", and "de" looks up "en". Null comes back when the fallback key is
	 * missing too.
	 */
	public String getSocialPicForLanguage(String lang) {
		String link = socialPics.get(lang);
		if (link == null) {
			link = lang.replace(lang.replace("fb_", "").replace("vk_", ""), "en");
			
			link = socialPics.get(link);
		}
		
		return link;
	}

	public long getEmptyArmyPushTime() {
		return emptyArmyPushTime;
	}

	public long getReturnPushDelay() {
		return returnPushDelay;
	}

	public long getBackToGameTimeInterval() {
		return backToGameTimeInterval;
	}

	public long getKeepAliveTimeout() {
		return keepAliveTimeout;
	}

	public int getBuildingBordelloMax() {
		return buildingBordelloMax;
	}

	public int getBuildingBordelloMin() {
		return buildingBordelloMin;
	}

	public int getBuildingBordelloSlope() {
		return buildingBordelloSlope;
	}

	public String getFyberId() {
		return fyberId;
	}
	public String getFyberSecret() {
		return fyberSecret;
	}

	public long getMopubTimeInterval() {
		return mopubTimeInterval;
	}

	public int getApiVersion() {
		return apiVersion;
	}

	public String getAdjustAppToken() {
		return adjustAppToken;
	}
	public double getFortuneWheelPPSMin() {
		return fortuneWheelPPSMin;
	}

	public double getFortuneWheelAvoidStars() {
		return fortuneWheelAvoidStars;
	}

	public int getFortuneWheelRespinStars() {
		return fortuneWheelRespinStars;
	}

	public double getFortuneWheelRespinStartMultiplier() {
		return fortuneWheelRespinStartMultiplier;
	}

	public double getFortuneWheelRespinProbabilityDecrease() {
		return fortuneWheelRespinProbabilityDecrease;
	}

	/**
	 * Returns the live map held by this object, not a copy, so changes made by callers persist
	 * until the next load merges over them.
	 */
	public Map<String, Double> getFortuneWheelTimeDic() {
		return fortuneWheelTimeDic;
	}

	/**
	 * Returns the live probability map, not a copy; getValuesFromDictionary merges into this same
	 * map.
	 */
	public Map<String, Double> getFortuneWheelProbabilityDic() {
		return fortuneWheelProbabilityDic;
	}

	public int getFortuneChargesAmount() {
		return fortuneChargesAmount;
	}

	public long getFortuneChargesRepairTime() {
		return fortuneChargesRepairTime;
	}

	/**
	 * Milliseconds derived from the "base" entry of the fortune wheel time map, truncated to whole
	 * seconds before scaling.
	 */
	public long getFortuneTimeToShowVideo() {
		return fortuneTimeToShowVideo;
	}

	public long getRatingNewVersionTime() {
		return ratingNewVersionTime;
	}

	public long getRatingRemindTime() {
		return ratingRemindTime;
	}

	public String getDeveloperEmail() {
		return developerEmail;
	}

	public long getFortuneVideoSaleTime() {
		return fortuneVideoSaleTime;
	}

	public long getBonusX2Reload() {
		return bonusX2Reload;
	}
	public double getVkMoneyForConnection() {
		return vkMoneyForConnection;
	}

	public double getVkMoneyForInviteFriend() {
		return vkMoneyForInviteFriend;
	}

	public double getVkMoneyForJoinInGroup() {
		return vkMoneyForJoinInGroup;
	}

	public double getVkMoneyForShareOnWell() {
		return vkMoneyForShareOnWell;
	}

	public long getVkIdGameGroup() {
		return vkIdGameGroup;
	}

	/**
	 * Returns the stored array itself, or null when vk_id_other_groups was absent.
	 */
	public long[] getVkIdOtherGroups() {
		return vkIdOtherGroups;
	}

	public int getBonusBribePeopleMultiplier() {
		return bonusBribePeopleMultiplier;
	}

	public double getBonusBribeProbability() {
		return bonusBribeProbability;
	}

	/**
	 * Any positive stored int counts as enabled: 1 gives true, while 0 or a negative number gives
	 * false.
	 */
	public boolean isBonusBribeFairAdsEnabled() {
		return bonusBribeFairAdsEnabled > 0;
	}

	public int getBonusBribeAppearanceBuilding() {
		return bonusBribeAppearanceBuilding;
	}

	public int getCountStartAppForShowBanners() {
		return countStartAppForShowBanners;
	}

	public int getTimeoutBannersMinute() {
		return timeoutBannersMinute;
	}

	/**
	 * Converts the stored minutes on each call: 5 becomes 5 * 60 * 1000 = 300000 ms. The
	 * arithmetic is done in int.
	 */
	public int getTimeoutBannersMillisecond() {
		return timeoutBannersMinute * 60 * 1000;
	}

	public String getUnityAppId() {
		return unityAppId;
	}

	public String getFacebookPlacementId() {
		return facebookPlacementId;
	}

	public String getAdmobPlacementId() {
		return admobPlacementId;
	}

	public String getMaxRewardedUnitId() {
		return maxRewardedUnitId;
	}

	public String getMaxInterstitialUnitId() {
		return maxInterstitialUnitId;
	}
}
