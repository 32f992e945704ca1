/*
 * Imports a study database from a Uri the user picked. importUri shows a confirmation dialog, and
 * the name, extension and three size values chosen there go to importFile on executorService. The
 * extension picks the path: "bin" is checked as a database and copied raw into the DB folder,
 * while "json", "csv" and "zip" are handed to ExportMethods. Those callbacks delete the partly
 * built file on error, or report the database name and transaction count on success. Zip files are
 * first screened with readZipEntries. Listener events go out through executor and failures through
 * postMessage.
 */
package app.transfer;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import app.dialog.ConfirmDialogs;

import org.eu.thedoc.basemodule.common.AsyncNotifier;
import org.eu.thedoc.shelper.zenleren.utils.ExportMethods;
import org.eu.thedoc.shelper.zenleren.utils.FileUtils;

import timber.log.Timber;

public class DatabaseImporter extends AsyncNotifier<DatabaseImporter.ImportListener> {

	private final ConfirmDialogs importHelper;
	private final ExportMethods exportMethods;
	private final File dbDir;
	private final Context context;


	public DatabaseImporter(Context context) {
		this.context = context;
		this.importHelper = new ConfirmDialogs();
		exportMethods = new ExportMethods(context);
		dbDir = new File(context.getFilesDir(), "//DB//");
	}

	/**
	 * A zip is valid only if it has top-level files and every one of them ends in csv or json;
	 * files inside folders are not checked. Example: "a.csv" plus "Media/x.png" gives root
	 * ["a.csv"], so true. Only "Media/x.png" gives no "root" key, so false. An unreadable zip
	 * gives an empty map, so false.
	 */
	private boolean isValidBackupZip(Uri zipUri) {
		HashMap<String, List<String>> zipFiles = readZipEntries(zipUri);
		boolean valid = false;
		if (zipFiles.containsKey("root")) {
			List<String> rootFiles = zipFiles.get("root");
			if (rootFiles != null) {
				if (rootFiles.size() == 0)
					return false;
				for (String file : rootFiles) {
					if (!(file.endsWith("csv") || file.endsWith("json"))) {
						return false;
					}
				}
				valid = true;
			}
		}
		return valid;
	}

	private void importInBackground(String dbName, Uri content, String extension, Integer groupSize, Integer testSize, Integer examSize) {
		executorService.execute(() -> {
			importFile(extension, content, dbName, groupSize, testSize, examSize);
		});
	}

	/**
	 * The started event is posted before any check, so it comes before every outcome, including
	 * rejected files.
	 */
	private void importFile(String extension, Uri fileUri, String fileName, Integer groupSize, Integer testSize, Integer examSize) {
		String msg;
		postImportStarted();

		switch (extension) {
			case "bin":
				if (!FileUtils.isValidDatabase(context, fileUri)) {
					Timber.e("invalid study helper sqlite");
					postMessage("selected file not valid Study Helper sqlite");
					return;
				}
				try {
					InputStream inputStream = context.getContentResolver().openInputStream(fileUri);
					// The file name is the one chosen in the dialog, so an existing DB file with
					// that name is overwritten.
					FileOutputStream outputStream = new FileOutputStream(dbDir + "/" + fileName);

					FileUtils.copyStream(inputStream, outputStream);

					// A raw copy has no transaction count, so 0 is reported.
					postImported(fileName, 0);

				} catch (IOException e) {
					Timber.e(e);
					msg = e.getLocalizedMessage();
					// break keeps the exception message in msg for the postMessage after the
					// switch. Every successful or already-reported path returns instead.
					break;
				}
				return;
			case "json":
				exportMethods.importJson(fileUri, fileName, new ExportMethods.ImportCallback() {
					@Override
					public void onError(String file, String error) {
						// The name given on error is that of the partly built database in dbDir.
						// It is deleted so no half-imported file stays in place.
						File nf = new File(dbDir, file);
						if (nf.delete()) {
							Timber.i("deleted stale new db file %s", file);
						}
						postMessage(error);
					}

					@Override
					public void onSuccess(String dbFile, String recordsAdded, long transactions) {
						Timber.d("Imported > %s with transactions > %s", dbFile, transactions);
						postImported(dbFile, transactions);
					}
				});

				return;

			case "csv":
				// Unlike JSON, CSV and ZIP imports also take the group, test and exam sizes from
				// the dialog.
				exportMethods.importCsv(fileUri, fileName, groupSize, testSize, examSize, new ExportMethods.ImportCallback() {
					@Override
					public void onError(String file, String error) {
						// The partly built database is removed the same way as in the JSON branch.
						File nf = new File(dbDir, file);
						if (nf.delete()) {
							Timber.i("deleted stale new db file %s", file);
						}
						postMessage(error);
					}

					@Override
					public void onSuccess(String dbFile, String recordsAdded, long transactions) {
						Timber.d("Imported > %s with transactions > %s", dbFile, transactions);
						postImported(dbFile, transactions);
					}
				});

				return;
			case "zip":
				// The zip is read once just to screen its entries before importZip is given the
				// same Uri.
				if (!isValidBackupZip(fileUri)) {
					Timber.e("zip file not valid");
					postMessage("selected file not valid Study Helper zip file");
					return;
				}
				exportMethods.importZip(fileUri, fileName, groupSize, testSize, examSize, new ExportMethods.ImportCallback() {
					@Override
					public void onError(String file, String error) {
						File nf = new File(dbDir, file);
						if (nf.delete()) {
							Timber.i("deleted stale new db file %s", file);
						}
						postMessage(error);
					}

					@Override
					public void onSuccess(String dbFile, String recordsAdded, long transactions) {
						Timber.d("Imported > %s with transactions > %s", dbFile, transactions);
						postImported(dbFile, transactions);
					}
				});
				return;
			default:
				// Any extension other than the four handled ones ends here with a fixed message.
				msg = "File type not valid";
		}

		postMessage(msg);

	}

	private void notifyImportStarted() {
		for (ImportListener listener : getListeners()) {
			listener.onImportStarted();
		}
	}

	/**
	 * Calls listeners directly; postImported is the path that runs it on executor.
	 */
	private void notifyImported(String dbFile, long transactions) {
		for (ImportListener listener : getListeners()) {
			listener.onImported(dbFile, transactions);
		}
	}

	private void postImportStarted() {
		executor.execute(() -> notifyImportStarted());
	}

	void postImported(String dbFile, long transactions) {
		executor.execute(() -> notifyImported(dbFile, transactions));
	}

	/**
	 * Maps each folder path to its file names, and uses the key "root" for top-level files.
	 * Example: "Media/a.png" goes under "Media/" as "a.png", "data.csv" goes under "root", and
	 * "a/b/c.png" goes under "a/b/" as "c.png". A directory entry alone creates an empty list. Any
	 * exception is printed and the partly filled map is returned, so a broken zip looks like one
	 * with fewer entries.
	 */
	public HashMap<String, List<String>> readZipEntries(Uri zipFileUri) {
		HashMap<String, List<String>> zipEntries = new HashMap<>();
		try (InputStream inputStream = context.getContentResolver().openInputStream(zipFileUri);
			 ZipInputStream zipInputStream = new ZipInputStream(inputStream)) {
			ZipEntry entry;

			while ((entry = zipInputStream.getNextEntry()) != null) {
				if (entry.isDirectory()) {
					String folderName = entry.getName();
					if (!zipEntries.containsKey(folderName)) {
						zipEntries.put(folderName, new ArrayList<>());
					}
				} else {
					String entryName = entry.getName();
					List<String> folderEntries;
					int lastSlashIndex = entryName.lastIndexOf("/");
					if (lastSlashIndex != -1) {
						// The folder key keeps its trailing slash. A folder named root therefore
						// maps to "root/" and never mixes with top-level files under "root".
						String folderName = entryName.substring(0, lastSlashIndex + 1);
						String fileName = entryName.substring(lastSlashIndex + 1);
						if (!zipEntries.containsKey(folderName)) {
							zipEntries.put(folderName, new ArrayList<>());
							folderEntries = zipEntries.get(folderName);
						} else {
							folderEntries = zipEntries.get(folderName);
						}
						folderEntries.add(fileName);
					} else {
						if (!zipEntries.containsKey("root")) {
							zipEntries.put("root", new ArrayList<>());
						}
						folderEntries = zipEntries.get("root");
						folderEntries.add(entryName);
					}
				}
				zipInputStream.closeEntry();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return zipEntries;
	}

	/**
	 * The dialog gives back its own Uri and chosen values, and those are what get imported. Cancel
	 * posts a message; dismiss does nothing.
	 */
	public void importUri(Uri content) {
		importHelper.showImportDialog(context, content, new ConfirmDialogs.ImportDialogListener() {
			@Override
			public void onCanceled() {
				postMessage("import canceled");
			}

			@Override
			public void onFileChosen(String dbName, Uri content, String ext, Integer groupSize, Integer testSize, Integer examSize) {
				Timber.i("Got %s %s %s", dbName, content.toString(), ext);
				importInBackground(dbName, content, ext, groupSize, testSize, examSize);
			}

			@Override
			public void onDismissed() {

			}


		});

	}

	public interface ImportListener extends MessageListener {
		void onImportStarted();

		/**
		 * transactions is the count given by ExportMethods, or 0 for a raw bin copy.
		 */
		void onImported(String dbname, long transactions);
	}
}
