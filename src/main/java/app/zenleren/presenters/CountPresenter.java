package app.zenleren.presenters;

import androidx.annotation.WorkerThread;

import org.eu.thedoc.basemodule.common.AsyncNotifier;
import org.eu.thedoc.shelper.zenleren.utils.database.AppDatabase;

public class CountPresenter extends AsyncNotifier<AsyncNotifier.MessageListener>
{
	/**
	 * Worker thread operation
	 * <p>
	 * Gets and returns the number of entries in the database
	 *
	 * @param db Database
	 */
	@WorkerThread
	public int count(AppDatabase db)
	{
		// Synchronous: the calling thread waits for the query, so callers must already be off the
		// main thread.
		return db.getQuestionDao().countCompleteQuestions();
	}
}
