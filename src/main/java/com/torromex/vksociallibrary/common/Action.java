package com.torromex.vksociallibrary.common;

/**
 * Callback given by the host game, e.g. to open a player's profile.
 */
public interface Action<T> {
    void invoke(T value);
}
