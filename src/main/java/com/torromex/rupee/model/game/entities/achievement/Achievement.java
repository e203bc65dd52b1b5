/*
 * Tracks one player achievement whose target and reward grow with its level. Catalog entries
 * become prototypes through entityFromDictionary. copy() turns a prototype into a playable
 * instance of the subclass chosen by caption prefix, then recomputes the derived values. Saved
 * games keep only identifier and level, and newFromDictionary rebuilds the rest from the prototype
 * with that id. A subclass's tick() calls gotAchievement(), which raises the level and calls
 * updateValues() to move neededCount and peopleAward to the next tier.
 */
package com.torromex.rupee.model.game.entities.achievement;

import android.content.Context;

import com.torromex.rupee.Common;
import com.torromex.rupee.R;
import com.torromex.rupee.model.Manager;
import com.torromex.rupee.model.People;
import com.torromex.rupee.model.core.FastEntityInterface;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Player achievement model class.
 * <p>
 * Each achievement kind is a subclass in Achievements.java that checks its condition in tick().
 */
public class Achievement implements FastEntityInterface<Achievement> {

	/**
	 * Award at level 0. updateValues() builds a new People from it and never writes to it, and
	 * copy() hands the same reference to copies.
	 */
	private People basePeopleAward;
	private double awardMultiplier;

	/**
	 * Set to true only by entityFromDictionary; copy() leaves it at the default false.
	 */
	private boolean isPrototype;

	/**
	 * Derived by updateValues(), so it stays null on a prototype, which never runs that method.
	 */
	private People peopleAward;

	protected int identifier;
	protected String captionInternal;

	protected int level;

	private String idInConsole; //Google Play Services id

	/**
	 * Target for the next level, derived by updateValues(); a prototype keeps 0.
	 */
	protected double neededCount;
	private double baseEventCount;
	private double eventCountMultiplier;

	/**
	 * Progress value read on the most recent tick() of a subclass.
	 */
	protected double lastCount;

	// maxLevel for icons of this achievement
	private int maxIconLevel;
	private String gcid;
	// will this achievement hide before completing?
	private boolean isHidden;

	// date of the last achievement completing
	private Date updateDate;
	private float partCompleted;

	/**
	 * One formatter shared by all instances, using the default locale but with grouping forced to
	 * a space by the static block, so 1500 prints as "1 500".
	 */
	private static DecimalFormat decimalFormater = (DecimalFormat) NumberFormat.getInstance(Locale.getDefault());

	static {
		DecimalFormatSymbols symbols = decimalFormater.getDecimalFormatSymbols();
		symbols.setGroupingSeparator(' ');
		decimalFormater.setDecimalFormatSymbols(symbols);
	}

	public People getPeopleAward() {
		return peopleAward;
	}

	/**
	 * Matches by prefix so a caption can carry a suffix, such as the building kind number that
	 * AchievementTotalBuildingsOfKind parses. Returns a blank subclass instance for the caller to
	 * fill in, or null for an unknown prefix.
	 */
	public static Achievement getByCaptionInternal(String captionInternal) {
		if (captionInternal.startsWith("ACHIEVEMENT_TOTAL_PEOPLE")) {
			// people earned for all time
			return new Achievements.AchievementTotalPeople();
		} else if (captionInternal.startsWith("ACHIEVEMENT_PEOPLE_PER_SECOND")) {
			// people per second
			return new Achievements.AchievementPeoplePerSecond();
		} else if (captionInternal.startsWith("ACHIEVEMENT_PEOPLE_PER_CLICK")) {
			// people per click
			return new Achievements.AchievementPeoplePerClick();
		} else if (captionInternal.startsWith("ACHIEVEMENT_BUILDINGS_TOTAL")) {
			// total count of all buildings
			return new Achievements.AchievementTotalBuildings();
		} else if (captionInternal.startsWith("ACHIEVEMENT_BUILDINGS_BY_KIND_")) {
			// how much buildings per index
			return new Achievements.AchievementTotalBuildingsOfKind();
		} else if (captionInternal.startsWith("ACHIEVEMENT_TIME_TOTAL")) {
			// online time for all time
			return new Achievements.AchievementTotalOnlineTime();
		} else if (captionInternal.startsWith("ACHIEVEMENT_ARTIFACTS_TOTAL")) {
			return new Achievements.AchievementTotalArtifactCount();
		} else if (captionInternal.startsWith("ACHIEVEMENT_PPC_TOTAL")) {
			return new Achievements.AchievementTotalPeopleByClick();
		}

		return null;
	}

	//serialization
	private static final String CDR_IDENTIFIER = "identifier";
	private static final String CDR_LEVEL = "level";

	/**
	 * Example: {"identifier":5,"level":3} copies prototype 5, sets level 3 and recomputes. Returns
	 * null when no prototype has that id, and missing keys read as 0.
	 */
	public static Achievement newFromDictionary(JSONObject d) {
		int id = d.optInt(CDR_IDENTIFIER);
		Achievement prototype = Manager.getEntityManager().achievementWithId(id);

		if (prototype == null)
			return null;
		Achievement a = prototype.copy();

		a.level = d.optInt(CDR_LEVEL);
		// Needed because copy() computed the derived values with the prototype's level, not the
		// saved one.
		a.updateValues();

		return a;
	}

	/**
	 * Only identifier and level are written; all other fields come back from the prototype on
	 * load. A JSONException is printed and the possibly partial object is still returned.
	 */
	public JSONObject toDictionary() {
		JSONObject d = new JSONObject();

		try {
			d.put(CDR_IDENTIFIER, identifier);
			d.put(CDR_LEVEL, level);
		}
		catch(JSONException e) {
			e.printStackTrace();
		}

		return d;
	}

	@Override
	public Achievement entityFromDictionary(JSONObject d) {
		Achievement a = new Achievement();
		a.captionInternal = d.optString("name");
		a.identifier = d.optInt("achievement_id");
		a.baseEventCount = d.optDouble("base_count");
		a.eventCountMultiplier = d.optDouble("multiplier");
		a.maxIconLevel = d.optInt("icon_max");
		a.gcid = d.optString("gcid");
		a.isHidden = d.optInt("hidden") == 1;
		a.basePeopleAward = new People(d.optDouble("award"));
		a.awardMultiplier = d.optDouble("award_multiplier");
		a.idInConsole = d.optString("play_services_id");
		a.isPrototype = true;
		return a;
	}

	/**
	 * Grows both values geometrically, once per level. Example: base count 100, multiplier 10,
	 * level 2 gives 10000; base award 5, award multiplier 2 gives 20. At level 0 the base values
	 * stay as they are.
	 */
	public void updateValues() {
		double tEventCount = baseEventCount;
		People award = new People(basePeopleAward);

		for (int i = 0; i < level; i++) {
			tEventCount *= eventCountMultiplier;
			award.setValue(award.getValue() * awardMultiplier);
		}

		// for buildings requirements
		if (this instanceof Achievements.AchievementTotalBuildingsOfKind && (!isHidden && level > 0)) {
			tEventCount = tEventCount * (25.0 / eventCountMultiplier);
		}

		this.neededCount = tEventCount;
		this.peopleAward = award;
	}

	/**
	 * Copies configuration and level, but not lastCount, updateDate or isPrototype. Returns null
	 * when the caption has no known subclass.
	 */
	public Achievement copy() {
		Achievement a = getByCaptionInternal(captionInternal);

		if (a == null)
			return null;

		a.identifier = this.identifier;
		a.captionInternal = this.captionInternal;
		a.level = this.level;
		a.baseEventCount = this.baseEventCount;
		a.eventCountMultiplier = this.eventCountMultiplier;
		a.maxIconLevel = this.maxIconLevel;
		a.gcid = this.gcid;
		a.isHidden = this.isHidden;
		a.basePeopleAward = this.basePeopleAward;
		a.awardMultiplier = this.awardMultiplier;
		a.idInConsole = this.idInConsole;
		// Derived values are not copied, so they are rebuilt here from the copied level.
		a.updateValues();

		return a;
	}

	/**
	 * The intent and Manager.gotAchievement run before the increment, so they see the level and
	 * neededCount that were just reached. The level then goes up by one and the target and award
	 * are recomputed.
	 */
	protected void gotAchievement() {
		Common.sendIntent("get_achievements");
		Manager.gotAchievement(this);

		level++;
		updateDate = new Date();
		updateValues();
	}

	/**
	 * Ticking checks the achievement's condition and levels it up when reached.
	 */
	public void tick() {}

	// getters / setters
	// ---------------------------------------------------------------------------------------------

	public String getCaptionInternal() {
		return captionInternal;
	}

	public double getNeededCount() {
		return neededCount;
	}

	public double getEventCountMultiplier() {
		return eventCountMultiplier;
	}

	@Override
	public int getIdentifier() {
		return identifier;
	}

	@Override
	public void setIdentifier(int identifier) {
		this.identifier = identifier;
	}

	public int getLevel() {
		return level;
	}

	@Override
	public boolean isPrototype() {
		return isPrototype;
	}

	public boolean isHidden() { return isHidden; }

	/**
	 * Uses the caption lowercased with the English locale as the string resource name, so casing
	 * does not depend on the device locale. Falls back to that key when no resource exists.
	 */
	public String getCaption(Context ctx) {
		String key = captionInternal.toLowerCase(Locale.ENGLISH);

		int resourceId = ctx.getResources().getIdentifier(key, "string", ctx.getPackageName());
		if (resourceId == 0)
			return key;
		else
			return ctx.getResources().getString(resourceId);
	}

	/**
	 * Fills the "<caption>_desc" string resource with the needed count. When parsePeople reports a
	 * non-zero multiplier, it is shown in brackets before the value: multiplier 2 and value 1500
	 * give "[2] 1 500". Returns the resource name itself when no such resource exists.
	 */
	public String getDescription(Context ctx) {
		String keyFormat = String.format("%s_desc", captionInternal.toLowerCase(Locale.ENGLISH));
		String achievementString;
		String needCount;

		Common.PeopleStructure structure =  Common.parsePeople(neededCount, true);
		needCount = decimalFormater.format(structure.getValue());

		if (structure.getMultiplier() != 0)
			achievementString = String.format("[%d] %s", structure.getMultiplier(), needCount);
		else
			achievementString = String.format("%s", needCount);


		int resourceId = ctx.getResources().getIdentifier(keyFormat, "string", ctx.getPackageName());
		if (resourceId == 0)
			return keyFormat;
		else
			return ctx.getResources().getString(resourceId, achievementString);
	}

	public String getIdInConsole() {
		return idInConsole;
	}

	/**
	 * Every achievement in this class returns the same drawable, whatever its level.
	 */
	public int getAchievementIconId(Context context) {
		return R.drawable.achievement_all;
	}

	public void setIdInConsole(String idInConsole) {
		this.idInConsole = idInConsole;
	}
}
