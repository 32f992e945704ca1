/*
 * Checks how ThemeManager clamps its indexes and when it recreates the activity. Out-of-range
 * accent, surface and toolbar indexes become 0, while the font index becomes 2. update() recreates
 * the activity only when the values it resolves to differ from the current ones, so the test
 * compares activity instances by identity after each call.
 */
package app.theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import androidx.appcompat.app.AppCompatActivity;

import org.eu.thedoc.shelper.zenleren.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ThemeManagerRulesTest {

    @Test
    public void outOfRangeIndexesFallBackAndOnlyARealChangeRecreates() {
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        // The theme is set before setup() so that it applies when the activity creates its window
        // and views.
        controller.get().setTheme(R.style.AppTheme);
        controller.setup();
        AppCompatActivity activity = controller.get();
        ThemeManager theme = new ThemeManager(activity);
        theme.setThemeColor(0);
        theme.setAccentColor(42);
        theme.setSurfaceColor(-1);
        theme.setToolbarColor(13);
        theme.setFontFamily(7);
        assertEquals(0, theme.accentIndex);
        assertEquals(0, theme.surfaceIndex);
        assertEquals(0, theme.toolbarIndex);
        assertEquals("the font falls back to the last one", 2, theme.fontIndex);

        theme.update(0, 10, 0, 99);
        // Idling the main looper runs any recreate the update posted, before the instance is
        // compared.
        ShadowLooper.idleMainLooper();
        assertSame("out-of-range values equal to the fallbacks change nothing", activity, controller.get());
        // These values resolve to something other than the current state, so this is a real change
        // and controller.get() returns a new activity.
        theme.update(0, 9, 0, 0);
        ShadowLooper.idleMainLooper();
        assertNotSame(activity, controller.get());
    }
}
