// Stand-in for the sqba config/banner server (sqba/network/api/SqbaApi): app check, version check
// with the banner list, banner zips, bonus codes and the Android billing check, kept in memory.
// The client must be pointed at start() (sqba NetworkManager.setServerUrl).
package com.torromex.stubs;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;

public class SqbaServer extends StandInServer {
    public static final String SQBA_KEY = "SQBA_KEY_PLACEHOLDER";
    public static final String SECRET_KEY = "SECRET_KEY_PLACEHOLDER";
    public static final int ERROR_WRONG_KEY = 1;
    public static final int ERROR_BAD_CODE = 2;

    private static final String BANNER_IMAGE = "banner.png";

    private String baseUrl;
    // code -> action_data; a used code is removed
    private final Map<String, JSONObject> codes = new HashMap<>();
    // banner id -> BannersInfo entry of the version check
    private final Map<String, JSONObject> banners = new LinkedHashMap<>();
    // zip file name -> zip
    private final Map<String, byte[]> zips = new HashMap<>();

    @Override
    public String start() throws java.io.IOException {
        baseUrl = super.start();
        return baseUrl;
    }

    /** A bonus code the client may use once; actionData is returned to it, e.g. {"stars":10}. */
    public synchronized void addCode(String code, JSONObject actionData) {
        codes.put(code, actionData);
    }

    /** A full-screen banner listed by later version checks; adding the same id again makes a new version. */
    public synchronized void addBanner(String bannerId, String link, byte[] png) throws Exception {
        int version = banners.containsKey(bannerId) ? banners.get(bannerId).getInt("version") + 1 : 1;
        String zipName = bannerId + "_" + version + ".zip";
        zips.put(zipName, bannerZip(png));
        banners.put(bannerId, new JSONObject().put("banner_id", bannerId).put("version", Integer.toString(version))
                .put("zip", "/banners/" + zipName).put("banner_url", link).put("link", link)
                .put("banner_type", "FULL"));
    }

    @Override
    void handle(HttpExchange exchange, String path, byte[] body) throws Exception {
        if (path.startsWith("/banners/") && zips.containsKey(path.substring("/banners/".length()))) {
            send(exchange, 200, "application/zip", zips.get(path.substring("/banners/".length())));
            return;
        }
        Map<String, String> p = decodeForm(exchange.getRequestURI().getRawQuery());
        if (!path.equals("/api/appcheck")) {
            p.putAll(decodeForm(new String(body, StandardCharsets.UTF_8)));
        }
        if (!SQBA_KEY.equals(p.get("sqba_key"))) {
            error(exchange, ERROR_WRONG_KEY, "wrong sqba_key");
            return;
        }
        switch (path) {
            case "/api/appcheck":
                reply(exchange, new JSONObject().put("active", 1));
                return;
            case "/api/version/check":
                JSONObject response = new JSONObject().put("need_appinfo", false).put("unixtime", now());
                if (!banners.isEmpty()) {
                    JSONArray list = new JSONArray();
                    for (JSONObject banner : banners.values()) {
                        list.put(new JSONObject(banner.toString()).put("zip", baseUrl + banner.getString("zip")));
                    }
                    response.put("b", new JSONObject().put("banners", list));
                }
                reply(exchange, response);
                return;
            case "/api/code/use":
                JSONObject actionData = codes.remove(p.get("code"));
                if (actionData == null) {
                    error(exchange, ERROR_BAD_CODE, "unknown or used code");
                } else {
                    reply(exchange, new JSONObject().put("action_data", actionData));
                }
                return;
            case "/api/billing/android":
                String udid = p.containsKey("udid") ? p.get("udid") : "null";
                if (!md5(udid + p.get("rand_key") + SECRET_KEY).equals(p.get("key"))) {
                    error(exchange, ERROR_WRONG_KEY, "wrong key");
                    return;
                }
                // a Google Play purchase can't be verified here: it stays unpaid
                reply(exchange, new JSONObject().put("verify", false));
                return;
            default:
                send(exchange, 404, "text/plain", new byte[0]);
        }
    }

    /** json.json (as LocalBanner reads it) plus the image; the close box sits in the top right corner. */
    private static byte[] bannerZip(byte[] png) throws Exception {
        JSONObject portrait = new JSONObject().put("img", BANNER_IMAGE);
        if (png.length >= 24) {
            // PNG IHDR: width and height, big-endian, at bytes 16 and 20
            int width = ((png[16] & 0xFF) << 24) | ((png[17] & 0xFF) << 16) | ((png[18] & 0xFF) << 8) | (png[19] & 0xFF);
            int height = ((png[20] & 0xFF) << 24) | ((png[21] & 0xFF) << 16) | ((png[22] & 0xFF) << 8) | (png[23] & 0xFF);
            int side = Math.max(1, Math.min(width, height) / 6);
            portrait.put("close", new JSONArray().put(width - side).put(0).put(side).put(side));
        }
        JSONObject json = new JSONObject().put("portrait", portrait)
                .put("landscape", new JSONObject().put("img", BANNER_IMAGE));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("json.json"));
            zip.write(json.toString().getBytes(StandardCharsets.UTF_8));
            zip.putNextEntry(new ZipEntry(BANNER_IMAGE));
            zip.write(png);
        }
        return bytes.toByteArray();
    }
}
