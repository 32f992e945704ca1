/*
 * Opens a screen that shows the licence file named in its intent. The file name travels as a
 * string extra set by newIntent and read back in onCreate. A non-blank name is loaded into the
 * layout's LicenseView, and a blank one closes the screen at once.
 */
package org.eu.thedoc.basemodule.screens.oss;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import resources.Ids;
import resources.Layouts;
import logging.AppLogger;

public class LicenseActivity extends AppCompatActivity {

    public static Intent newIntent(Context context, String file) {
        return new Intent(context, LicenseActivity.class).putExtra("args-file-name", file);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(Layouts.activityLicense);
        setTitle("Licenses");

        String fileName = getIntent().getStringExtra("args-file-name");

        if (!fileName.isBlank()) {
            ((LicenseView) findViewById(Ids.licenseView)).loadFile(fileName);
        } else {
            AppLogger.w("license file doesn't exist");
            finish();
        }
    }
}
