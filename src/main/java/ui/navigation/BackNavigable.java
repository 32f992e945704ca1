package ui.navigation;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

/**
 * Allow a fragment to define the fragment to return to
 * on navigateUp
 */
public interface BackNavigable {
    /**
     * Null makes navigateUp fall back to the activity's own up or back handling.
     */
    @Nullable Fragment getBackTarget();
}
