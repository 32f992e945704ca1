package app.zenleren.presenters;

import org.eu.thedoc.basemodule.common.AsyncNotifier;
import org.eu.thedoc.shelper.zenleren.utils.database.AppDatabase;

/**
 * Deletes run on executorService; listeners are called through executor.
 */
public class DeletePresenter extends AsyncNotifier<DeletePresenter.DeleteListener>
{

	/**
	 * Delete presenter operation
	 *
	 * @param db  Database for the deletion operation
	 * @param uID unique ID for the question to delete
	 */
	private void deleteQuestion(AppDatabase db, Long uID)
	{
		// Success means exactly one row was removed. Any other count posts "Can't delete" and
		// calls no listener.
		if (db.getQuestionDao().deleteById(uID) == 1)
		{
			notifyAsync();
		} else
		{
			postMessage("Can't delete");
		}
	}

	private void notifyListeners()
	{
		for (DeleteListener listener : getListeners())
		{
			listener.onDeleted();
		}
	}

	/**
	 * Notify all the listeners asynchronously
	 */
	private void notifyAsync()
	{
		executor.execute(this::notifyListeners);
	}

	/**
	 * Public interface for delete operation
	 *
	 * @param db  Database for the deletion operation
	 * @param uID unique ID for the question to delete
	 */
	public void delete(AppDatabase db, Long uID)
	{
		executorService.execute(() -> deleteQuestion(db, uID));
	}

	/**
	 * Listener for delete operation
	 */
	public interface DeleteListener extends MessageListener
	{
		/**
		 * Carries no id, so listeners must track what they asked to delete.
		 */
		void onDeleted();
	}

}
