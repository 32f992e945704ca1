/*
 * Writes the current data to a CSV, JSON or ZIP file through ExportMethods on executorService.
 * Shared files go to the cache dir and kept files to a csv folder under the external files dir. In
 * share mode the file gets a FileProvider content Uri and a chooser is started. Success in either
 * mode sends baseName as an export message, and failures go through postMessage.
 */
package app.transfer;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.IOException;

import org.eu.thedoc.basemodule.common.AsyncNotifier;
import org.eu.thedoc.shelper.zenleren.utils.ExportMethods;

import app.files.FileType;

import timber.log.Timber;

public class ExportShareHelper extends AsyncNotifier<ExportShareHelper.ExportListener> {

	private final ExportMethods exporter;
	private final Context context;
	private final File csvDir;


	public ExportShareHelper(Context context) {
		this.context = context;
		this.exporter = new ExportMethods(context);
		csvDir = new File(context.getExternalFilesDir(null), "//csv");
	}

	/**
	 * Replaces any file of the same name, then writes it. Returns the written path, or "" when the
	 * extension is not CSV, JSON or ZIP. An IOException posts its message and returns null.
	 */
	private String exportFile(String baseName, File baseDir, String extension) {
		String newFilePath = "";
		boolean dirCreated;

		if (!baseDir.exists()) {
			dirCreated = baseDir.mkdirs();
			if (dirCreated) {
				Timber.i("%s created", baseDir.toString());
			}
		}

		//lets try to name file based on the existing base name
		String fileName = baseName + "." + extension;
		File newFile = new File(baseDir, fileName);
		if (newFile.exists()) {
			if(newFile.delete()){
				Timber.i("Deleting existing file");
			}
		}
		try {
			if (extension.equals(FileType.CSV.extension)) {
				newFilePath = exporter.exportCsv(newFile, baseName);
			} else if (extension.equals(FileType.JSON.extension)) {
				newFilePath = exporter.exportJson(newFile, baseName);
			} else if (extension.equals(FileType.ZIP.extension)) {
				newFilePath = exporter.exportZip(newFile, baseName);
			}


		} catch (IOException e) {
			Timber.e(e);
			postMessage(e.toString());
			return null;
		}

		return newFilePath;
	}

	private void exportAndShare(Boolean share, String baseName, String extension, Boolean shareToWhatsapp) {
		String msg = "";
		File baseDir;
		if (share) {
			baseDir = context.getCacheDir();
		} else {
			baseDir = csvDir;
		}
		String filePath = exportFile(baseName, baseDir, extension);
		// null means the IOException was already posted, so return to avoid a second message. ""
		// is reported below as "Empty file".
		if (filePath == null) {
			return;
		}
		if (!filePath.isEmpty()) {
			if (share) {
				Uri contentUri;
				try {
					Context context = this.context.getApplicationContext();
					contentUri = FileProvider.getUriForFile(
							context,
							"org.eu.thedoc.shelper.zenleren.fileProvider", new File(filePath)
					);

					Intent intent = new Intent();
					// When requested, the intent is limited to one fixed app package instead of
					// any app that accepts it.
					if (shareToWhatsapp) {
						intent.setPackage("com.whatsapp");
					}
					intent.setAction(Intent.ACTION_SEND);
					intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					intent.setDataAndType(contentUri, mimeType(extension));

					// setFlags replaces every flag set so far, so it clears the read grant added
					// above. That is why the grant is added again just after.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtra(Intent.EXTRA_STREAM, contentUri);
					intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					Intent chooser = Intent.createChooser(intent, "Share File");
					this.context.startActivity(chooser);
					notifyMessageAsync(baseName);
					return;
				} catch (IllegalArgumentException e) {
					Timber.e(e);
					msg = e.toString();
				}
			} else {
				notifyMessageAsync(baseName);
				return;
			}
		} else {
			msg = "Empty file";
		}

		// Reached only for an empty path or a failed FileProvider lookup.
		postMessage(msg);
	}

	/**
	 * The first FileType with the extension gives the MIME type: csv, json and zip are text/csv,
	 * application/json and application/zip.
	 */
	private static String mimeType(String extension) {
		for (FileType type : FileType.values()) {
			if (type.extension.equals(extension)) {
				return type.mime;
			}
		}
		// Fallback when no FileType has the extension.
		return "*/*";
	}

	private void notifyListenersMessage(String msg){
		for (ExportListener listener: getListeners())
			listener.onExportMessage(msg);
	}

	private void notifyMessageAsync(String msg){
		executor.execute(() -> {
			notifyListenersMessage(msg);
		});
	}

	/**
	 * Returns at once; the export, and any chooser launch, happens on executorService.
	 */
	public void export(String baseName, String extension, Boolean share, Boolean shareWhatsapp) {
		executorService.execute(() -> exportAndShare(share, baseName, extension, shareWhatsapp));
	}

	public interface ExportListener extends MessageListener {
		void onExportMessage(String msg);
	}

}
