/*
 * Wraps one FragmentManager and the container view supplied by ContainerProvider, to switch
 * fragments and to walk back. navigateTo, showOrRestore and popToAndReplace all go through
 * performTransaction. That method optionally pops the back stack first, then replaces the fragment
 * in the container using custom animations. navigateUp tries the back stack first, then a
 * BackNavigable's target, then the activity.
 */
package ui.navigation;

import android.app.Activity;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import app.resources3.AnimIds;
import app.resources3.ViewIds;
import logging.Log2;

// Handles fragment transactions and back navigation in the activity's container
public class FragmentNavigator {
    private final Activity activity;
    private final ContainerProvider containerProvider;
    private final FragmentManager fragmentManager;

    public FragmentNavigator(Activity activity,
                             ContainerProvider containerProvider,
                             FragmentManager fragmentManager) {
        this.activity = activity;
        this.containerProvider = containerProvider;
        this.fragmentManager = fragmentManager;
    }

    private Fragment getCurrentFragment() {
        return fragmentManager.findFragmentById(getContainerId());
    }

    /**
     * The id is read from the provider each time, so the container view must exist whenever a
     * transaction or lookup runs.
     */
    private int getContainerId() {
        return containerProvider.getContainer().getId();
    }

    private void removeCurrentFragment() {
        var transaction = fragmentManager.beginTransaction();
        transaction.remove(getCurrentFragment());
        transaction.commit();
    }

    /**
     * popTop clears every back stack entry at once, while popToTag queues a pop down to and
     * including the entry named tag. When state is already saved, either pop flag makes the whole
     * call return without a transaction. A plain replace in that state still commits, allowing
     * state loss.
     */
    private void performTransaction(Fragment fragment, boolean add,
                                    boolean popTop, String tag, boolean popToTag) {
        if (popTop) {
            if (fragmentManager.isStateSaved()) return;
            fragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }

        if (popToTag) {
            if (fragmentManager.isStateSaved()) return;
            Log2.debug("PopBackStack till %s", tag);
            fragmentManager.popBackStack(tag, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }

        var transaction = fragmentManager.beginTransaction();
        //Animations
        transaction.setCustomAnimations(
                AnimIds.enterAnim,
                AnimIds.exitAnim,
                AnimIds.popEnterAnim,
                AnimIds.popExitAnim
        );

        // The back stack entry and the fragment both carry the name tag, so showOrRestore can find
        // the fragment again and later pops can target the entry.
        if (add) transaction.addToBackStack(tag);
        transaction.replace(getContainerId(), fragment, tag);
        transaction.setReorderingAllowed(true);
        if (fragmentManager.isStateSaved())
            transaction.commitAllowingStateLoss();
        else transaction.commit();
    }

    /**
     * Static helper that bypasses the navigator's container provider and animations. It uses the
     * fixed container id and names only the back stack entry, not the fragment.
     */
    public static void addFragment(FragmentActivity activity, Fragment fragment, String tag) {
        var transaction = activity.getSupportFragmentManager().beginTransaction();
        transaction.replace(ViewIds.fragmentContainer, fragment);
        transaction.setReorderingAllowed(true);
        transaction.addToBackStack(tag);
        transaction.commit();
    }

    //Pops the back stack if possible, else returns to the back target of a back navigable fragment, else lets the activity navigate up
    public void navigateUp() {
        // Nothing happens while state is saved, because the immediate pops below are not allowed
        // then.
        if (fragmentManager.isStateSaved()) return;
        var current = getCurrentFragment();
        if (fragmentManager.getBackStackEntryCount() > 0) {
            removeCurrentFragment();
            if (fragmentManager.popBackStackImmediate()) return;
        }
        // Reached when the back stack is empty or the pop found nothing. The target replaces
        // everything and is not put on the back stack.
        if (current instanceof BackNavigable) {
            var dest = ((BackNavigable) current).getBackTarget();
            if (dest != null) {
                performTransaction(dest, false, true,
                        dest.getTag(), false);
                return;
            }
        }
        // When onNavigateUp returns false, the method falls back to onBackPressed.
        if (activity.onNavigateUp())
            return;

        activity.onBackPressed();
    }

    //Show or restored a given fragment
    public void showOrRestore(Fragment fragment, String tag) {
        // Example: with stack A, B, C, showOrRestore(newB, "B") keeps the existing B instance,
        // pops B and C, then adds B again, leaving A, B.
        boolean popTo = false;
        if (fragmentManager.findFragmentByTag(tag) != null) {
            fragment = fragmentManager.findFragmentByTag(tag);
            popTo = true;
            Log2.debug("restoring fragment by tag %s", tag);
        }
        performTransaction(fragment, true, false, tag, popTo);
    }

    //Pop the whole back stack and replace with this fragment ( no addToBackStack )
    public void popToAndReplace(Fragment fragment, String tag) {
        performTransaction(fragment, false, true, tag, false);
    }

    //Replace and add to back stack with 'tag' and popTo the tag
    public void navigateTo(Fragment fragment, String tag) {
        // The pop to tag is queued before the replace, so navigating to a tag already on the stack
        // first drops that entry and everything above it.
        performTransaction(fragment, true, false, tag, true);
    }
}
