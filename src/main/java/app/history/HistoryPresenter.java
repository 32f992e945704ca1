/*
 * loadJournal builds a paged LiveData over the journal rows and hands it to every listener through
 * executor. applyDiff writes a recorded question and answer back to its question on
 * executorService. Both calls return at once.
 */
package app.history;

import androidx.lifecycle.LiveData;
import androidx.paging.Pager;
import androidx.paging.PagingConfig;
import androidx.paging.PagingData;
import androidx.paging.PagingLiveData;

import app.journal.JournalEntry;

import org.eu.thedoc.basemodule.common.AsyncNotifier;
import org.eu.thedoc.shelper.zenleren.utils.database.AppDatabase;

/**
 * The journal of a database: the changes that its triggers recorded, paged newest first.
 */
public class HistoryPresenter extends AsyncNotifier<HistoryPresenter.HistoryListener> {

    /**
     * Pages of 20 rows, with the next load starting 40 rows ahead and placeholders on. The first
     * load is 40 rows, pages are never dropped, and a jump of more than 200 rows restarts loading
     * at the new place.
     */
    private final PagingConfig pagingConfig = new PagingConfig(20, 40, true, 40, Integer.MAX_VALUE, 200);

    private void notifyPagingData(LiveData<PagingData<JournalEntry>> data) {
        for (HistoryListener listener : getListeners()) {
            listener.onPagingData(data);
        }
    }

    private void writeDiff(AppDatabase db, Diff diff) {
        db.getQuestionDao().updateQuestion(diff.questionId, diff.question, diff.answer);
    }

    /**
     * Listeners get the stream on the main executor; each new page set follows a change of the
     * journal table.
     */
    public void loadJournal(AppDatabase db) {
        // The factory runs for each new PagingSource, so selectAll is called again whenever the
        // previous source is invalidated.
        LiveData<PagingData<JournalEntry>> data = PagingLiveData.getLiveData(
                new Pager<>(pagingConfig, () -> db.getJournalDao().selectAll()));
        executor.execute(() -> notifyPagingData(data));
    }

    /**
     * Writes the diff's text to its question; the trigger journals the change.
     */
    public void applyDiff(AppDatabase db, Diff diff) {
        executorService.execute(() -> writeDiff(db, diff));
    }

    /**
     * A question's text as one journal entry recorded it.
     */
    public static class Diff {
        /**
         * The id of the question that applyDiff overwrites with question and answer.
         */
        final long questionId;
        final String question;
        final String answer;

        public Diff(long questionId, String question, String answer) {
            this.questionId = questionId;
            this.question = question;
            this.answer = answer;
        }
    }

    public interface HistoryListener extends MessageListener {
        void onPagingData(LiveData<PagingData<JournalEntry>> data);
    }
}
