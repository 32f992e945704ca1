/*
 * Room type converters that store a Map<String, String> column as a JSON object string through
 * Gson and parse it back on read.
 */
package org.eu.thedoc.basemodule.utils.converters;

import androidx.room.TypeConverter;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.Map;

public class StringMapConverter {

    @TypeConverter
    public static String mapToJson(Map<String, String> map) {
        // Null passes through unchanged both ways, so a missing column stays null instead of
        // becoming an empty map.
        if (map == null) return null;
        return new Gson().toJson(map, new TypeToken<Map<String, String>>() {
        }.getType());
    }

    @TypeConverter
    public static Map<String, String> jsonToMap(String json) {
        if (json == null) return null;
        return new Gson().fromJson(json, new TypeToken<Map<String, String>>() {
        }.getType());
    }

}
