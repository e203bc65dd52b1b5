/*
 * Gathers the event names and parameter keys that AnalyticsManager passes to Yandex Metrica, so
 * each report uses the same strings throughout.
 */
package com.torromex.rupee.model.analytics;

public class AnalyticsConstants {
  /**
   * These are package-private, so only classes in this package can reach them. The *_SOURCE_PARAM
   * strings are sent as values of the "source" key, not as keys themselves, and "new building" and
   * "old building" contain a space.
   */
  static final String ROULETTE_SOURCE_PARAM = "roulette";
  static final String X2_SOURCE_PARAM = "X2";
  static final String BRIBE_SOURCE_PARAM = "bribe";
  static final String SOURCE_PARAM = "source";
  static final String PLAYER_ID_PARAM = "player_id";
  static final String COUNTRY_PARAM = "country";
  static final String ADS_VIEW_REQUEST_EVENT = "ads_rew_request";
  static final String ADS_INTERSTITIAL_VIEW_EVENT = "ads_int_view";
  static final String ADS_REWARDED_VIEW_EVENT = "ads_rew_view";
  static final String ADS_INT_NO_EVENT = "ads_int_no";
  static final String ADS_REW_NO_EVENT = "ads_rew_no";
  static final String BUY_NEW_BUILDING_EVENT = "buy_new_building";
  static final String ID_BUILDING_PARAM = "id_building";
  static final String NEW_BUILDING_SOURCE_PARAM = "new building";
  static final String OLD_BUILDING_SOURCE_PARAM = "old building";
  static final String SPIN_ROULETTE_EVENT = "spin_roulette";
  static final String FOR_ADS_PARAM = "for_ads";
  static final String FOR_CRYSTAL_PARAM = "for_crystals";
  static final String PURCHASE_EVENT = "purchase";
  static final String RESPONSE_DATA_PARAM = "response_data";
  static final String SIGNATURE_PARAM = "signature";
  static final String AMOUNT_PARAM = "amount";
  static final String ADS_VIEW_EVENT = "ads_view";
}
