/*
 * Static helper that reads a whole UTF-8 file into memory and parses it as one org.json object.
 */
package com.torromex.rupee.helpers;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;

public final class StringHelper {

    private StringHelper() {
    }

    /**
     * Reads the whole file as UTF-8 text and parses it as one JSON object.
     */
    public static JSONObject toJsonObject(File file) throws IOException, JSONException {
        StringBuilder text = new StringBuilder();
        Reader reader = new InputStreamReader(new FileInputStream(file), "UTF-8");
        try {
            char[] buffer = new char[4096];
            int read;
            while ((read = reader.read(buffer)) != -1) {
                // Only the chars actually read are appended. An empty file gives an empty string,
                // which JSONObject rejects with a JSONException.
                text.append(buffer, 0, read);
            }
        } finally {
            reader.close();
        }
        return new JSONObject(text.toString());
    }
}
