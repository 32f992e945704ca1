/*
 * Room type converters that store a List<String> column as a JSON array string through Gson and
 * rebuild the list on read.
 */
package org.eu.thedoc.basemodule.utils.converters;

import androidx.room.TypeConverter;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

public class StringConverter {

    @TypeConverter
    public static String listToJson(List<String> value) {
        // A null list is stored as a null column, and a null column reads back as null rather than
        // as an empty list.
        if (value == null) return null;
        return new Gson().toJson(value, new TypeToken<List<String>>() {
        }.getType());
    }

    @TypeConverter
    public static List<String> jsonToList(String value) {
        if (value == null) return null;
        return new Gson().fromJson(value, new TypeToken<List<String>>() {
        }.getType());
    }

}
