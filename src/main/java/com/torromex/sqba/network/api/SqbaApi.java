/*
 * Declares the main server's endpoints as Retrofit methods, which the client built by
 * NetworkManager.getSqbaApi turns into HTTP calls. Each method returns void and passes its parsed
 * reply to the final Callback argument asynchronously. Most calls send app_id, sqba_key and
 * action. The app-check and version-check calls come in Android and iOS variants that share a path
 * and differ only in sending an and or an ios value.
 */
package com.torromex.sqba.network.api;

import com.torromex.sqba.entities.BannerType;
import com.torromex.sqba.entities.UseTypeBonus;

import retrofit.Callback;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.Multipart;
import retrofit.http.POST;
import retrofit.http.Part;
import retrofit.http.Query;
import retrofit.mime.TypedFile;

public interface SqbaApi {

	@Multipart
	@POST ("/api/appcheck")
	void saveInfoAboutNewGameAndroid(
			@Query ( "app_id" ) String app_id,
			@Query ( "sqba_key" ) String sqba_key,
			@Query ( "qba_version" ) Float qba_version,
			@Query ( "app_name" ) String app_name,
			@Part ( "icon" ) TypedFile icon,
			@Query ( "and" ) String and,
			@Query ( "action" ) String action,
			@Query ( "app_url" ) String app_url,
			Callback<SavingResponse> callback
	);

	/**
	 * Same request as the Android variant, with ios in place of and. The icon is still sent as a
	 * file part, even though the parameter is named icon_url.
	 */
	@Multipart
	@POST ("/api/appcheck")
	void saveInfoAboutNewGameIos(
			@Query ( "app_id" ) String app_id,
			@Query ( "sqba_key" ) String sqba_key,
			@Query ( "qba_version" ) Float qba_version,
			@Query ( "app_name" ) String app_name,
			@Part ( "icon" ) TypedFile icon_url,
			@Query ( "ios" ) String ios,
			@Query ( "action" ) String action,
			@Query ( "app_url" ) String app_url,
			Callback<SavingResponse> callback
	);

	/**
	 * Non-String values such as ver, first and banner_type are sent as text from their toString().
	 * The reply's body goes through the custom CheckVersionResponse.Response deserializer.
	 */
	@FormUrlEncoded
	@POST ( "/api/version/check" )
	void checkVersionAndroid(
			@Field ( "app_id" ) String appId,
			@Field ( "udid" ) String udid,
			@Field ( "sqba_key" ) String sqbaKey,
			@Field ( "qba_version" ) Float qbaVersion,
			@Field ( "ver" ) Integer appVersion,
			@Field ( "rev" ) String appRev,
			@Field ( "res" ) String appRes,
			@Field ( "and" ) String and,
			@Field ( "mods" ) String mods,
			@Field ( "action" ) String action,
			@Field ( "banner_type" ) BannerType bannerType,
			@Field ( "first" ) Boolean first,
			Callback<CheckVersionResponse> cb
	);

	@FormUrlEncoded
	@POST ( "/api/version/check" )
	void checkVersionIos(
			@Field ( "app_id" ) String appId,
			@Field ( "udid" ) String udid,
			@Field ( "sqba_key" ) String sqbaKey,
			@Field ( "qba_version" ) Float qbaVersion,
			@Field ( "ver" ) Integer appVersion,
			@Field ( "rev" ) String appRev,
			@Field ( "res" ) String appRes,
			@Field ( "ios" ) String ios,
			@Field ( "mods" ) String mods,
			@Field ( "action" ) String action,
			@Field ( "banner_type" ) BannerType bannerType,
			@Field ( "first" ) Boolean first,
			Callback<CheckVersionResponse> cb
	);

	/**
	 * The converter in NetworkManager keeps the reply's action_data as raw JSON text.
	 */
	@FormUrlEncoded
	@POST ("/api/code/use")
	void useGeneratedCode(
			@Field ( "app_id" ) String app_id,
			@Field ( "udid" ) String udid,
			@Field ( "sqba_key" ) String sqbaKey,
			@Field ( "qba_version" ) Float qba_version,
			@Field ( "code" ) String code,
			@Field ( "action" ) String action,
			Callback<UseGeneratedCodeResponse> callback
	);

	/**
	 * use_type is sent as the text of its UseTypeBonus value, and the new code is read back with
	 * GenerateCodeResponse.getCode.
	 */
	@FormUrlEncoded
	@POST( "/api/code/create" )
	void generateCodeWithBonus(
			@Field ( "app_id" ) String appId,
			@Field ( "udid" ) String udid,
			@Field ( "sqba_key" ) String sqbaKey,
			@Field ( "qba_version" ) Float sqbaVersion,
			@Field ( "use_type" ) UseTypeBonus useType,
			@Field ( "action_data" ) String actionData,
			@Field ( "action" ) String action,
			Callback<GenerateCodeResponse> cb
	);

	@FormUrlEncoded
	@POST( "/api/billing/ios" )
	void checkBillingIos(
			@Field ( "rand_key" ) String randKey,
			@Field ( "key" ) String apiKey,
			@Field ( "app_id" ) String appId,
			@Field ( "udid" ) String udid,
			@Field ( "sqba_key" ) String sqbaKey,
			@Field ( "qba_version" ) Float qbaVersion,
			@Field ( "trans_receipt" ) String transReceipt,
			@Field ( "product_id" ) String productId,
			@Field ( "amount" ) Float amount,
			@Field ( "currency" ) String currency,
			Callback<CheckBillingResponse> cb
	);

	/**
	 * Unlike the other paired calls, billing checks use a separate path for each platform. The
	 * Android request sends signature, response_data and action but no qba_version. The iOS
	 * request instead sends a receipt, product, amount and currency.
	 */
	@FormUrlEncoded
	@POST( "/api/billing/android" )
	void checkBillingAndroid(
			@Field ( "rand_key" ) String randKey,
			@Field ( "key" ) String apiKey,
			@Field ( "sqba_key" ) String sqbaKey,
			@Field ( "app_id" ) String appId,
			@Field ( "udid" ) String udid,
			@Field ( "amount" ) Float amount,
			@Field ( "signature" ) String signature,
			@Field ( "response_data" ) String responseData,
			@Field ( "action" ) String action,
			Callback<CheckBillingResponse> cb
	);
}
