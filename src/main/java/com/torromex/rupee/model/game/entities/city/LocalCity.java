/*
 * Gives the city view of the player's own city. Each override reads from the current game state on
 * every call instead of keeping its own fields, so the values follow the latest state.
 */
package com.torromex.rupee.model.game.entities.city;

import com.torromex.rupee.model.Manager;
import com.torromex.rupee.model.People;

import java.util.List;

public class LocalCity extends City {

    @Override
    public People getPeopleTotal() {
        return Manager.getGameState().getPeopleTotal();
    }

    @Override
    public People getPeoplePerSecond() {
        return Manager.getGameState().getPeoplePerSecond();
    }

    @Override
    public List<Building> getBuildings() {
        return Manager.getGameState().getBuildings();
    }

    @Override
    public int getStars() {
        return Manager.getGameState().getStars();
    }

    /**
     * The three bank getters map to the state's current bank amount, bank rate and bank capacity.
     */
    @Override
    public People getBankPeopleCollected() {
        return Manager.getGameState().getBankCurrent();
    }

    @Override
    public People getBankPPS() {
        return Manager.getGameState().getBankPPS();
    }

    @Override
    public People getBankPeopleMax() {
        return Manager.getGameState().getBankCapacity();
    }
}
