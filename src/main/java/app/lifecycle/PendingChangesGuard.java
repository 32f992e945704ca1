/*
 * Keeps one process-wide registry of exit listeners and answers whether leaving is allowed.
 * canExit returns true when no listener is registered. It stops at the first listener that
 * refuses, and the remaining listeners are not asked.
 */
package app.lifecycle;

import org.eu.thedoc.basemodule.common.ListenerRegistry;

public class PendingChangesGuard extends ListenerRegistry<PendingChangesGuard.ExitListener> {

    private static final PendingChangesGuard instance = new PendingChangesGuard();

    private PendingChangesGuard() {}

    public static PendingChangesGuard getInstance() {
        return instance;
    }

    public boolean canExit() {
        // any registered listener can keep the user on the screen
        for (ExitListener listener : getListeners()) {
            if (!listener.allowsExit()) return false;
        }
        return true;
    }

    public interface ExitListener {
        boolean allowsExit();
    }
}
