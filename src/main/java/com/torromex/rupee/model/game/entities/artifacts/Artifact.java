/*
 * Models a purchasable artifact. Catalog rows become prototypes through entityFromDictionary, with
 * prices, power, action time and lists of required achievements and artifacts. copy() makes an
 * instance of the subclass chosen by caption prefix and shares the prototype's lists and price.
 * Saved games hold only the identifier and a revoke date in seconds. isAvailable() checks the
 * requirements against the current game state.
 */
package com.torromex.rupee.model.game.entities.artifacts;

import android.content.Context;
import android.util.Log;
import android.util.Pair;

import com.torromex.rupee.Common;
import com.torromex.rupee.model.Manager;
import com.torromex.rupee.model.People;
import com.torromex.rupee.model.core.FastEntityInterface;
import com.torromex.rupee.model.game.entities.achievement.Achievement;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Artifact implements FastEntityInterface<Artifact> {
	private int identifier;
	private boolean isPrototype;
	/**
	 * Ids of artifacts that must already be bought; null when the catalog row has no
	 * "required_artifacts".
	 */
	private List<Integer> requiredArtifactsIds;
	/**
	 * Pairs of (achievement id, minimum level) read from "required_achievements".
	 */
	private List<Pair<Integer, Integer>> requiredAchievementsDics;

	private People peoplePrice;
	private int starsPrice;
	private boolean isAvailable;

	protected double power;
	/**
	 * Kept in milliseconds and written to JSON in seconds.
	 */
	private long revokeDate; //at this time, artifact will be deactivated
	/**
	 * Milliseconds, converted from the catalog's seconds; above 100 the artifact counts as active.
	 */
	private long actionTime;
	protected String captionInternal;
	protected boolean isMultiusable = false;
	private int level;

	private boolean isActive;

	private String needsText;

	/**
	 * Order matters: "ARTIFACT_PPS_BY_BUILDINGS_COUNT" starts with "ARTIFACT_PPS_BY_BUILDING", so
	 * it must be tested first or it would map to ArtifactBuildingPPS. Both cataclysm prefixes map
	 * to the same class. Returns null for an unknown prefix.
	 */
	public static Artifact getByCaptionInternal(String captionInternal) {
		if (captionInternal.startsWith("ARTIFACT_PPS_SIMPLE"))
			return new Artifacts.ArtifactSimplePPS();
		else if (captionInternal.startsWith("ARTIFACT_PPS_BY_BUILDINGS_COUNT"))
			return new Artifacts.ArtifactTotalBuildingCountPPS();
		else if (captionInternal.startsWith("ARTIFACT_PPS_BY_BUILDING"))
			return new Artifacts.ArtifactBuildingPPS();
		else if (captionInternal.startsWith("ARTIFACT_PPS_BY_ARTIFACTS_COUNT"))
			return new Artifacts.ArtifactTotalArtifactCountPPS();
		else if (captionInternal.startsWith("ARTIFACT_BG_PPS_BY_TOTAL_PPS"))
			return new Artifacts.ArtifactBackgroundPPS();
		else if (captionInternal.startsWith("ARTIFACT_BONUS_PROBABILITY"))
			return new Artifacts.ArtifactBonusProbability();
		else if (captionInternal.startsWith("ARTIFACT_PPC_SIMPLE"))
			return new Artifacts.ArtifactSimplePPC();
		else if (captionInternal.startsWith("ARTIFACT_CATACLYSM_SUPRESSOR"))
			return new Artifacts.ArtifactCataclysmSupressor();
		else if (captionInternal.startsWith("ARTIFACT_CATACLYSM_SHIELD"))
			return new Artifacts.ArtifactCataclysmSupressor();
		else if (captionInternal.startsWith("ARTIFACT_PPC_BY_PPS"))
			return new Artifacts.ArtifactPPCByPPS();
		else if (captionInternal.startsWith("ARTIFACT_CHEST"))
			return new Artifacts.ArtifactChest();
		else if (captionInternal.startsWith("ARTIFACT_BONUS_X3"))
			return new Artifacts.ArtifactX3Multiplier();
		else if (captionInternal.startsWith("ARTIFACT_BONUS_X7"))
			return new Artifacts.ArtifactX7Multiplier();
		else if (captionInternal.startsWith("ARTIFACT_BONUS_ALL"))
			return new Artifacts.ArtifactBonusMultiplier();
		else if (captionInternal.startsWith("ARTIFACT_PERMANENT_DECREASE_REMOVER"))
			return new Artifacts.ArtifactPermanentDecreaseRemover();
		else if (captionInternal.startsWith("ARTIFACT_BANK_PPS"))
			return new Artifacts.ArtifactBankPPS();
		else if (captionInternal.startsWith("ARTIFACT_BANK_CAPACITY"))
			return new Artifacts.ArtifactBankCapacity();
		else if (captionInternal.startsWith("ARTIFACT_HEAT_MULTIPLIER_MAX"))
			return new Artifacts.ArtifactHeatMultiplierMax();
		else if (captionInternal.startsWith("ARTIFACT_BUILDINGS_SPEED"))
			return new Artifacts.ArtifactBuildingConstructionSpeed();

		return null;
	};


	//serialization
	private static final String CDR_IDENTIFIER = "identifier";
	private static final String CDR_REVOKE_DATE = "revoke_date";

	/**
	 * Example: "revoke_date" 1.5 becomes 1500 ms. A missing key reads as NaN, which the long cast
	 * turns into 0.
	 */
	public static Artifact newFromDictionary(JSONObject d) {
		int id = d.optInt(CDR_IDENTIFIER);
		Artifact prototype = Manager.getEntityManager().artifactWithId(id);

		Artifact a = prototype.copy();

		//seconds back to milliseconds
		a.setRevokeDate((long)(d.optDouble(CDR_REVOKE_DATE) * 1000));

		return a;
	}

	public JSONObject toDictionary() {
		JSONObject d = new JSONObject();

		try {
			d.put(CDR_IDENTIFIER, identifier);
			// Example: a revokeDate of 1500 ms is written as 1.5.
			d.put(CDR_REVOKE_DATE, ((double)revokeDate) / 1000.0); //to seconds
		}
		catch(JSONException e) {
			e.printStackTrace();
		}

		return d;
	}

	@Override
	public Artifact entityFromDictionary(JSONObject d) {
		Artifact a = new Artifact();
		a.identifier = d.optInt("artifact_id");
		a.captionInternal = d.optString("name");

		JSONArray requiredArtifacts = d.optJSONArray("required_artifacts");
		if (requiredArtifacts != null) {
			a.requiredArtifactsIds = new ArrayList< >();

			for (int index = 0; index < requiredArtifacts.length(); index++) {

				try {
					int requiredArtifactId = requiredArtifacts.getInt(index);
					a.requiredArtifactsIds.add(requiredArtifactId);
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		}

		JSONArray requiredAchievements = d.optJSONArray("required_achievements");
		if (requiredAchievements != null) {
			a.requiredAchievementsDics = new ArrayList<>();

			for (int index = 0; index < requiredAchievements.length(); index++) {
				JSONObject requiredAchievmentData = null;

				try {
					requiredAchievmentData = requiredAchievements.getJSONObject(index);
				} catch (JSONException e) {
					e.printStackTrace();
				}

				if (requiredAchievmentData != null) {
					int achievementId = requiredAchievmentData.optInt("id");
					int minimumLevel = requiredAchievmentData.optInt("lvl");
					Pair<Integer, Integer> achievmentStorageInfo = new Pair<>(achievementId, minimumLevel);
					a.requiredAchievementsDics.add(achievmentStorageInfo);
				}

			}
		}

		a.peoplePrice = new People(Common.parseCoolDoubleString(d.optString("price")));
		a.starsPrice = d.optInt("price_stars");
		a.power = d.optDouble("power");
		// Example: an action_time of 30 seconds gives 30000 ms.
		a.actionTime = (long)(d.optDouble("action_time") * 1000);
		a.level = d.optInt("level");
		// Anything up to 100 ms, which is 0.1 seconds in the catalog, leaves the artifact
		// inactive; 30000 makes it active.
		a.isActive = a.actionTime > 100;
		a.isPrototype = true;
		return a;
	}

	/**
	 * Logs and returns null for an unknown caption. The copy shares the requirement lists and
	 * price object with the prototype. revokeDate stays 0, isPrototype stays false, and
	 * isMultiusable keeps whatever value the subclass sets.
	 */
	public Artifact copy() {
		Artifact a = getByCaptionInternal(captionInternal);

		if (a == null) {
			Log.d("Artifact", "Caption not found: " + captionInternal);
			return null;
		}

		a.identifier = this.identifier;
		a.captionInternal = this.captionInternal;
		a.requiredArtifactsIds = this.requiredArtifactsIds;
		a.requiredAchievementsDics = this.requiredAchievementsDics;
		a.peoplePrice = this.peoplePrice;
		a.starsPrice = this.starsPrice;
		a.power = this.power;
		a.actionTime = this.actionTime;
		// Recomputed with the same 100 ms rule rather than copied.
		a.isActive = a.actionTime > 100;
		a.level = this.level;

		return a;
	}

	// checks if user has the required achievements and artifacts
	public boolean isAvailable() {
		for (Pair<Integer, Integer> achievementStorageInfo : requiredAchievementsDics) {
			int achievementId = achievementStorageInfo.first;
			int requiredLevel = achievementStorageInfo.second;

			// A requirement is missing when the completed-achievements lookup by id yields null.
			Achievement achievement = (Achievement) Manager.getGameState().getCompletedAchievements().get(achievementId);

			if (achievement == null || achievement.getLevel() < requiredLevel) {
				return false;
			}
		}

		for (Integer requiredArtifactId : requiredArtifactsIds) {
			Artifact requiredArtifact = Manager.getGameState().getBoughtArtifact(requiredArtifactId);

			if (requiredArtifact == null) {
				return false;
			}
		}

		return true;
	}

	@Override
	public int getIdentifier() {
		return identifier;
	}

	@Override
	public void setIdentifier(int identifier) {
		this.identifier = identifier;
	}

	@Override
	public boolean isPrototype() {
		return isPrototype;
	}

	public boolean isActive() {
		return isActive;
	}

	/**
	 * Returns the millisecond value widened to double.
	 */
	public double getRevokeDate() {
		return revokeDate;
	}

	public void setRevokeDate(long revokeDate) {
		this.revokeDate = revokeDate;
	}

	public long getActionTime() { return actionTime; }

	public boolean isMultiusable() { return isMultiusable; }

	public String getCaptionInternal() { return captionInternal; }

	public People getPeoplePrice() {
		return peoplePrice;
	}

	public int getStarsPrice() {
		return starsPrice;
	}

	public int getLevel() { return level; }

	/**
	 * Looks up the lowercased caption as a string resource; Android returns 0 when no such
	 * resource exists.
	 */
	public int getNameId(Context context) {
		String captionLowered = this.getCaptionInternal().toLowerCase(Locale.ENGLISH);
		return context.getResources().getIdentifier(captionLowered, "string", context.getPackageName());
	}

	/**
	 * Same lookup as getNameId, with "_desc" appended to the name.
	 */
	public int getDescId(Context ctx) {
		String captionLowered = String.format("%s_desc", this.getCaptionInternal().toLowerCase(Locale.ENGLISH));
		return ctx.getResources().getIdentifier(captionLowered, "string", ctx.getPackageName());
	}

	/**
	 * Does nothing in this class, so any type that does not override it has no effect when
	 * applied.
	 */
	public void applyEffect() {}

	/**
	 * Returns 0 in this class, meaning no drawable.
	 */
	public int getIconId() { return 0; }

}
