/*
 * Exposes a single boolean query: whether an in-app purchase has been made.
 */
package com.torromex.rupee.model.shop;

public interface IShopState {

    boolean isIapPurchased();

}
