/*
 * Copies a picked image into a per-database subfolder of the Media folder under the files dir, on
 * executorService. The stored name is prefixed with IMG_, and a random UUID is added when the name
 * already exists. The stored name is then posted to listeners through executor, and errors go
 * through postMessage.
 */
package app.transfer;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.UUID;

import org.eu.thedoc.basemodule.common.AsyncNotifier;
import org.eu.thedoc.shelper.zenleren.utils.FileUtils;

import timber.log.Timber;

public class ImageImporter extends AsyncNotifier<ImageImporter.ImageListener> {
	private final Context context;
	private final File mediaDir;


	public ImageImporter(Context context) {
		this.context = context;
		mediaDir = new File(context.getFilesDir(), "//Media//");
	}

	private void copyImage(Uri imageUri, String dbName) {
		try {
			String fileName = FileUtils.getDisplayName(context, imageUri);
			if (fileName != null) {
				// Only the final path segment is kept, so the file lands directly in the database
				// folder.
				fileName = new File(fileName).getName();
			}

			if (FileUtils.isImageFile(fileName)) {

				File databaseDir = new File(this.mediaDir, dbName);
				boolean dirCreated;
				if (!databaseDir.exists()) {
					// mkdir creates only the last level, so the Media folder must already exist.
					// Otherwise opening the output below fails with an IOException that is posted
					// as a message.
					dirCreated = databaseDir.mkdir();
					if (dirCreated) {
						Timber.i("creating database image folder %s", databaseDir.getAbsolutePath());
					}
				}
				// The check ignores case: "img_1.jpg" is kept as it is, while "photo.jpg" becomes
				// "IMG_photo.jpg".
				if (!fileName.toLowerCase().startsWith("img_")) {
					fileName = "IMG_" + fileName;
				}
				File target = new File(databaseDir, fileName);
				if (target.exists()) {
					String ext;
					//generate a new name
					if (fileName.indexOf('.') != -1) {
						ext = fileName.substring(fileName.lastIndexOf('.'));
						fileName = fileName.substring(0, fileName.lastIndexOf('.')) + "_" + UUID.randomUUID() + ext;
					} else {
						fileName = fileName + "_" + UUID.randomUUID();
					}
					Timber.i("> file: %s exists. generating new name %s", target.getName(), fileName);

				}
				InputStream inputStream = context.getContentResolver().openInputStream(imageUri);
				File destFile = new File(databaseDir, fileName);
				FileUtils.copyStream(inputStream, new FileOutputStream(destFile));
				// Listeners receive the name actually stored, which may differ from the picked
				// file's name.
				notifyImageImported(destFile.getName());
			} else {
				postMessage("Not valid image file");
			}

		} catch (IOException e) {
			Timber.e(e);
			postMessage(e.toString());
		}

	}

	private void notifyImageImported(String fileName) {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				for (ImageListener listener : getListeners()) {
					listener.onImageImported(fileName);
				}
			}
		});
	}

	public void importImage(String dbName, Uri imageUri) {
		executorService.execute(() -> {
			copyImage(imageUri, dbName);
		});
	}

	public interface ImageListener extends MessageListener {

		void onImageImported(String fileName);
	}
}
