/*
 * Reports game events to Yandex Metrica. Each public method builds a fresh parameter map keyed by
 * AnalyticsConstants, often adding the player id from the general state and the device locale's
 * country. It then passes the map with an event name to YandexMetrica.reportEvent. savePlayerId
 * instead tags the Metrica user profile with the player id. The class keeps no state of its own.
 */
package com.torromex.rupee.model.analytics;

import com.torromex.rupee.model.Manager;
import com.yandex.metrica.YandexMetrica;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class AnalyticsManager {
    public void savePlayerId() {
        // The id gets a leading minus sign, so a player id of 42 becomes the profile id "-42".
        YandexMetrica.setUserProfileID(String.format("-%s", Manager.getGeneralState().getPlayerId()));
    }

    /**
     * The five ads-view wrappers differ only in the source string they pass to sendAdsViewRequest.
     */
    public void sendAdsViewFromRoulette() {
        sendAdsViewRequest(AnalyticsConstants.ROULETTE_SOURCE_PARAM);
    }

    public void sendAdsViewFromX2() {
        sendAdsViewRequest(AnalyticsConstants.X2_SOURCE_PARAM);
    }

    public void sendAdsViewFromBribe() {
        sendAdsViewRequest(AnalyticsConstants.BRIBE_SOURCE_PARAM);
    }

    public void sendAdsViewFromNewBuilding() {
        sendAdsViewRequest(AnalyticsConstants.NEW_BUILDING_SOURCE_PARAM);
    }

    public void sendAdsViewFromOldBuilding() {
        sendAdsViewRequest(AnalyticsConstants.OLD_BUILDING_SOURCE_PARAM);
    }

    /**
     * Unlike the other ads events, this one carries no player id, only country and source.
     * Locale.getCountry() returns an empty string when the default locale has no region.
     */
    private void sendAdsViewRequest(String source) {
        Map<String, Object> parameters = new HashMap<String, Object>();
        parameters.put(AnalyticsConstants.COUNTRY_PARAM, Locale.getDefault().getCountry());
        parameters.put(AnalyticsConstants.SOURCE_PARAM, source);
        YandexMetrica.reportEvent(AnalyticsConstants.ADS_VIEW_REQUEST_EVENT, parameters);
    }

    public void sendAdsViewInterstitialEvent() {
        Map<String, Object> parameters = new HashMap<String, Object>();
        // Player id and country are looked up on each call, so a change to either between events
        // shows up in the next report.
        parameters.put(AnalyticsConstants.PLAYER_ID_PARAM, Manager.getGeneralManager().getState().getPlayerId());
        parameters.put(AnalyticsConstants.COUNTRY_PARAM, Locale.getDefault().getCountry());
        YandexMetrica.reportEvent(AnalyticsConstants.ADS_INTERSTITIAL_VIEW_EVENT, parameters);
    }

    public void sendAdsViewRewardedEvent() {
        Map<String, Object> parameters = new HashMap<String, Object>();
        parameters.put(AnalyticsConstants.PLAYER_ID_PARAM, Manager.getGeneralManager().getState().getPlayerId());
        parameters.put(AnalyticsConstants.COUNTRY_PARAM, Locale.getDefault().getCountry());
        YandexMetrica.reportEvent(AnalyticsConstants.ADS_REWARDED_VIEW_EVENT, parameters);
    }

    public void sendAdsViewEvent() {
        Map<String, Object> parameters = new HashMap<String, Object>();
        parameters.put(AnalyticsConstants.PLAYER_ID_PARAM, Manager.getGeneralManager().getState().getPlayerId());
        parameters.put(AnalyticsConstants.COUNTRY_PARAM, Locale.getDefault().getCountry());
        YandexMetrica.reportEvent(AnalyticsConstants.ADS_VIEW_EVENT, parameters);
    }

    public void sendNoInterstitialAds() {
        Map<String, Object> parameters = new HashMap<String, Object>();
        parameters.put(AnalyticsConstants.PLAYER_ID_PARAM, Manager.getGeneralManager().getState().getPlayerId());
        parameters.put(AnalyticsConstants.COUNTRY_PARAM, Locale.getDefault().getCountry());
        YandexMetrica.reportEvent(AnalyticsConstants.ADS_INT_NO_EVENT, parameters);
    }

    public void sendNoRewardedAds() {
        Map<String, Object> parameters = new HashMap<String, Object>();
        parameters.put(AnalyticsConstants.PLAYER_ID_PARAM, Manager.getGeneralManager().getState().getPlayerId());
        parameters.put(AnalyticsConstants.COUNTRY_PARAM, Locale.getDefault().getCountry());
        YandexMetrica.reportEvent(AnalyticsConstants.ADS_REW_NO_EVENT, parameters);
    }

    /**
     * Only the building id is reported, boxed as an Integer, with no player or country.
     */
    public void sendBuyNewBuilding(int buildingId) {
        Map<String, Object> parameters = new HashMap<String, Object>();
        parameters.put(AnalyticsConstants.ID_BUILDING_PARAM, buildingId);
        YandexMetrica.reportEvent(AnalyticsConstants.BUY_NEW_BUILDING_EVENT, parameters);
    }

    /**
     * Exactly one flag is sent, always set to true: for_ads when forAds is true, otherwise
     * for_crystals. A false value is never reported.
     */
    public void spinRoulette(boolean forAds) {
        Map<String, Object> parameters = new HashMap<String, Object>();

        if (forAds) {
            parameters.put(AnalyticsConstants.FOR_ADS_PARAM, true);
        } else {
            parameters.put(AnalyticsConstants.FOR_CRYSTAL_PARAM, true);
        }

        YandexMetrica.reportEvent(AnalyticsConstants.SPIN_ROULETTE_EVENT, parameters);
    }

    /**
     * Sends the raw purchase response, its signature and the amount as three event parameters. The
     * float amount is boxed into the map as given.
     */
    public void sendPurchaseInYaMetric(String jsonResponse, String signature, float amount) {
        Map<String, Object> parameters = new HashMap<String, Object>();
        parameters.put(AnalyticsConstants.RESPONSE_DATA_PARAM, jsonResponse);
        parameters.put(AnalyticsConstants.SIGNATURE_PARAM, signature);
        parameters.put(AnalyticsConstants.AMOUNT_PARAM, amount);
        YandexMetrica.reportEvent(AnalyticsConstants.PURCHASE_EVENT, parameters);
    }
}
