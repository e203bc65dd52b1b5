/*
 * Prepares a named config file in the app's files directory and refreshes it. If the file is
 * missing it is copied from assets. The version number is then read from it, and SqbaHelper first
 * updates versions with that number and then updates the file itself. The file's absolute path
 * goes to the callback, and every failure is passed to callback.onFail. A file that already
 * existed but cannot be read is deleted and the process starts over, so it is copied from assets
 * again.
 */
package com.torromex.rupee.controller.core;

import android.content.Context;

import com.torromex.rupee.helpers.FileHelper;
import com.torromex.rupee.helpers.SqbaHelper;
import com.torromex.rupee.helpers.StringHelper;
import com.torromex.rupee.model.Block;
import com.torromex.rupee.model.socialCore.Callback;

import java.io.File;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public final class ConfigLoader {
    final static String TAG = "ConfigLoader";

    void getPathByFileName(final String fileName, final Block<String> callback) {
        Context context = ClickerCoreApplication.getContext();
        final File fileConfig = new File(context.getFilesDir(), fileName);
        // True only when the file was copied during this call; it decides whether a broken file is
        // deleted and retried.
        boolean fileCreated = false;
        try {
            fileCreated = CreateFileIfNotExist(fileName, fileConfig, context);
        } catch (IOException e) {
            callback.onFail(e);
            return;
        }

        // Stays 0 when a freshly copied file cannot be parsed.
        int version = 0;

        try {
            JSONObject jsonObject = CreateJSONObjectFromFile(fileConfig);
            String vs = jsonObject.getString("version");
            // version text looks like "...(N)"; take the number inside the parentheses
            String substring = vs.substring(vs.indexOf('(') + 1, vs.length() - 1);
            // Example: "1.0(37)" gives the text between '(' and the last character, "37", and so
            // version 37. Text without '(' starts the substring at 0 and the parse fails into the
            // catch below.
            version = Integer.parseInt(substring);

        } catch (Exception e) {
            e.printStackTrace();
            // The retry recurses at most once: after the delete, the next call copies from assets
            // and fileCreated is true, so a second parse failure proceeds with version 0.
            if(!fileCreated) {
                fileConfig.delete();
                getPathByFileName(fileName, callback);
                return;
            }
        }

        // Versions must be updated before the config itself, which runs only after that step
        // succeeds.
        SqbaHelper.getInstanse().updateVersions(version, new Callback() {
            @Override
            public void onSuccess() {
                SqbaHelper.getInstanse().updateConfig(fileConfig, new Callback() {
                    @Override
                    public void onSuccess() {
                        if(callback != null) {
                            callback.onSuccess(fileConfig.getAbsolutePath());
                        }
                    }

                    @Override
                    public void onFail(Exception e) {
                        callback.onFail(e);
                    }
                });
            }

            @Override
            public void onFail(Exception e) {
                callback.onFail(e);
            }
        });
    }

    public void removeFileConfig(String fileName){
        File fileConfig = new File(ClickerCoreApplication.getContext().getFilesDir(), fileName);
        fileConfig.delete();
    }

    /**
     * Returns whether a copy was made; an existing file is left as it is.
     */
    private boolean CreateFileIfNotExist(String fileName, File file, Context context) throws IOException {
        if(!file.exists()) {
            FileHelper.CopyFileFromAssets(fileName, file, context);
            return true;
        }
        return false;
    }

    /**
     * Both exceptions are rethrown unchanged to getPathByFileName's catch.
     */
    private static JSONObject CreateJSONObjectFromFile(File file) throws IOException, JSONException {
        try {
            return StringHelper.toJsonObject(file);
        } catch (IOException | JSONException e) {
            throw e;
        }
    }

}
