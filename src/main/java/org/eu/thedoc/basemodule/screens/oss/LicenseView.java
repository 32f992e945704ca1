/*
 * RecyclerView that reads a JSON array of licence entries from the app's assets and shows them as
 * a vertical list.
 */
package org.eu.thedoc.basemodule.screens.oss;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import app.files.FileUtils;
import logging.Log2;

class LicenseView extends RecyclerView {
    public LicenseView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadLicenses(String fileName) {
        Context context = this.getContext();
        try {
            String jsonString = FileUtils.readString(context.getAssets().open(fileName));

            // The anonymous TypeToken subclass keeps the element type, so Gson builds Entry
            // objects rather than generic maps.
            ArrayList<Entry> entries = new Gson().fromJson(jsonString,
                    new TypeToken<ArrayList<Entry>>() {
                    }.getType());

            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
            this.setLayoutManager(linearLayoutManager);

            LicenseAdapter adapter = new LicenseAdapter(entries);
            this.setAdapter(adapter);
        } catch (Exception e) {
            Log2.logException(e);
        }
    }
}
