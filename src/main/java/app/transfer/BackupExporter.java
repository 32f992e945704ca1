/*
 * Copies the app's DB folder, then its Media folder, into a new timestamp-named folder inside a
 * user-chosen document tree. The copy runs on executorService, and listener events are posted
 * through executor. The started event goes out before copying, each copied item's message is
 * forwarded, and the finished event goes out at the end. An IOException posts its text as a
 * message instead of the finished event.
 */
package app.transfer;

import android.content.Context;

import androidx.documentfile.provider.DocumentFile;

import java.io.File;
import java.io.IOException;

import app.sync.DatabaseFileLister;

import org.eu.thedoc.basemodule.common.AsyncNotifier;
import org.eu.thedoc.shelper.zenleren.utils.DocumentCopier;
import org.eu.thedoc.shelper.zenleren.utils.FileUtils;

import timber.log.Timber;

public class BackupExporter extends AsyncNotifier<BackupExporter.BackupListener> {
	private final DatabaseFileLister dbHelper;
	private final File dbDir;
	private final Context context;


	public BackupExporter(Context context) {
		this.context = context;
		dbDir = new File(context.getFilesDir(), "//DB//");
		dbHelper = new DatabaseFileLister(context);
	}

	private void copyToFolder(DocumentFile documentFile) {
		try {
			// A fresh timestamp folder per run keeps each backup apart from earlier ones in the
			// same tree.
			DocumentFile newDatabaseDir = documentFile.createDirectory(FileUtils.currentTimestamp());
			if (newDatabaseDir != null && newDatabaseDir.isDirectory()) {
				File srcDbDir = new File(context.getFilesDir(), "//DB//");

				notifyStarted();

				// Progress messages from the copier are forwarded to listeners one by one, each on
				// executor.
				DocumentCopier.copyDirToDocument(context, srcDbDir, newDatabaseDir, true, msg -> {
					notifyBackupMessage(msg);
				});

				File srcMediaDir = new File(context.getFilesDir(), "//Media//");
				// Media is nested inside the timestamp folder, so one backup folder holds both
				// parts.
				DocumentFile newMediaDir = newDatabaseDir.createDirectory("Media");

				// If the Media folder cannot be created, the database copy alone still ends in a
				// finished event.
				if (newMediaDir != null) {
					DocumentCopier.copyDirToDocument(context, srcMediaDir, newMediaDir, false, msg -> notifyBackupMessage(msg));
				}
			}

			// This line also runs when the timestamp folder could not be created. Listeners then
			// get finished with no started event before it.
			finishBackup();

		} catch (IOException e) {
			Timber.e(e);
			postMessage(e.toString());
		}
	}

	/**
	 * Calls listeners directly, so it is only run through executor by finishBackup.
	 */
	private void notifyFinished() {
		for (BackupListener listener : getListeners()) {
			listener.onBackupFinished();
		}
	}

	private void notifyBackupMessage(String message) {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				for (BackupListener listener : getListeners()) {
					listener.onBackupMessage(message);
				}
			}
		});
	}

	private void notifyStarted() {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				for (BackupListener listener : getListeners()) {
					listener.onBackupStarted();
				}
			}
		});
	}
	private void finishBackup() {
		executor.execute(() -> notifyFinished());
	}

	/**
	 * Returns at once; all file work happens on executorService.
	 */
	public void backupTo(DocumentFile folder) {
		executorService.execute(() -> copyToFolder(folder));
	}

	public interface BackupListener extends MessageListener {

		void onBackupMessage(String msg);

		void onBackupStarted();

		void onBackupFinished();
	}
}
