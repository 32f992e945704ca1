/*
 * Loads the bundled font-codes.json asset into a static map of icon names to codes, keeping the
 * file's key order, and returns that same shared map on every call, so changes made by any caller
 * are seen by all.
 */
package org.eu.thedoc.icons.utils;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.util.LinkedHashMap;

import logging.Log2;
import app.files.FileUtils;

public class IconUtils {

    private static final LinkedHashMap<String, String> codeMap = new LinkedHashMap<>();

    public static LinkedHashMap<String, String> loadIconCodes(Context context) {
        // A read is tried only while the map is empty, so a failed or empty read is tried again on
        // the next call.
        if (codeMap.isEmpty()) {
            try {
                Log2.info("populating icon tree map");
                codeMap.putAll(readCodesFile(context, "font-codes.json"));
            } catch (Exception exception) {
                Log2.error(exception);
            }
        }

        return codeMap;
    }

    private static LinkedHashMap<String, String> readCodesFile(Context context, String fileName) throws IOException {
        String codeJson = FileUtils.readString(context.getAssets().open(fileName));
        return new Gson().fromJson(codeJson, new TypeToken<LinkedHashMap<String, String>>() {
        }.getType());
    }
}
