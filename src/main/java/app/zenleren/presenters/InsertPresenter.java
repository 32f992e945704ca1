package app.zenleren.presenters;

import org.eu.thedoc.basemodule.common.AsyncNotifier;
import org.eu.thedoc.shelper.zenleren.models.question.Question;
import org.eu.thedoc.shelper.zenleren.utils.database.AppDatabase;

/**
 * Presenter for Question insert operations
 */
public class InsertPresenter extends AsyncNotifier<InsertPresenter.InsertListener>
{

	/**
	 * Worker thread operation
	 *
	 * @param question Question String
	 * @param answer   Answer String
	 * @param db       Database
	 */
	private void insertQuestion(String question, String answer, AppDatabase db)
	{
		Question model = new Question(question, answer);
		long uid = db.getQuestionDao().insert(model);
		// Any non-positive id counts as failure. The message is posted and no listener is called.
		if (uid > 0)
		{
			notifyInsertedAsync(uid);
		} else
		{
			postMessage("Inserted ID zero");
		}
	}

	private void notifyInserted(long uID)
	{
		for (InsertListener listener : getListeners())
		{
			listener.onInserted(uID);
		}
	}

	/**
	 * Notify all the listeners
	 *
	 * @param uID unique ID of insertion operation
	 */
	private void notifyInsertedAsync(long uID)
	{
		executor.execute(() -> notifyInserted(uID));
	}

	/**
	 * Insert Operation
	 *
	 * @param db       Database
	 * @param question Question String
	 * @param answer   Answer String
	 */
	public void insert(AppDatabase db, String question, String answer)
	{
		// insertQuestion takes db last, unlike this method.
		executorService.execute(() -> insertQuestion(question, answer, db));
	}

	/**
	 * Listener for insert operation
	 */
	public interface InsertListener extends MessageListener
	{
		/**
		 * uID is the id returned by the DAO and is always greater than zero.
		 */
		void onInserted(long uID);
	}
}
