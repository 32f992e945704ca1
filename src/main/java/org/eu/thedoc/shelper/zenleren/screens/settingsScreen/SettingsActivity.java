/*
 * Hosts the settings screens in one activity. It picks the fragment to show from the "fragment"
 * intent extra, defaulting to the settings fragment, and asks the composition root's fragment
 * navigator to show it. Activity results go to the result handler taken from the composition root,
 * and both the back key and the toolbar back click finish the activity.
 */
package org.eu.thedoc.shelper.zenleren.screens.settingsScreen;

import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.appcompat.widget.Toolbar;

import org.eu.thedoc.shelper.zenleren.R;

import base.BaseActivity;
import controllers.ActivityResultHandler;
import logging.Logger;

public class SettingsActivity extends BaseActivity {

    private String fragmentName;
    private ActivityResultHandler resultHandler;
    private FrameLayout contentFrame;


    @Override
    public FrameLayout getContentFrame() {
        return contentFrame;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The handler is assigned in onCreate, which runs before any result is delivered to this
        // activity.
        resultHandler.handleActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        Logger.d("onBackPressed");
        // Does not call super, so back finishes the whole activity instead of popping any fragment
        // back stack.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.d("onCreate");
        Bundle extras = getIntent().getExtras();
        // A missing or empty bundle, or an absent extra, falls back to the settings fragment.
        if (extras != null && !extras.isEmpty() && extras.getString("fragment") != null) {
            fragmentName = extras.getString("fragment");
        } else {
            fragmentName = "SETTINGS_FRAGMENT";
        }

        setContentView(R.layout.activity_settings);
        contentFrame = findViewById(R.id.frame);
        getCompositionRoot().getInitializer().initialize();
        resultHandler = getCompositionRoot().getActivityResultHandler();


        Toolbar toolbar = findViewById(R.id.toolbar);
        setupToolbar(toolbar, "Settings", true);

        // On recreation the framework restores the existing fragment, so it is only shown on first
        // creation.
        if (savedInstanceState == null) {
            switch (fragmentName) {
                case "ABOUT_FRAGMENT":
                    setupToolbar(toolbar, "About", true);
                    getCompositionRoot().getFragmentNavigator().showAboutFragment();
                    break;
                // An empty-string extra passes the check above and lands here, showing settings;
                // any unrecognised name shows no fragment.
                case "":
                case "SETTINGS_FRAGMENT":
                    getCompositionRoot().getFragmentNavigator().showSettingsFragment();
                    break;
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onBackClicked() {
        onBackPressed();
    }
}
