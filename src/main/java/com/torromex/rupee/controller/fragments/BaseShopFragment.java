/*
 * Abstract fragment that makes each shop screen report which kind of shop it is, as one of the
 * integer constants declared here.
 */
package com.torromex.rupee.controller.fragments;

public abstract class BaseShopFragment extends BaseFragment {

    /**
     * Zero is reserved for "no shop". The real kinds run from 1 to 5.
     */
    public static final int ENUM_SHOP_KIND_NONE = 0;
    public static final int ENUM_SHOP_KIND_BUILDINGS_SHOP = 1;
    public static final int ENUM_SHOP_KIND_POWERUPS_SHOP = 2;
    public static final int ENUM_SHOP_KIND_BANK_SHOP = 3;
    public static final int ENUM_SHOP_KIND_MARKET_SHOP = 4;
    public static final int ENUM_SHOP_KIND_ROULETTE_SHOP = 5;

    public abstract int getShopKind();
}
