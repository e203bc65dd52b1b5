package com.torromex.sqba.helpers;

/**
 * Receives the library's log messages.
 */
public interface CallbackLogout {
    void print(String message);
}
