/*
 * Callback interface for an object told when a building finishes upgrading.
 */
package com.torromex.rupee.model.game.entities.city;

public interface BuildingDelegate {

    void buildingFinishedUpgrading(Building building);

}
