/*
 * Starts MainActivity fresh under Robolectric and checks what the first start and the back key do.
 * A fresh start must restore the sample database into DB/MyDB, create the Media directory, show
 * the databases title and set the fresh-start flag in the "_settings" preferences. The back key
 * counts launches in the same preferences. On the sixth count it shows a rating dialog instead of
 * finishing. Its neutral button records the rating and then finishes.
 */
package org.eu.thedoc.shelper.zenleren.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import androidx.appcompat.app.AlertDialog;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import org.eu.thedoc.shelper.zenleren.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import testing.AppTestSupport;

@RunWith(RobolectricTestRunner.class)
public class MainActivityStartTest extends AppTestSupport {

    @Test
    public void freshStartRestoresTheSampleDatabaseAndListsIt() {
        Context context = RuntimeEnvironment.getApplication();
        MainActivity activity = start();

        assertTrue(new File(context.getFilesDir(), "DB/MyDB").exists());
        assertTrue(new File(context.getFilesDir(), "Media").isDirectory());
        assertEquals(activity.getString(R.string.databases), activity.getSupportActionBar().getTitle());
        assertTrue(context.getSharedPreferences("_settings", Context.MODE_PRIVATE)
                .getBoolean(activity.getString(R.string.keyFreshStart), false));
    }

    @Test
    public void backOnTheFirstScreenCountsTheLaunchAndAsksForARatingEverySixthTime() {
        Application context = RuntimeEnvironment.getApplication();
        // The launch count is seeded at 4 and written with commit(), so it is stored before
        // launch() reads it. The first back press then makes the fifth count and the next one the
        // sixth.
        context.getSharedPreferences("_settings", Context.MODE_PRIVATE).edit()
                .putInt(context.getString(R.string.keyLaunchCount), 4).commit();

        ActivityController<MainActivity> first = launch();
        first.get().onBackPressed();
        assertTrue(first.get().isFinishing());
        // The fifth count finishes at once and shows no dialog.
        assertFalse(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());

        ActivityController<MainActivity> sixth = launch();
        sixth.get().onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        // While the rating dialog is showing, the activity stays open.
        assertFalse(sixth.get().isFinishing());
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        // The click's follow-up work runs only once the main looper is idled.
        ShadowLooper.idleMainLooper();
        assertTrue(sixth.get().isFinishing());
        assertTrue(context.getSharedPreferences("_settings", Context.MODE_PRIVATE)
                .getBoolean(context.getString(R.string.keyRated), false));
    }
}
