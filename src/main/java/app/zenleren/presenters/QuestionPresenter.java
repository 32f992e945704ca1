package app.zenleren.presenters;

import android.content.Context;

import org.eu.thedoc.basemodule.common.AsyncNotifier;
import org.eu.thedoc.shelper.zenleren.models.question.Question;
import org.eu.thedoc.shelper.zenleren.utils.database.AppDatabase;

/**
 * Presenter for {@link Question} models
 */
public class QuestionPresenter extends AsyncNotifier<QuestionPresenter.QuestionListener>
{

	private final Context context;

	public QuestionPresenter(Context context)
	{
		this.context = context;
	}

	/**
	 * Worker thread operation
	 *
	 * @param db  Database
	 * @param uID unique ID for the question to load
	 */
	private void loadQuestion(AppDatabase db, Long uID)
	{
		Question question = db.getQuestionDao().getById(uID);
		// A missing row still reaches listeners: they get the message first, then onQuestionLoaded
		// with null.
		if (question == null)
		{
			postMessage("QuestionModel at ID: " + uID + " is null");
		}
		notifyLoadedAsync(question);
	}

	/**
	 * Notify all the listeners
	 * @param question QuestionModel model
	 */
	private void notifyLoaded(Question question)
	{
		for (QuestionListener listener : getListeners())
		{
			listener.onQuestionLoaded(question);
		}
	}

	/**
	 * Notify all listeners asynchronously with new loaded model
	 * @param question Question model
	 */
	private void notifyLoadedAsync(Question question)
	{
		executor.execute(() -> notifyLoaded(question));
	}

	/**
	 * Load operation
	 *
	 * @param db  Database
	 * @param uID unique ID for the question to load
	 */
	public void load(AppDatabase db, Long uID)
	{
		// The DAO lookup runs on executorService; listeners are called through executor.
		executorService.execute(() -> loadQuestion(db, uID));
	}

	/**
	 * Listener for loaded questions
	 */
	public interface QuestionListener extends MessageListener
	{
		/**
		 * question is null when no row has the requested id.
		 */
		void onQuestionLoaded(Question question);
	}
}
