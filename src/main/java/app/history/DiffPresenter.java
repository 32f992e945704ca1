/*
 * clear runs clearJournal on executorService, which deletes every journal row and then hands
 * notifyDeleted to executor. Listeners therefore hear onChangelogDeleted only after deleteAll has
 * returned.
 */
package app.history;

import org.eu.thedoc.basemodule.common.AsyncNotifier;
import org.eu.thedoc.shelper.zenleren.utils.database.AppDatabase;

/**
 * Clears a database's journal.
 */
public class DiffPresenter extends AsyncNotifier<DiffPresenter.DiffListener> {

    private void clearJournal(AppDatabase db) {
        db.getJournalDao().deleteAll();
        executor.execute(this::notifyDeleted);
    }

    private void notifyDeleted() {
        for (DiffListener listener : getListeners()) {
            listener.onChangelogDeleted();
        }
    }

    public void clear(AppDatabase db) {
        executorService.execute(() -> clearJournal(db));
    }

    public interface DiffListener extends MessageListener {
        void onChangelogDeleted();
    }
}
