/*
 * Wraps the SqbaManager service in a lazily created singleton that uses the application context.
 * On construction it reads a first-run flag from private preferences and initialises the manager
 * with the package, app name, device id, files directory and OS release. While that flag is still
 * true, it uploads the launcher icon and URL scheme, and only a successful upload writes the flag
 * false. The other methods turn manager calls for version updates, config upload, billing checks,
 * banners and bonus codes into the app's own callbacks. A redeemed bonus code is parsed as JSON
 * for a star count, the stars are credited to the game manager, and the result is shown as a
 * notification.
 */
package com.torromex.rupee.helpers;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.MapperFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.torromex.rupee.R;
import com.torromex.rupee.controller.NotificatorViewController;
import com.torromex.rupee.controller.core.ClickerCoreApplication;
import com.torromex.rupee.model.Manager;
import com.torromex.rupee.model.People;
import com.torromex.rupee.model.socialCore.ObjectCallback;
import com.torromex.sqba.SqbaManager;
import com.torromex.sqba.entities.BannerType;
import com.torromex.sqba.entities.LocalBanner;
import com.torromex.sqba.entities.Modules;
import com.torromex.sqba.entities.UseTypeBonus;
import com.torromex.sqba.helpers.Callback;
import com.torromex.sqba.helpers.CallbackLogout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

//TODO провести рефакторинг всей Sqba

public class SqbaHelper {

    /**
     * Also part of the preferences file name, which is the package name followed by this class
     * name.
     */
    private static final String LOG_TAG = SqbaHelper.class.getSimpleName();

    /**
     * Ключ для сохранения в preference
     */

    public static final String KEY_CURRENT_BONUS_CODE = "sqba_current_bonus_code";
    private static final String FIRST_RUN_SAVE_KEY = "first_run_app";
    private static SqbaHelper instanse;


    /**
     * Held in memory only. It is filled by successful redemptions and read by isUsedCode, so it
     * starts empty in each new instance.
     */
    private List<String> usedCodes = new ArrayList<>();

    private Context context;

    private SharedPreferences sharedPref;

    /**
     * Read once in the constructor and not changed when the first-run upload succeeds, so
     * updateVersions in the same instance still passes true.
     */
    boolean isFirstRunApp = true;


    /**
     * sharedPref and isFirstRunApp are set before initSqba because initSqba goes on to
     * saveInfoAboutNewApp, which reads both.
     */
    private SqbaHelper() {
        context = ClickerCoreApplication.getContext();

        sharedPref = context.getSharedPreferences(context.getPackageName() + LOG_TAG,
                Context.MODE_PRIVATE);

        isFirstRunApp = sharedPref.getBoolean(FIRST_RUN_SAVE_KEY, true);

        initSqba();

    }

    /**
     * Данный метод возвращает экземпляр класса SqbaHelper. Если метод
     * вызывается первый раз, происходит создание обекта.
     *
     * @return экземпляр класса SqbaHelper
     */


    public static SqbaHelper getInstanse() {
        if (instanse == null) {
            instanse = new SqbaHelper();
        }
        return instanse;
    }


    /**
     * Данный метод производит инициализацию менеджера sqba метод Ininit
     */

    public void initSqba() {
        // The last argument is passed as null. The device id comes from the ANDROID_ID setting.
        SqbaManager.init(context.getPackageName(), context.getString(R.string.app_name),
                Settings.System.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID),
                context.getFilesDir().getAbsolutePath(), Build.VERSION.RELEASE, null);

        // Routes the manager's log messages to Logcat under the tag "Sqba Helper".
        SqbaManager.getInstance().setCallbackLogout(new CallbackLogout() {
            @Override
            public void print(String message) {
                Log.d("Sqba Helper", message);
            }
        });

        // Because init runs in the constructor, the upload is tried on every construction until
        // one succeeds.
        saveInfoAboutNewApp();


    }

    /**
     * Данный метод произведет сохранение информации о новом приложении
     */

    public void saveInfoAboutNewApp() {
        if (!isFirstRunApp) {
            return;
        }

        // Looks up the launcher icon among the mipmap resources by name, at run time.
        InputStream stream = context.
                getResources().
                openRawResource(context.getResources().
                        getIdentifier("ic_launcher", "mipmap", context.getPackageName()));

        File file;
        // Try-with-resources closes both streams. Any I/O failure is rethrown unchecked, so it
        // escapes the constructor and getInstanse.
        try (InputStream in = stream) {
            // The suffix has no dot, so the name is "app_icon", a generated part, then "tmp", in
            // the default temp directory.
            file = File.createTempFile("app_icon", "tmp");
            try (OutputStream outStream = new FileOutputStream(file)) {
                copyFile(in, outStream);
            }
        } catch (IOException e) {
            throw new RuntimeException("Can't create temp file with app icon", e);
        }

        // Both callbacks delete the temp file, but only onSuccess clears the first-run flag, so a
        // failure leaves the upload pending for the next construction.
        SqbaManager.getInstance().saveInfoAboutNewAppAndroid(file, context
                        .getString(R.string.url_scheme),
                new Callback<Void>() {
                    @Override
                    public void onSuccess(Void value) {
                        Log.d(LOG_TAG, "save info about new game is success");
                        file.delete();

                        SharedPreferences.Editor ed = sharedPref.edit();
                        ed.putBoolean(FIRST_RUN_SAVE_KEY, false);
                        // commit writes the flag synchronously before returning.
                        ed.commit();


                    }

                    @Override
                    public void onFail(Exception e) {
                        Log.e(LOG_TAG, "save info about new game for sqba is fail", e);
                        file.delete();
                    }
                });

    }

    /**
     * Данный метод производит обновление версии приложения
     *
     * @param versionCode - код версии приложения
     * @param callback    - необходим для обработки вызовов. Анлоги
     *                    Calback из Sqba
     */

    public void updateVersions(int versionCode, final com.torromex.rupee.model.socialCore.Callback callback) {
        // Stays empty if the package lookup fails, and the update is still sent.
        String versionName = "";
        try {
            versionName = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }


        Modules module = new Modules();
        module.setAll(true);

        // Only the five exact density buckets are mapped. Any other value falls back to hdpi, so
        // 480 gives "xxhdpi" but 420 gives "hdpi".
        String densityDir = "hdpi";
        int densityDpi = context.getResources().getDisplayMetrics().densityDpi;
        if (densityDpi == DisplayMetrics.DENSITY_MEDIUM) {
            densityDir = "mdpi";
        } else if (densityDpi == DisplayMetrics.DENSITY_HIGH) {
            densityDir = "hdpi";
        } else if (densityDpi == DisplayMetrics.DENSITY_XHIGH) {
            densityDir = "xhdpi";
        } else if (densityDpi == DisplayMetrics.DENSITY_XXHIGH) {
            densityDir = "xxhdpi";
        } else if (densityDpi == DisplayMetrics.DENSITY_XXXHIGH) {
            densityDir = "xxxhdpi";
        }

        // Requests all modules and no banner type, and forwards the stored first-run flag.
        SqbaManager.getInstance().updateVersionsAndroid(versionCode, versionName, densityDir,
                module, BannerType.NONE, isFirstRunApp, new Callback<Void>() {
                    @Override
                    public void onSuccess(Void value) {
                        Log.d(LOG_TAG, "update version is success");

                        callback.onSuccess();

                    }

                    @Override
                    public void onFail(Exception e) {
                        Log.e(LOG_TAG, "update version is fail");
                        callback.onFail(e);

                    }
                });

    }


    public boolean isUpdatedVersion() {
        return SqbaManager.getInstance().isUpdatedVersion();
    }

    /**
     * The manager takes a list, so the single config file is wrapped in one.
     */
    public void updateConfig(File configFile, final com.torromex.rupee.model.socialCore.Callback callback) {
        List<File> listFile = new ArrayList<>();
        listFile.add(configFile);
        SqbaManager.getInstance().updateAllFiles(listFile, new Callback<Void>() {
            @Override
            public void onSuccess(Void value) {
                Log.d(LOG_TAG, "update config is success");
                callback.onSuccess();
            }

            @Override
            public void onFail(Exception e) {
                callback.onFail(e);
                Log.e(LOG_TAG, "update config is fail");
            }
        });
    }


    /**
     * Данный мето используется для передачи потока иконки в файл
     *
     * @param in  - поток иконки приложения
     * @param out - файл с иконкой приложения
     * @throws IOException
     */

    private static void copyFile(InputStream in, OutputStream out) throws IOException {
        // Copies in 1024-byte chunks and writes only the bytes actually read. The streams are not
        // closed here, so the caller owns them.
        byte[] buffer = new byte[1024];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }

    /**
     * The Boolean verdict from the manager is passed to the caller's callback unchanged.
     */
    public void checkBilling(Float purchasePriceAmount, String purchaseCurrency, String receipt, final ObjectCallback<Boolean> callback) {
        SqbaManager.getInstance().checkBillingAndroid(purchasePriceAmount, purchaseCurrency, receipt, new Callback<Boolean>() {
            @Override
            public void onSuccess(Boolean value) {
                callback.onSuccess(value);
            }

            @Override
            public void onFail(Exception e) {
                callback.onFail(e);
            }
        });
    }

    public void updateBanners(final com.torromex.rupee.model.socialCore.Callback callback) {
        SqbaManager.getInstance().updateBanners(new Callback<List<LocalBanner>>() {
            @Override
            public void onSuccess(List<LocalBanner> value) {
                Log.d(LOG_TAG, "banners received");
                // downloads answer on their own thread; the caller's work belongs on the main one
                new Handler(Looper.getMainLooper()).post(() -> callback.onSuccess());
            }

            @Override
            public void onFail(Exception e) {
                Log.d(LOG_TAG, "banners not received");
                new Handler(Looper.getMainLooper()).post(() -> callback.onFail(e));
            }
        });
    }

    /**
     * Returns the first banner the manager has not marked used, or null when the list is null or
     * empty.
     */
    public LocalBanner getNextBanner() {
        List<LocalBanner> banners = SqbaManager.getInstance().getNotUsedBanners();
        if (banners == null || banners.size() == 0) {
            return null;
        } else {
            return banners.get(0);
        }
    }

    /**
     * Marks the same banner that getNextBanner currently returns as used. getNextBanner is called
     * twice, once to check and once to take its id.
     */
    public void useBanner() {
        if (getNextBanner() != null) {
            SqbaManager.getInstance().useBanner(getNextBanner().getId());
        }
    }

    /**
     * Null or empty codes are ignored. On success, the code as the caller passed it is recorded,
     * then the returned JSON is credited.
     */
    public void useCurrentCode(final String code) {
        if (code == null || code.length() == 0) {
            return;
        }
        SqbaManager.getInstance().useGeneratedCode(code, new Callback<String>() {
            @Override
            public void onSuccess(String value) {
                usedCodes.add(code);
                addStarsFromBonusCode(value);

            }

            @Override
            public void onFail(Exception e) {
                // retry with the dashes removed, or inserted after every two characters
                String substring = "";
                // A dash only at index 0 does not count, so "AB-CD" becomes "ABCD", while "ABCDE"
                // becomes "AB-CD-E" and "-ABC" becomes "-A-BC".
                if (code.indexOf('-') > 0) {
                    substring = code.replace("-", "");
                } else {
                    for (int i = 0; i < code.length(); i++) {
                        if (i > 0 && i % 2 == 0) {
                            substring += "-";
                        }
                        substring += code.charAt(i);
                    }

                }


                SqbaManager.getInstance().useGeneratedCode(substring, new Callback<String>() {
                    @Override
                    public void onSuccess(String value) {
                        // Records the caller's original text, not the variant that worked, so
                        // isUsedCode matches what was entered.
                        usedCodes.add(code);
                        addStarsFromBonusCode(value);
                    }

                    @Override
                    public void onFail(Exception e) {
                        // The failure notice appears only after both the original code and the
                        // variant are rejected.
                        NotificatorViewController.getInstance().showNotification(context.getResources().getString(R.string.microalert_bonus_code_failed));
                    }
                });
            }

        });
    }

    /**
     * Reads the "stars" field as a double and truncates it, so 2.9 gives 2. A missing field or
     * malformed JSON throws, and the catch below shows the failure notice instead.
     */
    private void addStarsFromBonusCode(String bonusDict) {
        try {
            ObjectMapper mapper = createMapper();

            JsonNode root = mapper.readTree(bonusDict);
            int stars = (int) root.get("stars").asDouble();

            // Zero or negative counts are turned into an exception so they reach the same failure
            // notice.
            if (stars <= 0) {
                throw new Exception("count input stars <= 0 or error parsing");
            }

            Manager.getGameManager().addStars(stars);

            // The count is inserted as text, and the plural form of the word is chosen from
            // counted_stars by the same number.
            String text = context.getResources().getString(R.string.microalert_bonus_code_success, Integer.toString(stars), context.getResources().getQuantityString(R.plurals.counted_stars, stars));
            NotificatorViewController.getInstance().showNotification(text);

        } catch (Exception e) {
            Log.d(LOG_TAG, e.getMessage(), e);
            NotificatorViewController.getInstance().showNotification(context.getResources().getString(R.string.microalert_bonus_code_failed));
        }
    }

    /**
     * Serialises a People built with 99.0 and asks the manager for a MASS-type bonus code. The
     * result is only logged, and a serialisation error stops the request before it is sent.
     */
    public void generateCode() {
        People people = new People(99.0);

        String paramsJson;
        try {
            paramsJson = createMapper().writeValueAsString(people);
        } catch (JsonProcessingException e) {
            e.printStackTrace();
            return;
        }

        SqbaManager.getInstance().generateCodeWithBonus(UseTypeBonus.MASS, paramsJson, new Callback<String>() {
            @Override
            public void onSuccess(String value) {
                Log.d(LOG_TAG, "GENERATE CODE SUCCESS" + value);
            }

            @Override
            public void onFail(Exception e) {
                Log.d(LOG_TAG, "GENERATE CODE FAIL");
            }
        });
    }

    /**
     * Linear scan with exact, case-sensitive equality. A null code returns false, because equals
     * is called on the stored entries.
     */
    public boolean isUsedCode(String code) {
        for (String codeFromList : usedCodes) {
            if (codeFromList.equals(code)) {
                return true;
            }
        }
        return false;
    }

    /**
     * A fresh mapper is made per call. Unknown JSON properties are ignored when reading, setters
     * and is-getters are not auto-detected, null map values are not written, and written JSON is
     * indented.
     */
    private static ObjectMapper createMapper() {
        ObjectMapper om = new ObjectMapper();
        om.disable(SerializationFeature.WRITE_NULL_MAP_VALUES);
        om.disable(MapperFeature.AUTO_DETECT_SETTERS);
        om.disable(MapperFeature.AUTO_DETECT_IS_GETTERS);
        om.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);

        //todo remove in production
        om.enable(SerializationFeature.INDENT_OUTPUT);
        return om;
    }
}
