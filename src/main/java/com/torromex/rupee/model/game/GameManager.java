/*
 * Runs the game economy over one shared GameState. It recomputes per-second and per-click income,
 * bank rates and bonus timers from buildings, artifacts, altar upgrades and active bonuses, and it
 * advances every time-based counter on a repeating main-thread tick. The tick reposts itself
 * through a Handler every getTaskTime() milliseconds. Each tick measures the real milliseconds
 * since the previous one, adds income, counts down bonus, shield, bank and ad timers, and calls
 * updatePPStuff again when a bonus or artifact expires. Purchases go through buyForPeople,
 * buyForStars or buyForAds, whose callbacks then start or finish building upgrades or register
 * artifacts. processBackgroundTimeForLastTick catches timers and the bank up after time away and
 * restarts the loop, while pause stops the loop and saves.
 */
package com.torromex.rupee.model.game;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.torromex.rupee.Common;
import com.torromex.rupee.model.Block;
import com.torromex.rupee.model.CancelableBlock;
import com.torromex.rupee.model.Manager;
import com.torromex.rupee.model.People;
import com.torromex.rupee.model.core.GameDefaults;
import com.torromex.rupee.model.game.entities.DailyReward;
import com.torromex.rupee.model.game.entities.achievement.Achievement;
import com.torromex.rupee.model.game.entities.artifacts.Artifact;
import com.torromex.rupee.model.game.entities.artifacts.Artifacts;
import com.torromex.rupee.model.game.entities.city.Building;

import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.Random;
import java.util.Timer;
import java.util.concurrent.Semaphore;

import org.json.JSONObject;

public class GameManager
{
	/**
	 * Self-reposting tick task bound to the Handler that created it. It runs only while that
	 * Handler is still the current handlerTimer. Once pause clears the field or a later resume
	 * installs a new Handler, a task that was already posted exits without reposting.
	 */
	private class HandlerTick implements Runnable
	{
		private Handler handler;

		private HandlerTick(Handler handler)
		{
			this.handler = handler;
		}

		@Override
		public void run()
		{
			if(handlerTimer == handler)
			{
				tick();
				// Reposts with the same delay after the work is done, so ticks are spaced by
				// getTaskTime() plus the time tick itself takes.
				handlerTimer.postDelayed(this, defaults.getTaskTime());
			}
		}
	}

	private static final String LOG_TAG = GameManager.class.getSimpleName();

	/**
	 * Number of ticks in one cycle; currentTick runs from 0 to 9 and picks the ticks on which the
	 * slower work runs.
	 */
	private static final int TICK_LOOP_COUNT = 10;

	/**
	 * Binary semaphore held for the whole body of tick, so one tick's updates to the shared state
	 * finish before another tick begins.
	 */
	private Semaphore mutex = new Semaphore(1);

	private Timer timer;
	/**
	 * Handler that drives the tick loop. Null means paused, and each HandlerTick compares its own
	 * Handler against this one by identity.
	 */
	private Handler handlerTimer;

	private GameState state;
	private GameDefaults defaults = Manager.getGameDefaults();

	private int currentTick;

	/**
	 * Multipliers for the X10 and X100 bonuses. takeBonusX10 and takeBonusX100 replace them with
	 * the value passed in, and updatePPStuff reads them while those bonuses are active.
	 */
	private double x10Multiplier = 10.;
	private double x100Multiplier = 100.;

	public GameManager(GameState state)
	{
		this.state = state;
		// Both revoke timers are set to -1 before the rate computation below, which checks
		// isBonusX7Active and isBonusX3Active when it applies multipliers.
		this.state.setTimeToBonusX7Revoke(-1);
		this.state.setTimeToBonusX3Revoke(-1);

		// updateBankPPS calls updatePPStuff again, so rates are computed twice here; the second
		// pass runs after the bank charge interval has been loaded from the defaults.
		updatePPStuff();
		this.updateBankPPS();
	}

	public void init()
	{
		// Starts the tick loop; it does nothing if a Handler is already running.
		resumeTimeProcessing();
	}

	public void processPeopleClick()
	{
		// фиксируем сколько мы хотим показать нового денег и сразу видим
		People deltaPeopleNeeded = state.getPeoplePerClick().multiply(defaults.getTesterMultiplier());
		// A click is worth the per-click rate times the tester multiplier, raised by the current
		// heat. With 10 per click, a multiplier of 1 and heat 0.5, the user gets 10 + 5 = 15.
		People peopleToUser = deltaPeopleNeeded.sum(deltaPeopleNeeded.multiply(state.getHeatMultiplier()));

		state.setPeopleByClickTotal(state.getPeopleByClickTotal().sum(peopleToUser));

		// Each click raises heat by a fixed step, capped at getHeatMultiplierMax, and restarts the
		// cooldown; processPeopleTime drops heat to zero once that cooldown runs out.
		state.setHeatMultiplier(Math.min(state.getHeatMultiplier() + Manager.getGameDefaults().getHeatMultiplierPerClick(), state.getHeatMultiplierMax()));
		state.setTimeToUnheat(Manager.getGameDefaults().getHeatMultiplierCooldownTime());

		state.setOverallTaps(state.getOverallTaps() + 1);

		addPeople(peopleToUser);
	}

	/**
	 * Accepts negative amounts too, which buyForPeople uses to take payment. Only positive amounts
	 * are counted by addOverallPeople.
	 */
	public void addPeople(People people)
	{
		state.setPeopleTotal(state.getPeopleTotal().sum(people));
		if(people.getValue() > 0)
		{
			state.addOverallPeople(people);
		}
	}

	public void addStars(int more)
	{
		state.addStars(more);
	}

	/**
	 * Completes a timed upgrade; the alert is shown only when the building has a level above zero
	 * after the upgrade.
	 */
	public void buildingFinishedUpgrading(Building building, int upgradeValue)
	{
		finishUpgradeForBuilding(building, upgradeValue);

		if(building.getLevel() > 0)
		{
			Manager.getAlertsManager().showCompleteBuildingMicroAlert();
		}
	}

	private void finishUpgradeForBuilding(Building building, int upgradeValue)
	{
		// Checked before customLevelUpWithLevel, so it sees the level the building had before this
		// upgrade.
		if(building.getLevel() == 1)
		{
			Manager.getAnalyticsManager().sendBuyNewBuilding(building.getIdentifier());
		}

		building.customLevelUpWithLevel(upgradeValue);

		// A sacrifice-kind building with any level makes sacrifice available.
		if(building.getKind() == Building.ENUM_BUILDING_KIND_SACRIFICE && building.getLevel() > 0)
		{
			Manager.getSacrificeState().setSacrificeAvailable(true);
		}

		// Rates are recomputed after the level change, so the building's new output is included
		// before the state is saved.
		updatePPStuff();
		Manager.saveStateIfNeeded();

		for(Building buildingTemp : state.buildings)
		{
			building.getLevel();
		}

		Manager.getSacrificeManager().resetImaginaryAmulets();
	}

	/**
	 * Rebuilds every derived rate in four stages. Base values from the defaults and the buildings
	 * are written first. Bought artifacts and levelled altar upgrades then apply their effects,
	 * and each active bonus multiplies the running total. Last, the bordello share, the per-click
	 * boost from per-second and the altar share are added before the final values are written.
	 * Because the next and additional fields are reset at the start, each call begins from the
	 * same base.
	 */
	private void updatePPStuff()
	{
		//--- count PP per second stuff
		state.setPowerPPCByPPS(0.);
		// Starts from the base per-second rate and adds each building's output. Each building's
		// displayed rate is set to its own output here; a bordello's is replaced below.
		People ppsInit = defaults.getBasePeoplePerSecond();

		for(Building building : state.getBuildings())
		{
			People currentBuildingPeople = building.getPeoplePerSecond();
			building.setDisplayingPPS(new People(currentBuildingPeople));

			ppsInit = ppsInit.sum(building.getPeoplePerSecond());
		}

		// The next fields hold the base values and the additional fields start at zero; the
		// artifact and altar effects applied below run between this reset and the final totals.
		state.setAltarPowerPPS(new People(0.));
		state.setNextPPS(ppsInit);
		state.setBasePPS(ppsInit);

		state.setAdditionalPPS(new People(0.));
		state.setAltarAdditionalPPC(new People(0.));

		//--- count PP per click stuff
		People ppcInit = defaults.getBasePeoplePerClick();
		state.setNextPPC(ppcInit);

		state.setAdditionalPPC(new People(0.));
		state.setNextHeatMultiplierMax(defaults.getHeatMultiplierMax());
		state.setNextBuildingSpeedMultiplier(1.);
		state.setAdditionalBuildingSpeedMultiplier(0.);

		//--- stuff for popup shows
		state.setBackgroundPeopleMultiplier(defaults.getBaseBackgroundPPSMultiplier());

		state.setBonusX2Time(defaults.getBonusX2Time());
		state.setBonusX3Time(defaults.getBonusX3Time());
		state.setBonusX7Time(defaults.getBonusX7Time());

		state.setBonusCoin(defaults.getBonusCoinPeopleMultiplier());
		state.setBonusBribe(defaults.getBonusBribePeopleMultiplier());

		state.setAltarPowerBankPPS(new People(1.));

		//--- banking stuff
		state.setBankPPS(new People(defaults.getBankPPSBase() + defaults.getBankPPSBase() * state.getBankPPSLevel()));
		// Capacity and its price grow exponentially with level. With a base of 100 and a
		// multiplier of 0.5, level 0 holds 100 and level 1 holds about 164.9, so the increment
		// shown for the next level is about 64.9.
		state.setBankCapacity(new People(defaults.getBankCapacityBase() * Math.exp(state.getBankCapacityLevel() * defaults.getBankCapacityMultiplier())));
		state.setBankCapacityPrice(new People(defaults.getBankCapacityPriceBase() * Math.exp(state.getBankCapacityLevel() * defaults.getBankCapacityPriceMultiplier())));
		state.setBankCapacityIncrement(new People(defaults.getBankCapacityBase() * Math.exp((state.getBankCapacityLevel() + 1) * defaults.getBankCapacityMultiplier()) - state.getBankCapacity().getValue()));

		//--- without upgrades
		People nextPPS = state.getBankPPS();
		state.setNextBankPPS(new People(nextPPS));
		state.setAdditionalBankPPS(new People(0.));

		People nextCapacity = state.getBankCapacity();
		state.setNextBankCapacity(new People(nextCapacity));
		state.setAdditionalBankCapacity(new People(0.));

		state.setTempProccessingUnitPriceFactor(1);


		// An expired active artifact goes back to the available list instead of being applied;
		// every other bought artifact applies its effect on top of the reset values.
		for(Artifact artifact : state.getBoughtArtifacts())
		{
			if(artifact.isActive())
			{
				// An active artifact whose revoke date has passed is moved from bought back to
				// available. Every other bought artifact has its effect applied.
				if((new Date().getTime() - artifact.getRevokeDate()) > 0)
				{
					state.addAvailableArtifacts(artifact);
					state.deleteBoughtArtifacts(artifact.getIdentifier());
					Common.sendIntent("ui_available_artifacts_changed");
				}
				else artifact.applyEffect();
			}
			else
				artifact.applyEffect();
		}

		// Null slots and altar upgrades at level 0 contribute nothing.
		for(AltarUpgrade altarUpgrade : Manager.getSacrificeState().getAltarUpgrades())
		{
			if(altarUpgrade == null)
				continue;

			if(altarUpgrade.getLevel() > 0)
				altarUpgrade.applyEffect();
		}

		// Each active bonus multiplies the running total, next plus additional, by its multiplier;
		// next keeps the base and additional takes the gain. Bonuses compound: with next at 100,
		// X7 makes additional 600 (total 700), and X3 after it adds 700 × 2, giving a total of
		// 2100.
		if(state.isBonusX7Active())
		{
			state.setAdditionalPPS(new People(state.getAdditionalPPS().getValue() + (state.getAdditionalPPS().getValue() + state.getNextPPS().getValue()) * (Manager.getGameDefaults().getBonusX7Multiplier() - 1)));
			state.setAdditionalPPC(new People(state.getAdditionalPPC().getValue() + (state.getAdditionalPPC().getValue() + state.getNextPPC().getValue()) * (Manager.getGameDefaults().getBonusX7Multiplier() - 1)));
		}

		if(state.isBonusX3Active())
		{
			state.setAdditionalPPS(new People(state.getAdditionalPPS().getValue() + (state.getAdditionalPPS().getValue() + state.getNextPPS().getValue()) * (Manager.getGameDefaults().getBonusX3Multiplier() - 1)));
			state.setAdditionalPPC(new People(state.getAdditionalPPC().getValue() + (state.getAdditionalPPC().getValue() + state.getNextPPC().getValue()) * (Manager.getGameDefaults().getBonusX3Multiplier() - 1)));
		}

		if(state.isBonusX2Active())
		{
			state.setAdditionalPPS(new People(state.getAdditionalPPS().getValue() + (state.getAdditionalPPS().getValue() + state.getNextPPS().getValue()) * (Manager.getGameDefaults().getBonusX2Multiplier() - 1)));
			state.setAdditionalPPC(new People(state.getAdditionalPPC().getValue() + (state.getAdditionalPPC().getValue() + state.getNextPPC().getValue()) * (Manager.getGameDefaults().getBonusX2Multiplier() - 1)));
		}

		// X10 and X100 use the multipliers last passed to takeBonusX10 and takeBonusX100, or 10
		// and 100 if neither has been called.
		if(state.isBonusX10Active())
		{
			state.setAdditionalPPS(new People(state.getAdditionalPPS().getValue() + (state.getAdditionalPPS().getValue() + state.getNextPPS().getValue()) * (x10Multiplier - 1)));
			state.setAdditionalPPC(new People(state.getAdditionalPPC().getValue() + (state.getAdditionalPPC().getValue() + state.getNextPPC().getValue()) * (x10Multiplier - 1)));
		}

		if(state.isBonusX100Active())
		{
			state.setAdditionalPPS(new People(state.getAdditionalPPS().getValue() + (state.getAdditionalPPS().getValue() + state.getNextPPS().getValue()) * (x100Multiplier - 1)));
			state.setAdditionalPPC(new People(state.getAdditionalPPC().getValue() + (state.getAdditionalPPC().getValue() + state.getNextPPC().getValue()) * (x100Multiplier - 1)));
		}

		// The speed multiplier is clamped so that negative adjustments cannot take it below zero.
		state.setBuildingSpeedMultiplier(state.getNextBuildingSpeedMultiplier() + state.getAdditionalBuildingSpeedMultiplier());

		if(state.getBuildingSpeedMultiplier() < 0)
		{
			state.setBuildingSpeedMultiplier(0);
		}

		for(Building building : state.buildings)
		{
			// Every building's upgrade time is set to zero here, before the bordello check.
			building.setUpgradeTime(0);
			if(building.getKind() == Building.ENUM_BUILDING_KIND_BORDELLO && building.getLevel() > 0)
			{
				People PPSFromBankAndAdditional = new People(state.getBankPPS().getValue() + state.getAdditionalPPS().getValue());
				// The bordello coefficient starts at getBuildingBordelloMin at level 0 and rises
				// with level toward getBuildingBordelloMax. With max 10, min 2 and slope 5, level
				// 5 gives 10 − 8 × 5 / 10 = 6. The proceeds are that coefficient times 0.01 times
				// the bank rate plus the current additional rate, so 6 on 1000 gives 60.
				double bordelloProductCoeff = Manager.getGameDefaults().getBuildingBordelloMax() - ((Manager.getGameDefaults().getBuildingBordelloMax() - Manager.getGameDefaults().getBuildingBordelloMin()) * Manager.getGameDefaults().getBuildingBordelloSlope() / (building.getLevel() + Manager.getGameDefaults().getBuildingBordelloSlope()));
				double bordelloProceeds = bordelloProductCoeff * 0.01 * PPSFromBankAndAdditional.getValue();

				state.setBordelloPPS(new People(bordelloProceeds));
				// The bordello proceeds join the additional per-second rate, and the bordello
				// building shows them as its own output.
				state.setAdditionalPPS(state.getAdditionalPPS().sum(state.getBordelloPPS()));

				building.setDisplayingPPS(state.getBordelloPPS());
			}
		}

		//adding p/c by p/s (powered guys)
		state.setAdditionalPPC(state.getAdditionalPPC().sum(state.getPowerPPCByPPS() * (state.getAdditionalPPS().sum(state.getNextPPS()).getValue())));

		//altar pp/s boost
		People altarPPS = new People((state.getNextPPS().getValue() + state.getAdditionalPPS().getValue()) * state.getAltarPowerPPS().getValue());

		// The per-second total is base plus additional plus an altar share equal to that sum times
		// getAltarPowerPPS. That factor is reset to zero at the top, so the share adds nothing
		// unless an effect raises it. The per-click total adds the per-second-derived boost and
		// the altar per-click part.
		state.setPeoplePerSecond(state.getNextPPS().sum(state.getAdditionalPPS()).sum(altarPPS));
		state.setPeoplePerClick(state.getNextPPC().sum(state.getAdditionalPPC()).sum(state.getAltarAdditionalPPC()));
		// The bank rate is multiplied by getAltarPowerBankPPS, which is reset to 1 above, so the
		// rate is unchanged unless an effect alters that factor.
		state.setBankPPS(state.getBankPPS().sum(state.getAdditionalBankPPS()).multiply(state.getAltarPowerBankPPS()));
		state.setBankCapacity(state.getNextBankCapacity().sum(state.getAdditionalBankCapacity()));
		state.setUnitPriceFactor(state.getTempProccessingUnitPriceFactor());
		state.setHeatMultiplierMax(state.getNextHeatMultiplierMax());

		// Each recompute also draws new random delays for the X7, X3, coin and bribe bonuses, so
		// every call restarts those countdowns.
		updateTimeToNextX7Bonus();
		updateTimeToNextX3Bonus();

		updateTimeToNextCoinBonus();
		updateTimeToNextBribeBonus();
	}

	/**
	 * Loads the bank charge interval from the defaults, then recomputes all rates.
	 */
	private void updateBankPPS()
	{
		state.setBankPartChargeTime(defaults.getBankPartChargeTime());
		updatePPStuff();
	}

	/**
	 * Source of the random part of each bonus appearance delay.
	 */
	private Random rand = new Random();

	/**
	 * Called on the main thread from HandlerTick; if the semaphore wait is interrupted, the tick
	 * is skipped without touching the state.
	 */
	private void tick()
	{
		try
		{
			mutex.acquire();
		}
		catch(InterruptedException e)
		{
			Log.e(LOG_TAG, "Acquire mutex fail", e);
			return;
		}
		// The counter wraps at TICK_LOOP_COUNT. Within each cycle of 10 ticks, achievements run on
		// tick 1, artifact availability on tick 6, and tick 8 sends a second UI tick intent.
		currentTick++;
		if(currentTick >= TICK_LOOP_COUNT)
		{
			currentTick = 0;
		}

		// тикаем все процессы которые должны двигаться согласно времени и состоянию выполнения
		processPeopleTime();

		Common.sendIntent("ui_second_tick");

		if(currentTick == 1)
		{
			processAchievements();
		}

		if(currentTick == 6)
		{
			processArtifactsAvailability();
		}

		if(currentTick == 8)
		{
			Common.sendIntent("ui_second_tick");
		}

		mutex.release();
	}

	/**
	 * Null slots in the active achievements list are skipped.
	 */
	private void processAchievements()
	{
		for(Achievement achievement : state.getActiveAchievements())
		{
			if(achievement == null)
				continue;
			achievement.tick();
		}
	}

	/**
	 * Advances every countdown by the real milliseconds since the previous tick, adds income, and
	 * recomputes rates when a timed bonus or artifact runs out. Shield, coin, bribe and bonus
	 * timers are scaled by the tester multiplier; online time, time alive, heat, bank, building
	 * and ad timers use the raw elapsed time.
	 */
	private void processPeopleTime()
	{
		Date date = new Date();

		// Elapsed milliseconds since the last processed tick; previousBirthTime is moved to this
		// tick's time at the end, so the next tick measures from here.
		long dt = date.getTime() - state.getPreviousBirthTime();

		//тик на запрос оценки
		state.setTimeToRateRequestAppearance(state.getTimeToRateRequestAppearance() - dt);

		//тик на время для видео за спины
		Manager.getFortuneState().setTimeToShowVideoForSpin(Manager.getFortuneState().getTimeToShowVideoForSpin() - dt);

		//тик на перезарядку бонуса x2
		Manager.getGameState().setBonusX2Reload(Manager.getGameState().getBonusX2Reload() - dt);

		// Sends a UI update on every tick while the X2 reload timer is below zero.
		if(Manager.getGameState().getBonusX2Reload() < 0)
		{
			Common.sendIntent("ui_bonus_active_changed");
		}

		// тикаем все процессы которые должны двигаться согласно времени и состоянию выполнения

		//считаем общее время онлайн ++
		state.addTimeOnline(dt);

		//Тикаем время на спин фортуны
		Manager.getFortuneManager().tickWithDt(dt);

		// продвигаем вперёд время жизни игрока
		state.setTimeAlive(state.getTimeAlive() + dt);

		// продвигаем время до снятия щита
		state.setTimeToRevokeShield(state.getTimeToRevokeShield() - (long)((double)dt * Manager.getGameDefaults().getTesterMultiplier()));

		// продвигаем время до следующей генерации бонусов
		state.setTimeToCoinBonusAppearance(state.getTimeToCoinBonusAppearance() - (long)((double)dt * Manager.getGameDefaults().getTesterMultiplier()));
		// When the countdown passes zero, a coin bonus is announced and a new random delay is
		// drawn.
		if(state.getTimeToCoinBonusAppearance() < 0)
		{
			processCoinBonusAppearance();
		}

		// продвигаем время до следующей генерации бонусов
		state.setTimeToBribeBonusAppearance(state.getTimeToBribeBonusAppearance() - (long)((double)dt * Manager.getGameDefaults().getTesterMultiplier()));

		// Building levels may hold the bribe offer back, but the delay is redrawn either way.
		if(state.getTimeToBribeBonusAppearance() < 0)
		{
			processBribeBonusAppearance();
		}

		// обновляем основную валюту.
		People deltaPeopleNeeded = state.getPeoplePerSecond().multiply((double)dt * defaults.getTesterMultiplier());

		// This tick's income is computed before any bonus expiry below, so the tick in which a
		// bonus ends still earns at the boosted rate. The revoke countdown runs only while the
		// bonus is active. Once it ends, rates are recomputed and the UI is told.
		if(state.isBonusX7Active())
		{
			state.setTimeToBonusX7Revoke(state.getTimeToBonusX7Revoke() - (long)((double)dt * Manager.getGameDefaults().getTesterMultiplier()));

			if(!(state.isBonusX7Active()))
			{
				updatePPStuff();
				Common.sendIntent("ui_bonus_active_changed");
			}
		}
		else
		{
			// продвигаем время до следующей генерации бонусов
			state.setTimeToBonusX7Appearance(state.getTimeToBonusX7Appearance() - (long)((double)dt * Manager.getGameDefaults().getTesterMultiplier()));

			// X7 and X3 offers are withheld while X10 or X100 is active. The appearance timer
			// keeps counting below zero, so the offer appears on the first tick after those
			// bonuses end.
			if(state.getTimeToBonusX7Appearance() < 0 && !state.isBonusX10Active() && !state.isBonusX100Active())
			{
				processBonusX7Appearance();
			}
		}

		if(state.isBonusX3Active())
		{
			state.setTimeToBonusX3Revoke(state.getTimeToBonusX3Revoke() - (long)((double)dt * Manager.getGameDefaults().getTesterMultiplier()));

			if(!(state.isBonusX3Active()))
			{
				updatePPStuff();
				Common.sendIntent("ui_bonus_active_changed");
			}
		}
		else
		{
			// продвигаем время до следующей генерации бонусов
			state.setTimeToBonusX3Appearance(state.getTimeToBonusX3Appearance() - (long)((double)dt * Manager.getGameDefaults().getTesterMultiplier()));

			if(state.getTimeToBonusX3Appearance() < 0 && !state.isBonusX10Active() && !state.isBonusX100Active())
			{
				processBonusX3Appearance();
			}
		}

		// X10 and X100 have no appearance countdown here; they start only through takeBonusX10 and
		// takeBonusX100.
		if(state.isBonusX10Active())
		{
			state.setTimeToBonusX10Revoke(state.getTimeToBonusX10Revoke() - (long)((double)dt * Manager.getGameDefaults().getTesterMultiplier()));

			if(!state.isBonusX10Active())
			{
				updatePPStuff();
				Common.sendIntent("ui_bonus_active_changed");
			}
		}

		if(state.isBonusX100Active())
		{
			state.setTimeToBonusX100Revoke(state.getTimeToBonusX100Revoke() - (long)((double)dt * Manager.getGameDefaults().getTesterMultiplier()));

			if(!state.isBonusX100Active())
			{
				updatePPStuff();
				Common.sendIntent("ui_bonus_active_changed");
			}
		}

		if(state.isBonusX2Active())
		{
			state.setTimeToBonusX2Revoke(state.getTimeToBonusX2Revoke() - (long)((double)dt * Manager.getGameDefaults().getTesterMultiplier()));

			if(!(state.isBonusX2Active()))
			{
				updatePPStuff();
				Common.sendIntent("ui_bonus_active_changed");
			}
		}

		// dt в миллисекундах, а pps считается в секунду
		addPeople(deltaPeopleNeeded.multiply(.001));

		// Heat is removed all at once when the cooldown passes, not gradually.
		if(state.getHeatMultiplier() > 0)
		{
			state.setTimeToUnheat(state.getTimeToUnheat() - dt);
			if(state.getTimeToUnheat() < 0)
			{
				state.setHeatMultiplier(0);
			}
		}

		// Only checks whether any active bought artifact has expired. The first one found triggers
		// a single recompute, and that recompute moves every expired one back to the available
		// list.
		for(Artifact artifact : state.getBoughtArtifacts())
		{
			if(artifact.isActive())
			{
				if(artifact.getRevokeDate() - new Date().getTime() < 0)
				{
					updatePPStuff();
					break;
				}
			}
		}

		//банк
		if(state.getBankTimeToNextCharge() >= 0 && state.getBankCurrent().getValue() < state.getBankCapacity().getValue())
		{
			// The bank charges at most once per tick, adding bankPPS times the tester multiplier
			// and restarting the interval. The countdown runs only while the timer is not negative
			// and the bank is below capacity, so a negative timer keeps the bank idle until
			// collectBank or robBank sets it to 1.
			state.setBankTimeToNextCharge(state.getBankTimeToNextCharge() - dt);

			if(state.getBankTimeToNextCharge() <= 0 && state.getBankCurrent().getValue() < state.getBankCapacity().getValue())
			{
				state.setBankCurrent(new People(state.getBankCurrent().getValue() + state.getBankPPS().getValue() * defaults.getTesterMultiplier()));
				state.setBankTimeToNextCharge(state.getBankPartChargeTime());
			}
		}

		// Each building gets the same elapsed time to advance its own timed work.
		for(Building building : state.getBuildings())
		{
			building.tick(dt);
		}

		Manager.getAdsManager().tickTimeToAd(dt);

		state.setPreviousBirthTime(date.getTime());
	}

	/**
	 * Announces an X7 offer and draws the delay to the next one; the bonus itself starts only in
	 * takeBonusX7.
	 */
	private void processBonusX7Appearance()
	{
		Common.sendIntent("bonus_x7_appeared");
		updateTimeToNextX7Bonus();

		Log.e("APPEARANCE", "X7");
	}

	private void processBonusX3Appearance()
	{
		Common.sendIntent("bonus_x3_appeared");
		updateTimeToNextX3Bonus();

		Log.e("APPEARANCE", "X3");
	}

	private void processCoinBonusAppearance()
	{
		Common.sendIntent("bonus_coin_appeared");
		updateTimeToNextCoinBonus();
	}

	/**
	 * A bribe offer needs the sum of all building levels to reach getBonusBribeAppearanceBuilding;
	 * levels 3, 2 and 0 sum to 5.
	 */
	private void processBribeBonusAppearance()
	{
		int buildingLevels = 0;

		for(Building building : Manager.getGameState().getBuildings())
		{
			buildingLevels += building.getLevel();
		}

		if(buildingLevels >= defaults.getBonusBribeAppearanceBuilding())
		{
			Common.sendIntent("bonus_bribe_appeared");
		}

		updateTimeToNextBribeBonus();
	}

	/**
	 * Upgrades up to two buildings by one level each, chosen at random by identifier. Each draw
	 * gives 2 to 6; power above 1.5 and power above 2.5 each add 5, so power 2 picks 7 to 11 and
	 * power 3 picks 12 to 16. An identifier with no matching building is skipped, and if both
	 * draws match the same building it is upgraded twice.
	 */
	public void giveChestWithPower(double power) // 1 - 3
	{
		int idOne = 1 + (int)(Math.random() * 5 + 1);
		int idTwo = 1 + (int)(Math.random() * 5 + 1);

		if(power > 1.5)
		{
			idOne += 5;
			idTwo += 5;
		}

		if(power > 2.5)
		{
			idOne += 5;
			idTwo += 5;
		}

		Building boughtOne = null;
		Building boughtTwo = null;

		for(Building building : Manager.getGameState().getBuildings())
		{
			if(building.getIdentifier() == idOne)
			{
				boughtOne = building;
			}
			if(building.getIdentifier() == idTwo)
			{
				boughtTwo = building;
			}
		}

		if(boughtOne != null)
		{
			finishUpgradeForBuilding(boughtOne, 1);
		}
		if(boughtTwo != null)
		{
			finishUpgradeForBuilding(boughtTwo, 1);
		}
	}

	/**
	 * Sets the per-second decrease multiplier back to 1 and clears the temporary decrease timer,
	 * then recomputes rates.
	 */
	public void resetPermanentPPSDecrease()
	{
		state.setPermanentPPSDecreaseMultiplier(1);
		state.setTimeToTemporaryPPSDecreaseRevoke(-1);
		updatePPStuff();
	}

	/**
	 * Compares Common.parsePeople structures, with the price parsed using the true flag and the
	 * total using false; canBuyForPeople compares raw values instead.
	 */
	public boolean isEnoughPeoples(People people)
	{
		Common.PeopleStructure structPriceThis = Common.parsePeople(people, true);
		Common.PeopleStructure structPeopleTotal = Common.parsePeople(state.getPeopleTotal(), false);

		return structPeopleTotal.compareTo(structPriceThis) >= 0;
	}

	/**
	 * The price is taken first. For a shield, a network request confirms the purchase: on success
	 * the shield timer starts and the artifact is registered; on failure the price is refunded and
	 * the callback is not called. If the player cannot afford it, nothing happens.
	 */
	public void buyArtifactByPeople(final Artifact artifact, final Block<Void> callback)
	{
		this.buyForPeople(artifact.getPeoplePrice(), new Block<Void>()
		{
			@Override
			public void onSuccess(Void object)
			{
				if(artifact instanceof Artifacts.ArtifactShield)
				{
					Manager.getNetworkManager().requestForBuyShield(new Block<JSONObject>()
					{
						@Override
						public void onSuccess(JSONObject object)
						{
							state.setTimeToRevokeShield(artifact.getActionTime());
							state.setShieldNormal(false);

							boughtArtifact(artifact);

							if(callback != null)
							{
								callback.onSuccess(null);
							}
						}

						@Override
						public void onFail(Exception exception)
						{
							addPeople(artifact.getPeoplePrice());
						}
					});
				}
				else
				{
					boughtArtifact(artifact);
					if(callback != null)
					{
						callback.onSuccess(null);
					}
				}
			}

			@Override
			public void onFail(Exception exception) { }
		});
	}

	/**
	 * The same flow paid in stars; a failed shield request refunds the stars. When stars are
	 * short, buyForStars opens the star shop first.
	 */
	public void buyArtifactByStars(final Artifact artifact, final Block<Void> callback)
	{
		this.buyForStars(artifact.getStarsPrice(), new Block<Void>()
		{
			@Override
			public void onSuccess(Void object)
			{
				if(artifact instanceof Artifacts.ArtifactShield)
				{
					Manager.getNetworkManager().requestForBuyShield(new Block<JSONObject>()
					{
						@Override
						public void onSuccess(JSONObject object)
						{
							state.setTimeToRevokeShield(artifact.getActionTime());
							state.setShieldNormal(false);

							boughtArtifact(artifact);
							if(callback != null)
							{
								callback.onSuccess(null);
							}
						}

						@Override
						public void onFail(Exception exception)
						{
							addStars(artifact.getStarsPrice());
						}
					});
				}
				else
				{
					boughtArtifact(artifact);

					if(callback != null)
					{
						callback.onSuccess(null);
					}
				}
			}

			@Override
			public void onFail(Exception exception) { }
		});
	}

	/**
	 * The delay is the base appearance time plus 1/probability times a random factor in [0.5, 1),
	 * in seconds, then converted to milliseconds. With a base of 60 and a probability of 0.01, it
	 * falls between 110 and 159 seconds.
	 */
	private void updateTimeToNextCoinBonus()
	{
		long timeForCoin = Manager.getGameDefaults().getBonusCoinTimeAppearance() + (long)(1. / Manager.getGameDefaults().getBonusCoinProbability() * ((double)rand.nextInt(10000) / 10000. * 0.5 + 0.5));
		timeForCoin *= 1000;

		state.setTimeToCoinBonusAppearance(timeForCoin);
	}

	/**
	 * Same formula with the bribe defaults.
	 */
	private void updateTimeToNextBribeBonus()
	{
		long timeForBribe = Manager.getGameDefaults().getBonusBribeTimeAppearance() + (long)(1. / Manager.getGameDefaults().getBonusBribeProbability() * ((double)rand.nextInt(10000) / 10000. * 0.5 + 0.5));
		timeForBribe *= 1000;

		state.setTimeToBribeBonusAppearance(timeForBribe);
	}

	/**
	 * Same formula with the X7 defaults; X3 below uses its own.
	 */
	private void updateTimeToNextX7Bonus()
	{
		long timeForX7 = Manager.getGameDefaults().getBonusX7Appearance() + (long)(1. / Manager.getGameDefaults().getBonusX7Probability() * ((double)rand.nextInt(10000) / 10000. * 0.5 + 0.5));
		timeForX7 *= 1000;

		state.setTimeToBonusX7Appearance(timeForX7);
	}

	private void updateTimeToNextX3Bonus()
	{
		long timeForX3 = Manager.getGameDefaults().getBonusX3Appearance() + (long)(1. / Manager.getGameDefaults().getBonusX3Probability() * ((double)rand.nextInt(10000) / 10000. * 0.5 + 0.5));
		timeForX3 *= 1000;

		state.setTimeToBonusX3Appearance(timeForX3);
	}

	public void nullifyShield()
	{
		state.setTimeToRevokeShield(0);
		state.setShieldNormal(false);
	}

	/**
	 * Pays the per-second rate times getBonusCoin, so a rate of 50 and a factor of 60 pays 3000.
	 * Writing the total directly, not through addPeople, leaves the overall count unchanged; the
	 * same holds for takeBribeBonus.
	 */
	public void takeCoinBonus()
	{
		People multCoinBonus = state.getPeoplePerSecond().multiply(state.getBonusCoin());
		state.setPeopleTotal(state.getPeopleTotal().sum(multCoinBonus));

		updateTimeToNextCoinBonus();
	}

	public void takeBribeBonus(People sum)
	{
		state.setPeopleTotal(state.getPeopleTotal().sum(sum));

		updateTimeToNextBribeBonus();
	}

	public People createBribeSum()
	{
		return state.getPeoplePerSecond().multiply(state.getBonusBribe());
	}

	/**
	 * Starts X7 for getBonusX7Time, draws the next offer delay, and recomputes rates so the
	 * multiplier applies at once.
	 */
	public void takeBonusX7()
	{
		state.setBonusesCollectedTotal(state.getBonusesCollectedTotal() + 1);

		state.setTimeToBonusX7Revoke(state.getBonusX7Time());
		updateTimeToNextX7Bonus();
		updatePPStuff();

		Common.sendIntent("ui_bonus_active_changed");
	}

	public void takeBonusX3()
	{
		state.setBonusesCollectedTotal(state.getBonusesCollectedTotal() + 1);

		state.setTimeToBonusX3Revoke(state.getBonusX3Time());
		updateTimeToNextX3Bonus();
		updatePPStuff();

		Common.sendIntent("ui_bonus_active_changed");
	}

	/**
	 * X2 is not counted among collected bonuses, and taking it resets its own reload timer.
	 */
	public void takeBonusX2()
	{
		state.setTimeToBonusX2Revoke(state.getBonusX2Time());
		state.setBonusX2ReloadToDefault();
		updatePPStuff();

		Common.sendIntent("ui_bonus_active_changed");
	}

	/**
	 * Stores the caller's multiplier for updatePPStuff and cancels X3, X7 and X100 so they do not
	 * stack with X10; an active X2 keeps running.
	 */
	public void takeBonusX10(long time, double multiplier)
	{
		x10Multiplier = multiplier;

		state.setBonusesCollectedTotal(state.getBonusesCollectedTotal() + 1);
		state.setTimeToBonusX10Revoke(time);
		state.setTimeToBonusX3Revoke(-1);
		state.setTimeToBonusX7Revoke(-1);
		state.setTimeToBonusX100Revoke(-1);

		updatePPStuff();

		Common.sendIntent("ui_bonus_active_changed");
	}

	/**
	 * Mirrors takeBonusX10, cancelling X3, X7 and X10 instead.
	 */
	public void takeBonusX100(long time, double multiplier)
	{
		x100Multiplier = multiplier;

		state.setBonusesCollectedTotal(state.getBonusesCollectedTotal() + 1);
		state.setTimeToBonusX100Revoke(time);
		state.setTimeToBonusX3Revoke(-1);
		state.setTimeToBonusX7Revoke(-1);
		state.setTimeToBonusX10Revoke(-1);

		updatePPStuff();

		Common.sendIntent("ui_bonus_active_changed");
	}

	/**
	 * Identifiers are 1-based positions in the buildings list, so id 1 is index 0. No payment is
	 * taken before the upgrade starts.
	 */
	public void upgradeBuildingWithId(int buildingId, int upgradeValue)
	{
		Building building = state.getBuildings().get(buildingId - 1);
		startUpgradeBuilding(building, upgradeValue);
	}

	/**
	 * Active artifacts get a revoke date of now plus their action time. Artifacts that are not
	 * multi-usable move to the bought list, where updatePPStuff reapplies them on every recompute.
	 * Multi-usable ones go to the waiting list and apply their effect once, here.
	 */
	private void boughtArtifact(Artifact artifact)
	{
		if(artifact.isActive())
		{
			artifact.setRevokeDate((new Date().getTime() + artifact.getActionTime()));
		}

		// Bank PPS artifacts apply their effect immediately, before the recompute below.
		if(artifact instanceof Artifacts.ArtifactBankPPS)
		{
			artifact.applyEffect();
		}

		if(!artifact.isMultiusable())
		{
			state.addBoughtArtifact(artifact.getIdentifier(), artifact);
			state.removeAvailableArtifacts(artifact);
			state.deleteWaitingArtifacts(artifact);
		}
		else
		{
			state.removeAvailableArtifacts(artifact);
			state.addWaitingArtifacts(artifact);

			artifact.applyEffect();
		}

		// Waiting artifacts may become available right away; rates are then recomputed and the
		// state is saved if needed.
		processArtifactsAvailability();

		updatePPStuff();

		Common.sendIntent("ui_available_artifacts_changed");
		Manager.saveStateIfNeeded();
	}

	/**
	 * The rewarded ad's result is passed to the callback; a cancelled ad reaches neither callback
	 * path.
	 */
	public void buyForAds(final Block<Void> callback)
	{
		Manager.getAdsManager().showRewardedAd(new CancelableBlock<Void>()
		{
			@Override
			public void onSuccess(Void object)
			{
				if(callback != null)
				{
					callback.onSuccess(null);
				}
			}

			@Override
			public void onFail(Exception exception)
			{
				if(callback != null)
				{
					callback.onFail(exception);
				}
			}

			@Override
			public void onCancel() { }
		});
	}

	/**
	 * Deducts through addPeople with a negative amount, so spending leaves the overall count
	 * unchanged. A failure passes a null exception.
	 */
	public void buyForPeople(People peoples, Block<Void> block)
	{
		if(canBuyForPeople(peoples))
		{
			addPeople(new People(-peoples.getValue()));

			if(block != null)
			{
				block.onSuccess(null);
			}
		}
		else if(block != null)
		{
			block.onFail(null);
		}
	}

	/**
	 * On success, the stars are deducted and the state is saved before the callback. When short,
	 * the star shop is shown for the missing amount; if that succeeds, the whole purchase runs
	 * again and may show the shop again.
	 */
	public void buyForStars(final int stars, final Block<Void> callback)
	{
		boolean canBuy = canBuyForStars(stars);
		if(canBuy)
		{
			addStars(-stars);
			Manager.saveState();

			if(callback != null)
			{
				callback.onSuccess(null);
			}
		}
		else
		{
			Manager.getAlertsManager().showStarShopAlertWithStarsNeeded(stars - state.getStars(), new Block<Void>()
			{
				@Override
				public void onSuccess(Void object)
				{
					buyForStars(stars, callback);
				}

				@Override
				public void onFail(Exception exception) { }
			});
		}
	}

	/**
	 * Compares raw values; an exact match counts as affordable.
	 */
	public boolean canBuyForPeople(People peoples)
	{
		return peoples.getValue() <= state.getPeopleTotal().getValue();
	}

	public boolean canBuyForStars(int stars)
	{
		return stars <= state.getStars();
	}

	/**
	 * The first pass only checks whether any waiting artifact is available, so the usual case
	 * returns without changes. The second pass moves each available one with an iterator, which
	 * allows removal during the loop. Both passes lock the waiting list.
	 */
	public void processArtifactsAvailability()
	{
		boolean hasNew = false;

		synchronized(state.getWaitingArtifacts())
		{
			for(Artifact artifactTemp : state.getWaitingArtifacts())
			{
				if(artifactTemp.isAvailable())
				{
					hasNew = true;
					break;
				}
			}
		}

		if(!hasNew)
		{
			return;
		}

		synchronized(state.getWaitingArtifacts())
		{
			Iterator<Artifact> iterator = state.getWaitingArtifacts().iterator();
			while(iterator.hasNext())
			{
				Artifact artifact = iterator.next();

				if(artifact.isAvailable())
				{
					state.addAvailableArtifacts(artifact);

					iterator.remove();

					Common.sendIntent("ui_available_artifacts_changed");
				}
			}
		}
	}

	/**
	 * Catches up after time away; lastTickTime is in milliseconds. X3 and X7 are cancelled and
	 * rates recomputed. The rate-request, fortune, video, X2 reload and X2 revoke timers, the
	 * buildings and the ads then advance by the whole gap, and the bank is recharged for it. This
	 * method adds no per-second income and does not advance the coin, bribe, shield or bonus
	 * appearance timers.
	 */
	public void processBackgroundTimeForLastTick(long lastTickTime) { // time in milliseconds
		// здесь должны быть все быстрые процессы которые позволяют насчитать единоразово
		// нам необходимо предвычислить все что будет происходить в фоне
		this.state.setTimeToBonusX3Revoke(-1);
		this.state.setTimeToBonusX7Revoke(-1);
		updatePPStuff();
		this.updateBankPPS();

		Date date = new Date();

		long dt = date.getTime() - lastTickTime;
		// тик на запрос оценки
		state.setTimeToRateRequestAppearance(state.getTimeToRateRequestAppearance() - dt);

		Manager.getFortuneManager().offlineTick(dt);
		//тик на время for video
		Manager.getFortuneState().setTimeToShowVideoForSpin(Manager.getFortuneState().getTimeToShowVideoForSpin() - dt);
		//тик на перезарядку бонуса x2
		state.setBonusX2Reload(state.getBonusX2Reload() - dt);

		if(Manager.getGameState().getBonusX2Reload() < 0)
		{
			Common.sendIntent("ui_bonus_active_changed");
		}

		state.setTimeToBonusX2Revoke(state.getTimeToBonusX2Revoke() - (long)((double)dt * Manager.getGameDefaults().getTesterMultiplier()));

		for(Building building : state.getBuildings())
		{
			building.tick(dt);
		}

		Manager.getAdsManager().tickTimeToAd(dt);

		Log.i(LOG_TAG, "считаем банк");
		Log.i(LOG_TAG, String.format("ДО : %f", state.getBankCurrent().getValue()));

		recalculateBankForTime(date.getTime() - lastTickTime);

		Log.i(LOG_TAG, String.format("ПОСЛЕ : %f", state.getBankCurrent().getValue()));

		// Sets the baseline so the first live tick measures from now rather than from
		// lastTickTime.
		state.setPreviousBirthTime(date.getTime());

		// Restarts the tick loop, which does nothing if a Handler is already running.
		resumeTimeProcessing();
	}

	/**
	 * Applies as many charges as fit in dt. Each charge adds bankPPS times the tester multiplier
	 * and adds one interval back to the timer, stopping once the timer is not negative or the bank
	 * reaches capacity. With an interval of 60000, a timer of 10000 and a dt of 130000, the timer
	 * goes −120000, −60000, 0, so two charges are added. Capacity is checked before each charge,
	 * so the last charge can take the bank past capacity.
	 */
	private void recalculateBankForTime(long dt)
	{
		state.setBankTimeToNextCharge(state.getBankTimeToNextCharge() - dt);

		while(true)
		{
			if(state.getBankTimeToNextCharge() < 0 && state.getBankCurrent().getValue() < state.getBankCapacity().getValue())
			{
				state.setBankCurrent(state.getBankCurrent().sum(state.getBankPPS().multiply(Manager.getGameDefaults().getTesterMultiplier())));
				state.setBankTimeToNextCharge(state.getBankTimeToNextCharge() + state.getBankPartChargeTime());
			}
			else
			{
				break;
			}
		}

		// Only an exact fill resets the timer to a full interval. If the loop stopped on capacity
		// with the timer still negative, the live tick does not count it down until collectBank or
		// robBank sets it to 1.
		if(state.getBankCurrent().getValue() == state.getBankCapacity().getValue())
		{
			state.setBankTimeToNextCharge(state.getBankPartChargeTime());
		}
	}

	/**
	 * Moves the bank's contents into the total and empties it; a negative timer is set to 1 so the
	 * live tick resumes charging.
	 */
	public void collectBank()
	{
		addPeople(state.getBankCurrent());
		state.setBankCurrent(new People(0.));

		if(state.getBankTimeToNextCharge() < 0)
		{
			state.setBankTimeToNextCharge(1);
		}
	}

	/**
	 * Rewards cycle through ids 1 to 5 and wrap back to 1; zero-valued coin or crystal parts are
	 * skipped. The next reward time is now plus the interval.
	 */
	public void collectDailyReward()
	{
		DailyReward reward = Manager.getEntityManager().dailyRewardWithId(state.getNextDailyRewardId());

		if(reward.getCoinsReward().getValue() > 0)
		{
			addPeople(reward.getCoinsReward());
		}

		if(reward.getCrystalsReward() > 0)
		{
			addStars(reward.getCrystalsReward());
		}

		if(state.getNextDailyRewardId() == 5)
		{
			state.setNextDailyRewardId(1);
		}
		else
		{
			state.setNextDailyRewardId(state.getNextDailyRewardId() + 1);
		}

		state.setNextDailyRewardTime(new Date().getTime() + Manager.getGameDefaults().getDailyRewardInterval());

		Manager.saveStateIfNeeded();
	}

	/**
	 * Paying with people only calls startUpgrade on the building, while the stars and ads paths
	 * finish the upgrade at once; a failed payment passes null to the block.
	 */
	public void buyUpgradeForBuilding(final Building building, final int upgradeValue, final Block<Void> block)
	{
		buyForPeople(building.getUpgradePrice(upgradeValue), new Block<Void>()
		{
			@Override
			public void onSuccess(Void object)
			{
				startUpgradeBuilding(building, upgradeValue);
				if(block != null)
				{
					block.onSuccess(null);
				}
			}

			@Override
			public void onFail(Exception exception)
			{
				if(block != null)
				{
					block.onFail(null);
				}
			}
		});
	}

	/**
	 * Levels the building up as soon as the stars are paid; the caller gets no callback.
	 */
	public void buyUpgradeForBuildingByStars(final Building building, final int upgradeValue)
	{
		buyForStars(building.getStarsPrice(upgradeValue), new Block<Void>()
		{
			@Override
			public void onSuccess(Void object)
			{
				finishUpgradeForBuilding(building, upgradeValue);
			}

			@Override
			public void onFail(Exception exception) { }
		});
	}

	/**
	 * Levels the building up after a successful rewarded ad, then tells the callback.
	 */
	public void buyUpgradeForBuildingByAds(final Building building, final int upgradeValue, final Block<Void> callback)
	{
		buyForAds(new Block<Void>()
		{
			@Override
			public void onSuccess(Void object)
			{
				finishUpgradeForBuilding(building, upgradeValue);

				if(callback != null)
				{
					callback.onSuccess(null);
				}
			}

			@Override
			public void onFail(Exception exception)
			{
				if(callback != null)
				{
					callback.onFail(exception);
				}
			}
		});
	}

	/**
	 * Levels the building up without taking any payment here.
	 */
	public void buyBordelloUpgradeForBuilding(Building building, int upgradeValue)
	{
		finishUpgradeForBuilding(building, upgradeValue);
	}

	private void startUpgradeBuilding(Building building, int upgradeValue)
	{
		building.startUpgrade(upgradeValue);
	}

	/**
	 * Unlike the two-argument overload, this raises the level by one without recomputing rates or
	 * saving.
	 */
	private void finishUpgradeForBuilding(Building building)
	{
		building.customLevelUpWithLevel(1);
		Manager.getSacrificeManager().resetImaginaryAmulets();
	}

	public boolean isPaused()
	{
		return handlerTimer == null;
	}

	/**
	 * Creates a fresh Handler on the main looper, so the new HandlerTick carries a new identity;
	 * the first tick runs after one task interval.
	 */
	public void resumeTimeProcessing()
	{
		if(handlerTimer != null)
		{
			return;
		}

		long taskTime = defaults.getTaskTime();

		handlerTimer = new Handler(Looper.getMainLooper());
		handlerTimer.postDelayed(new HandlerTick(handlerTimer), taskTime);
	}

	/**
	 * Clearing the field stops the loop: the task already posted still runs once, sees a different
	 * Handler and does not repost. State is saved only when the loop was running.
	 */
	public void pause()
	{
		if(handlerTimer == null)
		{
			return;
		}

		handlerTimer = null;

		Manager.saveState();
	}

	/**
	 * Applies a server player record. time_shield is read as seconds, converted to milliseconds
	 * and has the current time subtracted, so a shield ending 60 seconds from now gives 60000 and
	 * one already ended gives a negative value. A bought shield marks the shield as not normal.
	 * The league and, if present, the titan place are passed on, and time alive restarts at zero.
	 */
	public void updatePlayerWithData(JSONObject data, Block<Void> callback)
	{
		JSONObject playerInfo = data.optJSONObject("player-get");

		long shieldTimeLeft = (long)(playerInfo.optDouble("time_shield") * 1000) - Calendar.getInstance().getTimeInMillis();
		state.setTimeToRevokeShield(shieldTimeLeft);
		state.setShieldNormal(!playerInfo.optBoolean("is_buy_shield"));

		int league = playerInfo.optInt("league");
		Manager.getMetaManager().updatePlayerLeague(league);
		Manager.getMetaManager().updatePlayersInLeagueWithData(data.optJSONObject("league"));

		if(data.has("titan_place"))
		{
			Manager.getMetaState().setTitansTopPlace(data.optInt("titan_place"));
		}

		state.setTimeAlive(0);

		if(callback != null)
		{
			callback.onSuccess(null);
		}
	}

	/**
	 * Empties the bank without paying it out; a negative timer is set to 1 so charging resumes.
	 */
	public void robBank()
	{
		state.setBankCurrent(new People());

		if(state.getBankTimeToNextCharge() < 0)
		{
			state.setBankTimeToNextCharge(1);
		}
	}

	public void unheatMountain()
	{
		state.setHeatMultiplier(0.);
		state.setTimeToUnheat(0);
	}

	/**
	 * Returns how many leading buildings are open to the player. Buildings with identifiers up to
	 * getBuildingMaxStartId always count. After them, the loop counts the first unbuilt building
	 * and stops, but leaves it out when the building before it is the last starting one and is
	 * also unbuilt. With a start id of 3 and levels 1, 1, 1, 0, 0, the loop gives 4.
	 */
	public int getNextAvailableBuildingIndex()
	{
		int rv = 0;
		for(int i = 0;i < state.getBuildings().size();i++)
		{
			Building building = state.getBuildings().get(i);
			if(building.getIdentifier() <= defaults.getBuildingMaxStartId())
			{
				rv++;
			}
			else
			{
				rv++;
				if(building.getLevel() == 0)
				{
					if(i > 0)
					{
						Building prevBuilding = state.getBuildings().get(i - 1);
						if(prevBuilding.getIdentifier() == defaults.getBuildingMaxStartId() && prevBuilding.getLevel() == 0)
						{
							rv--;
						}
					}

					break;
				}
			}
		}

		// The result is raised to at least getMaxBuiltIndex, capped at the list size, so a built
		// building further along still opens the slots up to it.
		int availableMax = getMaxBuiltIndex();
		if(rv < availableMax)
		{
			rv = availableMax > state.buildings.size() ? state.buildings.size() : availableMax;
		}

		return rv;
	}

	/**
	 * Returns the index just past the last built building plus one more slot, capped at the list
	 * size. In a list of 10 with index 3 the last built, it returns 5; if the final building is
	 * built it returns 10; with none built, 0.
	 */
	private int getMaxBuiltIndex()
	{
		int size = state.getBuildings().size();

		for(int i = size - 1;i >= 0;i--)
		{
			Building building = state.getBuildings().get(i);
			if(building.getLevel() > 0)
			{
				return i + 1 + (i == state.getBuildings().size() - 1 ? 0 : 1);
			}
		}

		return 0;
	}

	public void setBankNotificationShowed(boolean value)
	{
		state.setBankNotificationShowed(value);
	}

	public void setTutorialShowed()
	{
		state.setTutorialdShowed();
	}

	public boolean isTutorialShowed()
	{
		return state.isTutorialShowed();
	}

	public void bordelloBought()
	{
		state.setBordelloBought(true);
		Manager.saveStateIfNeeded();
	}
}
