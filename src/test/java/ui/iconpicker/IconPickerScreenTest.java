/*
 * Checks under Robolectric that picking an icon in the grid dialog, opened through the "Change
 * icon" item of the MyDB card's menu, stores that icon code in the database's metadata and draws
 * it on the card's title. The first entry of IconUtils.loadIconCodes is expected at grid position
 * 0, so the test relies on the grid listing icons in that map's iteration order.
 */
package ui.iconpicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.Drawable;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.eu.thedoc.icons.utils.IconUtils;
import org.eu.thedoc.icons.widgets.FontButton;
import org.eu.thedoc.shelper.zenleren.R;
import org.eu.thedoc.shelper.zenleren.screens.MainActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.icons.IconTextDrawable;
import testing.AppTestSupport;

@RunWith(RobolectricTestRunner.class)
public class IconPickerScreenTest extends AppTestSupport {

    @Test
    public void theIconPickedInTheGridBecomesTheDatabasesIcon() {
        MainActivity activity = start();
        chooseFromCardMenu(activity, "MyDB", "Change icon");

        RecyclerView grid = find(dialog().getWindow().getDecorView(), RecyclerView.class);
        waitFor(() -> grid.getChildCount() > 0);
        // The map key is what gets stored as the icon, while the button's text is the key's mapped
        // value.
        String code = IconUtils.loadIconCodes(activity).keySet().iterator().next();
        FontButton first = find(grid.getChildAt(0), FontButton.class);
        assertEquals(IconUtils.loadIconCodes(activity).get(code), first.getText().toString());
        first.performClick();

        waitForToast(activity.getString(R.string.success_message));
        assertEquals(code, meta(activity, "MyDB").getIcon());
        waitFor(() -> {
            // The card is redrawn after the save, so the test waits until the title's start
            // drawable is an IconTextDrawable that has a width.
            Drawable icon = ((TextView) card(activity, "MyDB").findViewById(R.id.database_title)).getCompoundDrawablesRelative()[0];
            return icon instanceof IconTextDrawable && icon.getIntrinsicWidth() > 0;
        });
        assertTrue(grid.getAdapter().getItemCount() > 20);
    }
}
