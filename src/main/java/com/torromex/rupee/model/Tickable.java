/*
 * Lets an object advance its own state by the time elapsed since the last tick.
 */
package com.torromex.rupee.model;

public interface Tickable {

    void tick(float deltaTime);
}
