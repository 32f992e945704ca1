/*
 * Fills the DB and Media folders under the files dir either from bundled assets or from a
 * user-chosen document folder. Both paths work on executorService and post listener events through
 * executor. restoreFromAssets copies each file under the asset "sqlite" folder that is not already
 * present. restoreFromFolder copies the chosen folder's files into DB and its "Media" child into
 * Media. Success ends with a finished event and errors with a posted message.
 */
package app.transfer;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Build;

import androidx.annotation.RequiresApi;
import androidx.documentfile.provider.DocumentFile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.eu.thedoc.basemodule.common.AsyncNotifier;
import org.eu.thedoc.shelper.zenleren.utils.DocumentCopier;
import org.eu.thedoc.shelper.zenleren.utils.FileUtils;

import timber.log.Timber;

public class DatabaseRestorer extends AsyncNotifier<DatabaseRestorer.RestoreListener> {
	private final AssetManager assetManager;
	private final File dbDir;
	private final Context context;

	public DatabaseRestorer(Context context) {
		this.context = context;
		this.assetManager = context.getAssets();
		dbDir = new File(context.getFilesDir(), "//DB//");
	}

	private void copyAssetDatabases() {
		try {
			dbDir.mkdirs();
			// An existing file gets one message and is skipped, never overwritten. The loop then
			// goes on, so finished still follows. No started event is posted for asset restores.
			for (String file : assetManager.list("sqlite")) {
				File nf = new File(dbDir, file);

				if (nf.exists()) {
					postMessage("Database already exists!");
					continue;
				}

				InputStream inputStream = assetManager.open("sqlite/" + file);
				// FileOutputStream does not create missing parent folders, so dbDir is made above.
				FileOutputStream outputStream = new FileOutputStream(dbDir + "/" + file);

				FileUtils.copyStream(inputStream, outputStream);

			}
			postRestoreFinished();

		} catch (IOException e) {
			Timber.e(e);
			postMessage(e.toString());
		}

	}

	/**
	 * Calls listeners directly, so it runs only through postRestoreFinished.
	 */
	private void notifyRestoreFinished() {
		for (RestoreListener listener : getListeners()) {
			listener.onRestoreFinished();
		}
	}

	private void notifyRestoreMessage(String message) {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				for (RestoreListener listener : getListeners()) {
					listener.onRestoreMessage(message);
				}
			}
		});
	}

	private void notifyRestoreStarted() {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				for (RestoreListener listener : getListeners()) {
					listener.onRestoreStarted();
				}
			}
		});
	}

	private void postRestoreFinished() {
		executor.execute(() -> notifyRestoreFinished());
	}

	public void restoreFromAssets() {
		executorService.execute(() -> {
			copyAssetDatabases();
		});
	}

	/**
	 * Restores DB files, then the optional Media subfolder, on executorService. overwrite is passed
	 * unchanged to both copies.
	 */
	public void restoreFromFolder(DocumentFile selectedFolder, boolean overwrite) {
		Runnable r = new Runnable() {
			// Both forwarders send the same restore-message event; the two names do not change
			// behaviour.
			private void forwardDbMessage(String msg) {
				notifyRestoreMessage(msg);
			}

			private void forwardMediaMessage(String msg) {
				notifyRestoreMessage(msg);
			}

			@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
			@Override
			public void run() {

				// A null, missing or non-folder selection is rejected before any started event.
				if (selectedFolder == null || !selectedFolder.exists() || !selectedFolder.isDirectory()) {
					postMessage("Selected Folder doesn't exist.");
					return;
				}

				try {

					// An empty backup folder posts "No Files in backup" and sends neither started
					// nor finished.
					if (selectedFolder.listFiles().length > 0) {

						notifyRestoreStarted();

						File srcDbDir = new File(context.getFilesDir(), "//DB//");
						if (selectedFolder.isDirectory()) {
							DocumentCopier.copyDocumentFiles(context, selectedFolder, srcDbDir, true, overwrite, msg -> forwardDbMessage(msg));
						}

						DocumentFile childMediaDir = selectedFolder.findFile("Media");

						File localMediaDir = new File(context.getFilesDir(), "//Media//");

						// The local Media folder is created even when the backup has no Media
						// child. mkdir makes only this last level, under the files dir.
						if (!localMediaDir.exists()) {

							if (localMediaDir.mkdir()) {
								Timber.i("created local media folder");

							}
						}

						// Without a Media subfolder in the backup, the DB restore alone still ends
						// in a finished event.
						if (childMediaDir != null && childMediaDir.isDirectory()) {

							DocumentCopier.copyDocumentTree(context, childMediaDir, localMediaDir, false, overwrite, msg -> forwardMediaMessage(msg));
						}

						postRestoreFinished();

					} else {
						postMessage("No Files in backup");
					}
				} catch (NullPointerException | IOException e) {
					Timber.e(e);
					postMessage(e.getLocalizedMessage());
				}
			}
		};

		executorService.execute(r);
	}

	public interface RestoreListener extends MessageListener {
		void onRestoreMessage(String msg);

		void onRestoreFinished();

		void onRestoreStarted();
	}
}
