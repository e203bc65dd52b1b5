package com.torromex.sqba.entities;

/**
 * Sent and read by constant name. FULL banners fill the screen with a positioned close button;
 * other banners go to the smaller container.
 */
public enum BannerType {
    NONE,
    FULL
}
