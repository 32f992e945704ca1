/*
 * Updates one question's text and answer in the database on executorService, then queues the
 * onUpdated callbacks on executor. Listeners therefore hear of the change only after the DAO call
 * has returned.
 */
package app.zenleren.presenters;

import org.eu.thedoc.basemodule.common.AsyncNotifier;
import org.eu.thedoc.shelper.zenleren.utils.database.AppDatabase;

public class UpdatePresenter extends AsyncNotifier<UpdatePresenter.UpdateListener>
{
	/**
	 * Notify the listeners that the question has been updated
	 */
	private void notifyUpdated()
	{
		// Each listener that getListeners returns at this moment is called once, with no
		// indication of which row changed.
		for (UpdateListener listener : getListeners())
		{
			listener.onUpdated();
		}
	}

	/**
	 * Update the question and answer, then notify the listeners
	 */
	private void updateContact(AppDatabase db, Long uID, String question, String answer)
	{
		db.getQuestionDao().updateQuestion(uID, question, answer);
		notifyUpdatedAsync();
	}

	private void notifyUpdatedAsync()
	{
		executor.execute(this::notifyUpdated);
	}

	public void update(AppDatabase db, Long uID, final String question, final String answer)
	{
		executorService.execute(() -> updateContact(db, uID, question, answer));
	}

	public interface UpdateListener extends MessageListener
	{
		void onUpdated();
	}
}
