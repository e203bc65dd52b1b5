/*
 * Defines each kind of artifact as a static nested subclass of Artifact. Each applyEffect reads
 * the shared GameState from Manager, scales a value by the inherited power field and writes the
 * result back. Effects stack with whatever other artifacts have already written to that state.
 * getIconId picks a drawable, either a fixed resource or one looked up by the lowercased caption.
 * Some constructors set isMultiusable, and a few classes override isAvailable.
 */
package com.torromex.rupee.model.game.entities.artifacts;

import android.content.Context;

import com.torromex.rupee.R;
import com.torromex.rupee.controller.core.ClickerCoreApplication;
import com.torromex.rupee.model.Manager;
import com.torromex.rupee.model.People;
import com.torromex.rupee.model.game.GameState;
import com.torromex.rupee.model.game.entities.city.Building;

import java.util.Locale;

/**
 * Serves only as a namespace for the artifact subclasses and holds no state of its own.
 */
public class Artifacts {

    /**
     * Artifact that provides simple bonus to PPS
     */
    public static class ArtifactSimplePPS extends Artifact {

        /**
         * Adds power times the next PPS to the additional PPS. With power 0.1 and next PPS 500,
         * additional PPS grows by 50.
         */
        @Override
        public void applyEffect() {
            GameState gameState = Manager.getGameState();

            //Increase additional PPS
            gameState.setAdditionalPPS(gameState.getAdditionalPPS().sum(gameState.getNextPPS().multiply(this.power)));

            //Increase displaying buildings PPS
            for (Building building : gameState.getBuildings()) {
                // Raises each building's displayed PPS by its own share, power times its PPS, so
                // the per-building figures reflect the same bonus as the global total.
                building.setDisplayingPPS(building.getDisplayingPPS().sum(
                        building.getPeoplePerSecond()
                                .multiply(this.power)));
            }
        }

        /**
         * Resolves the drawable whose name is the lowercased caption. Locale.ENGLISH keeps
         * lowercasing stable under locales such as Turkish. getIdentifier returns 0 when nothing
         * matches, so the check falls back to the generic PPS icon.
         */
        @Override
        public int getIconId() {
            Context context = ClickerCoreApplication.getContext();

            int id = context.getResources().getIdentifier(
                    getCaptionInternal().toLowerCase(Locale.ENGLISH),
                    "drawable", context.getPackageName());
            if (id <= 0) {
                return R.drawable.artifact_pps_simple;
            }
            return id;
        }
    }

    /**
     * Artifact that provides simple bonus to PPC
     */
    public static class ArtifactSimplePPC extends Artifact {

        /**
         * Works like the PPS variant but on the PPC pair, and updates no per-building display
         * values.
         */
        @Override
        public void applyEffect() {
            GameState gameState = Manager.getGameState();
            People additionalPPC = gameState.getAdditionalPPC();
            People ppc = gameState.getNextPPC();
            // Reassigns the local because sum returns a value that must be stored back through the
            // setter.
            additionalPPC = additionalPPC.sum(ppc.multiply(this.power));
            gameState.setAdditionalPPC(additionalPPC);
        }

        /**
         * Derives the icon from the caption's numeric suffix minus one, capped at 6. Suffix 1
         * gives "artifact_ppc_simple", 3 gives "artifact_ppc_simple_2" and 10 gives
         * "artifact_ppc_simple_6". A suffix that is not an integer makes parseInt throw
         * NumberFormatException.
         */
        @Override
        public int getIconId() {
            String caption = getCaptionInternal();
            int id = Integer.parseInt(caption.replace("ARTIFACT_PPC_SIMPLE_", "")) - 1;
            if (id > 6) {
                id = 6;
            }

            String drawableName = "ARTIFACT_PPC_SIMPLE".toLowerCase(Locale.ENGLISH) + ((id == 0) ? "" : "_" + id);
            Context context = ClickerCoreApplication.getContext();
            int ident = context.getResources().getIdentifier(
                    drawableName,
                    "drawable", context.getPackageName());
            // Falls back to the base PPC icon when the derived name has no drawable.
            if (ident <= 0) {
                return R.drawable.artifact_ppc_simple;
            }
            return ident;
        }
    }

    /**
     * Artifact that speeds up buildings construction
     */
    public static class ArtifactBuildingConstructionSpeed extends Artifact {

        /**
         * Subtracts power times the next building speed multiplier from the additional multiplier.
         * With power 0.2 and next multiplier 1.0, the additional value drops by 0.2.
         */
        @Override
        public void applyEffect() {
            Manager.getGameState().setAdditionalBuildingSpeedMultiplier(
                    Manager.getGameState().getAdditionalBuildingSpeedMultiplier()
                            - this.power * Manager.getGameState().getNextBuildingSpeedMultiplier());
        }

        @Override
        public int getIconId() {
            return R.drawable.artifact_building_time;
        }
    }

    /**
     * Artifact that raises bank PPS level up to its power
     */
    public static class ArtifactBankPPS extends Artifact {

        /**
         * Exposes power, which is otherwise accessed only as an inherited field.
         */
        public double getPower() {
            return power;
        }

        /**
         * Only ever raises the bank PPS level. With level 3 and power 2 nothing changes, while
         * with power 5 the level becomes 5, so applying it twice has no further effect.
         */
        @Override
        public void applyEffect() {
            if (Manager.getGameState().getBankPPSLevel() < this.power) {
                Manager.getGameState().setBankPPSLevel(this.power);
            }
        }
    }

    /**
     * Artifact without effect
     */
    public static class ArtifactCataclysmSupressor extends Artifact {

        /**
         * Intentionally empty, so applying it changes no game state.
         */
        @Override
        public void applyEffect() {
        }
    }

    /**
     * Artifact that resets permanent PPS decrease
     */
    public static class ArtifactPermanentDecreaseRemover extends Artifact {
        /**
         * Marks this artifact as usable more than once.
         */
        public ArtifactPermanentDecreaseRemover() {
            isMultiusable = true;
        }

        @Override
        public void applyEffect() {
            Manager.getGameManager().resetPermanentPPSDecrease();
        }

        /**
         * Offered only while the permanent PPS decrease multiplier is below 0.99. A value of 0.95
         * qualifies, but 1.0 does not, because the margin below 1 absorbs floating-point drift.
         */
        @Override
        public boolean isAvailable() {
            return Manager.getGameState().getPermanentPPSDecreaseMultiplier() < 0.99;
        }
    }

    /**
     * Artifact that increases maximum heat multiplier
     */
    public static class ArtifactHeatMultiplierMax extends Artifact {

        /**
         * Adds power times the default maximum rather than the current one, so repeated
         * applications grow linearly. With power 0.5 and default 4, each application adds 2.
         */
        @Override
        public void applyEffect() {
            Manager.getGameState().setNextHeatMultiplierMax(Manager.getGameState().getNextHeatMultiplierMax()
                    + this.power * Manager.getGameDefaults().getHeatMultiplierMax());
        }

        @Override
        public int getIconId() {
            return R.drawable.artifact_heat_multiplier_max;
        }
    }

    /**
     * Multi-use shield artifact, always available
     */
    public static class ArtifactShield extends Artifact {
        /**
         * Marks the shield as multi-use. applyEffect is not overridden in this class.
         */
        public ArtifactShield() {
            isMultiusable = true;
        }

        @Override
        public int getIconId() {
            return R.drawable.artifact_shield;
        }

        /**
         * Reports availability unconditionally, unlike the decrease remover, which depends on game
         * state.
         */
        @Override
        public boolean isAvailable() {
            return true;
        }
    }

    /**
     * Artifact that increases all bonus probabilities in equal amount
     */
    public static class ArtifactBonusProbability extends Artifact {

        /**
         * Looks up the drawable by caption without a fallback, so a missing resource yields 0.
         */
        @Override
        public int getIconId() {
            Context context = ClickerCoreApplication.getContext();

            return context.getResources().getIdentifier(
                    getCaptionInternal().toLowerCase(Locale.ENGLISH),
                    "drawable",
                    context.getPackageName());
        }

        /**
         * Multiplies both bonus probabilities by 1 + power, so repeated applications compound.
         * With power 0.1, a probability of 0.05 becomes 0.055.
         */
        @Override
        public void applyEffect() {
            GameState gameState = Manager.getGameState();
            gameState.setBonusX3Probability(gameState.getBonusX3Probability() * (1.0 + this.power));
            gameState.setBonusX7Probability(gameState.getBonusX7Probability() * (1.0 + this.power));
        }
    }

    /**
     * Artifact that multiplies X7 bonus time
     */
    public static class ArtifactX7Multiplier extends Artifact {

        /**
         * Multiplies the X7 duration by power itself rather than by 1 + power, and the long cast
         * truncates. A time of 10000 with power 1.5 gives 15000, and any power below 1 shortens
         * the time.
         */
        @Override
        public void applyEffect() {
            GameState gameState = Manager.getGameState();
            gameState.setBonusX7Time((long)(gameState.getBonusX7Time() * this.power));
        }

        @Override
        public int getIconId() {
            return R.drawable.artifact_bonus_x7;
        }
    }

    /**
     * Artifact that multiplies X3 bonus time
     */
    public static class ArtifactX3Multiplier extends Artifact {

        @Override
        public void applyEffect() {
            GameState gameState = Manager.getGameState();
            // Uses the same direct multiply-and-truncate rule as the X7 variant, applied to the X3
            // duration.
            gameState.setBonusX3Time((long)(gameState.getBonusX3Time() * this.power));
        }

        @Override
        public int getIconId() {
            return R.drawable.artifact_bonus_x3;
        }
    }

    /**
     * Artifact that multiplies X3 and X7 bonus times
     */
    public static class ArtifactBonusMultiplier extends Artifact {
        /**
         * Applies the same factor to both durations in one step, which matches applying the X3 and
         * X7 multipliers with equal power.
         */
        @Override
        public void applyEffect() {
            GameState gameState = Manager.getGameState();
            gameState.setBonusX3Time((long)(gameState.getBonusX3Time() * this.power));
            gameState.setBonusX7Time((long)(gameState.getBonusX7Time() * this.power));
        }

        @Override
        public int getIconId() {
            return R.drawable.artifact_bonus_all;
        }
    }

    /**
     * Artifact that increases PPC by PPS power
     */
    public static class ArtifactPPCByPPS extends Artifact {

        /**
         * Accumulates power additively into the PPC-by-PPS power, so two artifacts of power 0.05
         * give 0.1.
         */
        @Override
        public void applyEffect() {
            GameState gameState = Manager.getGameState();
            gameState.setPowerPPCByPPS(gameState.getPowerPPCByPPS() + this.power);
        }

        @Override
        public int getIconId() {
            return R.drawable.artifact_ppc_by_pps;
        }
    }

    /**
     * Artifact that increases PPS by count of bought artifacts
     */
    public static class ArtifactTotalArtifactCountPPS extends Artifact {

        @Override
        public int getIconId() {
            Context context = ClickerCoreApplication.getContext();

            return context.getResources().getIdentifier(
                    getCaptionInternal().toLowerCase(Locale.ENGLISH),
                    "drawable",
                    context.getPackageName());
        }

        /**
         * Snapshots the number of bought artifacts at the moment of application, so later
         * purchases do not raise the bonus unless the effect is applied again. With 12 artifacts
         * and power 2, additional PPS grows by 24, and no building display values change.
         */
        @Override
        public void applyEffect() {
            GameState gameState = Manager.getGameState();
            double count = gameState.getBoughtArtifacts().size();
            People powerPPS = gameState.getAdditionalPPS();

            gameState.setAdditionalPPS(powerPPS.sum(this.power * count));
        }
    }

    /**
     * Artifact that gives a chest with its power
     */
    public static class ArtifactChest extends Artifact {

        /**
         * Marks the chest as multi-use, so it can be applied repeatedly.
         */
        public ArtifactChest() {
            this.isMultiusable = true;
        }

        @Override
        public int getIconId() {
            Context context = ClickerCoreApplication.getContext();

            return context.getResources().getIdentifier(
                    this.getCaptionInternal().toLowerCase(Locale.ENGLISH),
                    "drawable",
                    context.getPackageName());
        }

        @Override
        public void applyEffect() {
            // Delegates entirely to the game manager, passing power as the chest's power.
            Manager.getGameManager().giveChestWithPower(this.power);
        }
    }

    /**
     * Artifact that increases PPS by total level of buildings
     */
    public static class ArtifactTotalBuildingCountPPS extends Artifact {

        @Override
        public int getIconId() {
            Context context = ClickerCoreApplication.getContext();

            return context.getResources().getIdentifier(
                    getCaptionInternal().toLowerCase(Locale.ENGLISH),
                    "drawable",
                    context.getPackageName());
        }

        /**
         * Sums all building levels, then adds power times that sum to the additional PPS.
         */
        @Override
        public void applyEffect() {
            GameState gameState = Manager.getGameState();
            double totalCount = 0.0;

            //Count all buildings level
            for (Building building : gameState.getBuildings()) {
                totalCount += building.getLevel();
            }

            gameState.setAdditionalPPS(gameState.getAdditionalPPS().
                    sum(totalCount * this.power));

            // Splits the same bonus across buildings by level. With levels 3, 5 and 2 and power 4,
            // the global bonus is 40 and the displayed increments are 12, 20 and 8, which also
            // total 40.
            for (Building building : gameState.getBuildings()) {
                building.setDisplayingPPS(building.getDisplayingPPS()
                        .sum(this.power * building.getLevel()));
            }
        }
    }

    /**
     * Artifact that increases background PPS
     */
    public static class ArtifactBackgroundPPS extends Artifact {

        @Override
        public int getIconId() {
            Context context = ClickerCoreApplication.getContext();

            return context.getResources().getIdentifier(
                    getCaptionInternal().toLowerCase(Locale.ENGLISH),
                    "drawable",
                    context.getPackageName());
        }

        @Override
        public void applyEffect() {
            GameState gameState = Manager.getGameState();
            // Compounds the background multiplier by 1 + power. A multiplier of 1.0 with power
            // 0.25 becomes 1.25.
            gameState.setBackgroundPeopleMultiplier(gameState.getBackgroundPeopleMultiplier() * (1.0 + this.power));
        }
    }

    /**
     * Artifact that increases PPS of the building given by its caption
     */
    public static class ArtifactBuildingPPS extends Artifact {

        /**
         * Strips the prefix and splits the remainder on underscores. Fewer than three parts means
         * a name lookup with a generic fallback when getIdentifier returns 0. Otherwise the second
         * part chooses the background, so "ARTIFACT_PPS_BY_BUILDING_7_2_1" gives bg_2 and any
         * other value gives bg_4.
         */
        @Override
        public int getIconId() {
            String[] parts = getCaptionInternal().replace("ARTIFACT_PPS_BY_BUILDING_", "").split("_");
            if (parts.length < 3) {
                Context context = ClickerCoreApplication.getContext();

                int id = context.getResources().getIdentifier(
                        getCaptionInternal().toLowerCase(Locale.ENGLISH),
                        "drawable",
                        context.getPackageName());
                if (id == 0) {
                    return R.drawable.artifact_pps_by_building;
                }
                return id;
            }
            if (parts[1].equals("2")) {
                return R.drawable.artifact_pps_by_building_bg_2;
            }
            return R.drawable.artifact_pps_by_building_bg_4;
        }

        @Override
        public void applyEffect() {
            // Removes the prefix and every underscore, then parses the remaining digits as the
            // building identifier. "ARTIFACT_PPS_BY_BUILDING_12" yields 12.
            int buildingId = Integer.parseInt(captionInternal.replace("ARTIFACT_PPS_BY_BUILDING_", "").replace("_", ""));

            for (Building building : Manager.getGameState().getBuildings()) {
                // Boosts only the first building with a matching identifier, and leaves all state
                // unchanged when none matches.
                if (building.getIdentifier() == buildingId) {
                    Manager.getGameState().setAdditionalPPS(Manager.getGameState().getAdditionalPPS()
                            .sum(building.getPeoplePerSecond().multiply(this.power)));
                    building.setDisplayingPPS(building.getDisplayingPPS()
                            .sum(building.getPeoplePerSecond().multiply(this.power)));
                    break;
                }
            }
        }
    }

    /**
     * Artifact that increases bank capacity
     */
    public static class ArtifactBankCapacity extends Artifact {

        /**
         * Adds power times the next bank capacity to the additional capacity. With capacity 1000
         * and power 0.3, it grows by 300.
         */
        @Override
        public void applyEffect() {
            Manager.getGameState().setAdditionalBankCapacity(
                    Manager.getGameState().getAdditionalBankCapacity()
                            .sum(Manager.getGameState()
                            .getNextBankCapacity()
                        .multiply(this.power))
            );
        }

        public double getPower() {
            return this.power;
        }
    }

}
