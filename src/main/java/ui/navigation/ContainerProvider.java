/*
 * Supplies the FrameLayout whose id FragmentNavigator uses as its fragment container.
 */
package ui.navigation;

import android.widget.FrameLayout;

public interface ContainerProvider {
    public FrameLayout getContainer();
}
