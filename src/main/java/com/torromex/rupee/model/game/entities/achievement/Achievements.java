/*
 * Holds the concrete achievement kinds. Each reads one progress figure from the game state in
 * tick(). When the figure is within 0.1 of neededCount or above it, the kind calls
 * gotAchievement(), then records the figure in lastCount. Each tick() checks the target once, so
 * an achievement gains at most one level per tick even if progress already covers several tiers.
 */
package com.torromex.rupee.model.game.entities.achievement;

import com.torromex.rupee.model.Manager;
import com.torromex.rupee.model.game.entities.city.Building;

public class Achievements {
	/**
	 * Total count of People.
	 */
	public static class AchievementTotalPeople extends Achievement {

		@Override
		public void tick() {

			double count = Manager.getGameState().getPeopleTotal().getValue();
			// The 0.1 margin lets values that are equal or a hair under count as reached: with
			// neededCount 1000, a count of 999.95 passes.
			if (count > neededCount - 0.1) { gotAchievement(); }
			lastCount = count;
		}
	}

	/**
	 * How much people per second do.
	 */
	public static class AchievementPeoplePerSecond extends Achievement {

		@Override
		public void tick() {

			double count = Manager.getGameState().getPeoplePerSecond().getValue();
			if (count > neededCount - 0.1) { gotAchievement(); }
			lastCount = count;
		}
	}

	/**
	 * How much people per click do.
	 */
	public static class AchievementPeoplePerClick extends Achievement {

		@Override
		public void tick() {

			double count = Manager.getGameState().getPeoplePerClick().getValue();
			if (count > neededCount - 0.1) { gotAchievement(); }
			lastCount = count;
		}
	}

	/**
	 * Total count of Buildings.
	 */
	public static class AchievementTotalBuildings extends Achievement {
		@Override
		public void tick() {

			double count = 0;
			// Sums building levels, so one building at level 4 counts as 4, not 1.
			for (Building b : Manager.getGameState().getBuildings())
				count += b.getLevel();

			if (count > neededCount - 0.1) { gotAchievement(); }
			lastCount = count;
		}
	}

	/**
	 * The count of buildings per type.
	 */
	public static class AchievementTotalBuildingsOfKind extends Achievement {
		@Override
		public void tick() {

			// The building kind comes from the caption suffix: "ACHIEVEMENT_BUILDINGS_BY_KIND_3"
			// matches buildings with identifier 3. A non-numeric suffix throws
			// NumberFormatException.
			int kind = Integer.parseInt(captionInternal.replace("ACHIEVEMENT_BUILDINGS_BY_KIND_", ""));

			double count = 0;
			for (Building b : Manager.getGameState().getBuildings())
				if (b.getIdentifier() == kind)
					count += b.getLevel();

			if (count > neededCount - 0.1) { gotAchievement(); }
			lastCount = count;
		}
	}

	public static class AchievementTotalOnlineTime extends Achievement {

		@Override
		public void tick() {

			// The online time is divided by 1000 before the comparison, so neededCount for this
			// kind is in units 1000 times larger than those getTimeOnline returns.
			double count = Manager.getGameState().getTimeOnline() / 1000L;
			if (count > neededCount - 0.1) { gotAchievement(); }
			lastCount = count;
		}
	}

	public static class AchievementTotalArtifactCount extends Achievement {

		@Override
		public void tick() {

			// Counts the entries in the bought-artifacts collection.
			double count = Manager.getGameState().getBoughtArtifacts().size();
			if (count > neededCount - 0.1) { gotAchievement(); }
			lastCount = count;
		}
	}

	public static class AchievementTotalPeopleByClick extends Achievement {

		@Override
		public void tick() {
			// Same threshold rule as the other kinds, applied to the running total from clicks.
			double count = Manager.getGameState().getPeopleByClickTotal().getValue();

			if (count > neededCount - 0.1)
				gotAchievement();

			lastCount = count;
		}
	}
}
