/*
 * Broadcasts text messages to every registered listener, handing each broadcast to the inherited
 * executor so listeners run there rather than on the posting thread.
 */
package org.eu.thedoc.basemodule.common;

public abstract class AsyncNotifier<LISTENER_CLASS extends AsyncNotifier.MessageListener>
        extends ListenerRegistry<LISTENER_CLASS> {

    public interface MessageListener {
        void onMessage(String message);
    }

    private void dispatchMessage(String message) {
        for (LISTENER_CLASS listener : getListeners()) {
            listener.onMessage(message);
        }
    }

    public void postMessage(String message) {
        executor.execute(() -> dispatchMessage(message));
    }
}
