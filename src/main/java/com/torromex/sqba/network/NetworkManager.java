/*
 * Builds and caches the two Retrofit clients the app uses, and downloads files on background
 * threads. Each getter builds its client on the first call, from the URL set beforehand or from a
 * built-in default when none was set, and then keeps returning that same instance, so the setters
 * must run before the first get. The main client reads replies with a Jackson mapper that parses
 * two response bodies by hand, while the referral client keeps the adapter's default converter.
 * HttpDownloadUtility saves one URL's body into a folder and reports the path or the failure
 * through a callback.
 */
package com.torromex.sqba.network;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.MapperFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.databind.module.SimpleModule;
import com.torromex.sqba.SqbaManager;
import com.torromex.sqba.entities.BannersInfo;
import com.torromex.sqba.entities.FilesInfo;
import com.torromex.sqba.helpers.Callback;
import com.torromex.sqba.network.api.CheckVersionResponse;
import com.torromex.sqba.network.api.SqbaApi;
import com.torromex.sqba.network.api.UseGeneratedCodeResponse;
import com.torromex.sqba.network.referral_api.ReferralsApi;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import retrofit.RestAdapter;
import retrofit.converter.Converter;
import retrofit.converter.JacksonConverter;

public class NetworkManager {

	private static final String LOG_TAG = NetworkManager.class.getSimpleName();

	private static final String TEST_REFERRAL_SERVER_URL = "http://invite-server.example";

	private static final String TEST_SERVER_URL = "http://main-server.example";

	/**
	 * Read only when a client is first built, so a later change does not reach a client already
	 * cached below.
	 */
	private static String serverUrl;
	private static String serverUrlReferral;

	/**
	 * Built lazily and stay null until the matching getter is first called.
	 */
	private static SqbaApi sqbaApi;
	private static ReferralsApi referralsApi;

	public static void setServerUrl(String serverUrl) {
		NetworkManager.serverUrl = serverUrl;
	}

	public static void setReferralServerUrl(String serverUrlReferral) {
		NetworkManager.serverUrlReferral = serverUrlReferral;
	}

	public static SqbaApi getSqbaApi() {
		if (sqbaApi == null) {
			String baseUrl = serverUrl == null ? TEST_SERVER_URL : serverUrl;
			sqbaApi = new RestAdapter.Builder()
					.setEndpoint(baseUrl)
					.setConverter(getSqbaConverter())
					.build()
					.create(SqbaApi.class);
		}
		return sqbaApi;
	}

	public static ReferralsApi getReferralsApi() {
		if (referralsApi == null) {
			String baseUrl = serverUrlReferral == null ? TEST_REFERRAL_SERVER_URL : serverUrlReferral;
			// No converter is set here, so referral replies use the adapter's default converter
			// rather than the custom Jackson mapping.
			referralsApi = new RestAdapter.Builder()
					.setEndpoint(baseUrl)
					.build()
					.create(ReferralsApi.class);
		}
		return referralsApi;
	}

	private static Converter getSqbaConverter() {
		ObjectMapper objectMapper = new ObjectMapper();
		// When writing, null map entries are left out. Setters and isX() methods are not taken as
		// properties, so fields and annotations drive the mapping. An empty string where an object
		// is expected reads as null.
		objectMapper.disable(SerializationFeature.WRITE_NULL_MAP_VALUES);
		objectMapper.disable(MapperFeature.AUTO_DETECT_SETTERS);
		objectMapper.disable(MapperFeature.AUTO_DETECT_IS_GETTERS);
		objectMapper.enable(DeserializationFeature.ACCEPT_EMPTY_STRING_AS_NULL_OBJECT);

		SimpleModule module = new SimpleModule();
		// Keeps action_data as raw JSON text instead of binding it. For {"action_data":{"x":1}}
		// the field becomes {"x":1}, and when the key is absent actionDataObject stays unset.
		module.addDeserializer(UseGeneratedCodeResponse.Response.class, new JsonDeserializer<UseGeneratedCodeResponse.Response>() {
			@Override
			public UseGeneratedCodeResponse.Response deserialize(JsonParser jp, DeserializationContext ctxt) throws IOException, JsonProcessingException {
				UseGeneratedCodeResponse.Response response = new UseGeneratedCodeResponse.Response();

				JsonNode root = jp.getCodec().readTree(jp);
				if (root.get("action_data") != null) {
					response.actionDataObject = root.get("action_data").toString();
				}
				return response;
			}
		});
		// Reads only the keys that are present, so missing ones leave the fields at Java defaults:
		// false, null and 0.
		module.addDeserializer(CheckVersionResponse.Response.class, new JsonDeserializer<CheckVersionResponse.Response>() {
			@Override
			public CheckVersionResponse.Response deserialize(JsonParser jp, DeserializationContext ctxt) throws IOException, JsonProcessingException {
				CheckVersionResponse.Response response = new CheckVersionResponse.Response();

				JsonNode root = jp.getCodec().readTree(jp);

				if (root.get("need_appinfo") != null) {
					response.needAppInfo = root.get("need_appinfo").asBoolean();
				}

				// The files block comes from key q, or from key f only when q is missing.
				JsonNode qNode = root.get("q");
				if (qNode == null) {
					qNode = root.get("f");
				}

				if (qNode != null) {
					JsonNode filesNode = qNode.get("files");
					if (filesNode != null) {
						// Nested values are bound with the mapper from SqbaManager, not the one
						// set up in this method, so that mapper's settings govern FilesInfo and
						// BannersInfo.
						response.filesInfo = SqbaManager.getObjectMapper().treeToValue(filesNode, FilesInfo.class);
					}
				}

				JsonNode bNode = root.get("b");
				if (bNode != null) {
					JsonNode bannersNode = bNode.get("banners");
					if (bannersNode != null) {
						TypeReference<List<BannersInfo>> infoListRef = new TypeReference<List<BannersInfo>>() {};
						response.bannersInfoList = SqbaManager.getObjectMapper().readValue(bannersNode.traverse(), infoListRef);
					}
				}

				JsonNode timeNode = root.get("unixtime");
				if (timeNode != null) {
					// For example, unixtime 1500 becomes 1500000.
					response.unixtime = timeNode.asLong() * 1000; // seconds -> ms
				}

				return response;
			}
		});
		// Once registered, both custom deserializers are used by this mapper, and the converter
		// built from it reads every SqbaApi reply.
		objectMapper.registerModule(module);
		return new JacksonConverter(objectMapper);
	}


	/**
	 * A utility that downloads a file from a URL.
	 */
	public static class HttpDownloadUtility {

		private static final int BUFFER_SIZE = 4096;

		/**
		 * Canonical paths resolve .. and symbolic links, so a name like ../x lands outside the
		 * folder and fails. The added separator stops a sibling folder from passing: with dir
		 * /d/dl, the file /d/dl2/a does not start with /d/dl/.
		 */
		private static boolean isInsideDir(File dir, File file) throws IOException {
			String dirPath = dir.getCanonicalPath();
			if (!dirPath.endsWith(File.separator)) {
				dirPath += File.separator;
			}
			return file.getCanonicalPath().startsWith(dirPath);
		}

		/**
		 * Returns at once and the callback runs on the new thread, one download's callback at a time,
		 * so callers may count finished downloads without a lock. onSuccess gets the saved path.
		 * onFail gets a non-200 reply or any IOException, including a malformed URL.
		 */
		public static void downloadFile(final String fileURL, final String saveDir, final Callback<String> callbackPathFile) {
			// Each call starts its own thread, so several downloads can run at once.
			new Thread(new Runnable() {
				@Override
				public void run() {
					HttpURLConnection httpConn = null;
					try {
						URL url = new URL(fileURL);
						httpConn = (HttpURLConnection)url.openConnection();
						// Sends the request. Any status other than 200, including other 2xx codes,
						// goes to onFail below.
						int responseCode = httpConn.getResponseCode();

						// Always check HTTP response code first
						if (responseCode == HttpURLConnection.HTTP_OK) {
							String fileName = "";
							String disposition = httpConn.getHeaderField("Content-Disposition");
							String contentType = httpConn.getContentType();
							int contentLength = httpConn.getContentLength();

							// Get filename from content disposition
							if (disposition != null) {
								int index = disposition.indexOf("filename=");
								if (index > 0) {
									// Skips the 9 characters of filename= and drops surrounding
									// quotes when present. So this reads a quoted or unquoted name
									// at the end of the header: attachment; filename="a.zip" gives
									// a.zip.
									fileName = disposition.substring(index + 9);
									if (fileName.length() >= 2 && fileName.startsWith("\"") && fileName.endsWith("\"")) {
										fileName = fileName.substring(1, fileName.length() - 1);
									}
								}
							} else {
								// Extract filename from URL
								fileName = fileURL.substring(fileURL.lastIndexOf("/") + 1, fileURL.length());
							}

							System.out.println("Content-Type = " + contentType);
							System.out.println("Content-Disposition = " + disposition);
							System.out.println("Content-Length = " + contentLength);
							System.out.println("fileName = " + fileName);

							// Open input stream from the HTTP connection
							InputStream inputStream = httpConn.getInputStream();
							String saveFilePath = saveDir + File.separator + fileName;
							// The check runs before any file is opened, so a rejected name writes
							// nothing. The stream is closed here because the throw skips the try
							// below, and the catch then reports the error through onFail.
							if (!isInsideDir(new File(saveDir + File.separator), new File(saveFilePath))) {
								inputStream.close();
								throw new IOException("File name points outside the download folder: " + fileName);
							}

							// The nested finally blocks close the file first and then the network
							// stream, even when a read or write throws, and the exception still
							// reaches the catch.
							try {
								// Open output stream to the file
								FileOutputStream outputStream = new FileOutputStream(saveFilePath);
								try {
									int bytesRead;
									byte[] buffer = new byte[BUFFER_SIZE];
									while ((bytesRead = inputStream.read(buffer)) != -1) {
										outputStream.write(buffer, 0, bytesRead);
									}
								} finally {
									outputStream.close();
								}
							} finally {
								inputStream.close();
							}

							System.out.println("File downloaded");
							// Called only after both streams are closed, so the file is complete
							// when the callback sees it.
							synchronized (HttpDownloadUtility.class) { callbackPathFile.onSuccess(saveFilePath); }
						} else {
							System.out.println("No file to download. Server replied HTTP code: " + responseCode);
							synchronized (HttpDownloadUtility.class) { callbackPathFile.onFail(new Exception("Server replied HTTP code: " + responseCode)); }
						}
					} catch (IOException e) {
						e.printStackTrace();
						synchronized (HttpDownloadUtility.class) { callbackPathFile.onFail(e); }
					} finally {
						// Runs on every path (success, HTTP error or exception), so the connection
						// is always released.
						if (httpConn != null) {
							httpConn.disconnect();
						}
					}
				}
			}).start();
		}
	}

}
