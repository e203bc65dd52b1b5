package com.torromex.sqba.entities;

/**
 * Sent by constant name as use_type when a bonus code is generated.
 */
public enum UseTypeBonus {
    MASS
}
