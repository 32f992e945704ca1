package app.zenleren.presenters;

import logging.Log2;

import org.eu.thedoc.basemodule.common.AsyncNotifier;
import org.eu.thedoc.shelper.zenleren.utils.database.AppDatabase;

public class BookmarkPresenter extends AsyncNotifier<BookmarkPresenter.BookmarkListener>
{
	/**
	 * Notify the listeners that the bookmark has changed
	 *
	 * @param uID unique ID of the question
	 */
	private void notifyBookmark(long uID)
	{
		for (BookmarkListener listener : getListeners())
		{
			listener.onBookmarkChanged(uID);
		}
	}

	/**
	 * Set bookmark preference for question in worker thread
	 *
	 * @param bookmark Bookmark preference
	 * @param uID      unique ID of the question
	 * @param db       Database
	 */
	private void setBookmark(boolean bookmark, long uID, AppDatabase db)
	{
		// Runs on executorService. Listeners are notified once setBookmark returns, with no check
		// that a row matched uID.
		Log2.log("Setting bookmark %s on uID %s", bookmark, uID);
		db.getQuestionDao().updateBookmark(uID, bookmark);
		notifyBookmarkAsync(uID);
	}

	/**
	 * Notify the listeners asynchronously
	 *
	 * @param uID unique ID of the question
	 */
	private void notifyBookmarkAsync(long uID)
	{
		executor.execute(() -> notifyBookmark(uID));
	}

	/**
	 * Public interface for bookmark update operation
	 *
	 * @param db       Database
	 * @param uID      unique ID of the question
	 * @param bookmark Bookmark preference
	 */
	public void updateBookmark(AppDatabase db, long uID, boolean bookmark)
	{
		// The DAO write happens on executorService; listeners are called through executor.
		executorService.execute(() -> setBookmark(bookmark, uID, db));
	}

	/**
	 * Bookmark update operation listener
	 */
	public interface BookmarkListener extends MessageListener
	{
		/**
		 * Only the id is passed, not the new state, so listeners must read the bookmark again if
		 * they need it.
		 */
		void onBookmarkChanged(long uID);
	}
}
