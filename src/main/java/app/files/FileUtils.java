package app.files;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.DocumentsContract;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.documentfile.provider.DocumentFile;

import app.resources3.StyleIds;

import logging.Log2;

import org.apache.commons.io.IOUtils;

import markdown.util.MarkdownConstants;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

public class FileUtils {
    /**
     * UTF8 charset
     */
    public static final Charset UTF8 = Charset.forName("UTF-8");

    /**
     * UTF8 charset name.
     */
    public static final String charsetName = UTF8.name();

    /**
     * Compares case-insensitively against each entry of MarkdownConstants.imageExtensions with a
     * dot in front; for example "Photo.PNG" matches if "png" is listed, while "png" alone without
     * a dot does not.
     */
    public static boolean hasSupportedExtension(String filename) {
        for (String ext : MarkdownConstants.imageExtensions) {
            if (filename.toLowerCase().endsWith("." + ext)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Closes both streams after the copy, even when it fails, so callers must not reuse them.
     */
    public static void copyStream(InputStream inputStream, OutputStream outputStream) throws IOException {
        try {
            IOUtils.copy(inputStream, outputStream);
        } finally {
            IOUtils.closeQuietly(inputStream, outputStream);
        }
    }

    /**
     * Only a 2xx response is written; any other code is logged and the destination file is not
     * even opened. The connection is disconnected in every case.
     */
    public static void downloadToFile(URL url, File destinationFile) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) url.openConnection();
            int code = connection.getResponseCode();
            if (code >= 200 && code < 300) {
                // Both streams are closed by try-with-resources even if the copy fails midway,
                // which can leave a partly written file behind.
                try (InputStream input = connection.getInputStream();
                     OutputStream output = new FileOutputStream(destinationFile)) {
                    IOUtils.copy(input, output);
                }
            } else {
                Log2.warn("downloadURLToFile response not successful %s", connection.getResponseMessage());
            }
        } catch (IOException e) {
            // I/O failures, including connect errors, reach the caller unchecked.
            throw new RuntimeException(e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    public static DocumentFile toDocumentFile(Context context, Uri uri) {
        if (uri.toString().startsWith("content://")) {
            return DocumentFile.fromSingleUri(context, uri);
        } else if (uri.toString().startsWith("file://")) {
            //noinspection ConstantConditions
            return DocumentFile.fromFile(new File(uri.getPath()));
        } else {
            return null;
        }
    }

    /**
     * Returns the text after the last dot unless that dot sits before the last slash, i.e. inside
     * a directory name. Examples: "dir/x.tar.gz" gives "gz", "a.b/c" gives "" (dot at 1, slash at
     * 3), "file." gives "", and null or empty gives "".
     */
    public static String getFileExtension(String fileName) {
        if (StringUtils.isNullOrEmpty(fileName)) return "";
        int dotIndex = fileName.lastIndexOf('.');
        int separatorIndex = fileName.lastIndexOf('/');
        return (dotIndex < 0 || (dotIndex < separatorIndex)) ? "" : fileName.substring(dotIndex + 1);
    }

    /**
     * The string resource is appended straight after the package name with no separator added.
     */
    public static String getAuthority(Context context) {
        String authority = String.format("%s%s", context.getPackageName(), context.getString(StyleIds.style5));
        Log2.debug("authority > %s", authority);
        return authority;
    }

    @NonNull
    public static <T> ArrayList<T> listVisibleFiles(
            Context context,
            DocumentFile root,
            String initialRel,
            FileEntryCreator creator) {
        // Same walk as collectFiles with hidden entries always skipped.
        return collectFiles(context, root, initialRel, /*skipHidden=*/true, creator);
    }

    /**
     * Builds one listing entry from the values the walk found. The returned Object is cast
     * unchecked to the caller's T, so a mismatched type only fails later, when the caller reads an
     * element; returning null leaves the entry out.
     */
    public interface FileEntryCreator {
        Object createEntry(
                String fileName,
                Uri fileUri,
                String fileRel,
                long lastModified,
                long size,
                boolean isDir
        );
    }

    @NonNull
    public static <T> ArrayList<T> collectFiles(
            Context context,
            DocumentFile root,
            String initialRel,
            boolean skipHidden,
            FileEntryCreator creator) {

        ArrayList<T> result = new ArrayList<>();
        final Uri rootUri = root.getUri();
        if (isTreeUri(rootUri)) {
            String rootDocId = DocumentsContract.getDocumentId(rootUri);
            // The start document id is made by string joining, not by a lookup, so it only
            // resolves where the provider's document ids are slash-separated paths under the root
            // id.
            String startDocId = rootDocId + "/" + initialRel;

            Uri childrenUri = DocumentsContract.buildChildDocumentsUriUsingTree(rootUri, startDocId);
            List<Uri> dirsToProcess = new LinkedList<>();
            dirsToProcess.add(childrenUri);

            while (!dirsToProcess.isEmpty()) {
                Uri currentUri = dirsToProcess.remove(0);
                // The projection order matters: the rows below read these columns by index 0 to 4.
                try (Cursor cursor = context.getContentResolver().query(
                        currentUri,
                        new String[]{
                                DocumentsContract.Document.COLUMN_DOCUMENT_ID,
                                DocumentsContract.Document.COLUMN_DISPLAY_NAME,
                                DocumentsContract.Document.COLUMN_MIME_TYPE,
                                DocumentsContract.Document.COLUMN_LAST_MODIFIED,
                                DocumentsContract.Document.COLUMN_SIZE
                        }, null, null, null)) {

                    if (cursor != null) {
                        while (cursor.moveToNext()) {
                            String docId = cursor.getString(0);
                            String fileName = cursor.getString(1);
                            String mimeType = cursor.getString(2);
                            String lastModStr = cursor.getString(3);
                            String sizeStr = cursor.getString(4);

                            // Each child URI is built against childrenUri, which carries the tree
                            // the permission was granted on.
                            Uri docUri = DocumentsContract.buildDocumentUriUsingTree(childrenUri, docId);
                            String relPath = initialRel + "/" + fileName;

                            // Optionally skip hidden
                            if (skipHidden && (fileName.startsWith(".") || relPath.contains("/."))) {
                                continue;
                            }

                            // A row with a null MIME type throws here, and the catch below then
                            // abandons the remaining rows of this directory.
                            boolean isDir = mimeType.equals(DocumentsContract.Document.MIME_TYPE_DIR);
                            if (isDir) {
                                // Create the dir entry via our unified interface method:
                                long lastModified = StringUtils.toLong(lastModStr, 0L);
                                long size = StringUtils.toLong(sizeStr, 0L);

                                T entry = (T) creator.createEntry(
                                        fileName, docUri, relPath, lastModified, size, true
                                );
                                if (entry != null) result.add(entry);

                                // Recurse
                                ArrayList<T> subResult = collectFiles(context, root, relPath, skipHidden, creator);
                                result.addAll(subResult);

                            } else {
                                // It's a file
                                long lastModified = StringUtils.toLong(lastModStr, 0L);
                                long size = StringUtils.toLong(sizeStr, 0L);

                                T entry = (T) creator.createEntry(
                                        fileName, docUri, relPath, lastModified, size, false
                                );
                                if (entry != null) result.add(entry);
                            }
                        }
                    } else {
                        Log2.error("Cursor null for uri: %s", currentUri);
                    }
                } catch (Exception ex) {
                    // a uri that fails to be queried or read is skipped
                }
            }
        } else if (rootUri.toString().startsWith("file:///")) {
            String rootPath = rootUri.getPath();
            // The relative path is resolved under the root's filesystem path, so a leading "/" in
            // initialRel still stays inside the root.
            File rootDir = new File(rootPath, initialRel);
            // listFiles returns null when the path is not a directory or cannot be read; that case
            // is logged and gives an empty result.
            File[] files = rootDir.listFiles();
            if (files != null) {
                List<File> fileList = new ArrayList<>(Arrays.asList(files));
                while (!fileList.isEmpty()) {
                    File file = fileList.remove(0);
                    String fileName = file.getName();
                    String relPath = initialRel + "/" + fileName;

                    // Optionally skip hidden
                    if (skipHidden) {
                        if (fileName.startsWith(".") || relPath.contains("/.")) {
                            continue;
                        }
                    }
                    // Entries that are neither directories nor regular files are skipped. For
                    // directories File.length is unspecified, so the size passed to the creator
                    // has no fixed meaning.
                    if (file.isDirectory()) {

                        T dirEntry = (T) creator.createEntry(
                                fileName, Uri.fromFile(file), relPath,
                                file.lastModified(), file.length(), true
                        );
                        if (dirEntry != null) result.add(dirEntry);

                        ArrayList<T> subResult = collectFiles(context, root, relPath, skipHidden, creator);
                        result.addAll(subResult);

                    } else if (file.isFile()) {

                        T fileEntry = (T) creator.createEntry(
                                fileName, Uri.fromFile(file), relPath,
                                file.lastModified(), file.length(), false
                        );
                        if (fileEntry != null) result.add(fileEntry);
                    }
                }
            } else {
                Log2.error("No files: %s", rootUri.getPath());
            }
        }

        return result;
    }

    /**
     * Matches paths shaped like /tree/<id>/..., i.e. a first segment "tree" followed by at least
     * one more segment.
     */
    private static boolean isTreeUri(Uri uri) {
        List<String> segs = uri.getPathSegments();
        return (segs.size() >= 2 && "tree".equals(segs.get(0)));
    }

    public static String readString(@Nullable InputStream inputStream) throws IOException {
        // Always decodes as UTF-8, whatever the source encoding; malformed byte sequences become
        // replacement characters.
        return new String(readBytes(inputStream), FileUtils.UTF8);
    }

    public static byte[] readBytes(@Nullable InputStream inputStream) throws IOException {
        // The stream is closed when reading ends or fails. The whole content is held in memory,
        // read in 1024-byte chunks until read returns -1.
        try (InputStream input = inputStream) {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            int nRead;
            byte[] data = new byte[1024];
            while ((nRead = input.read(data)) != -1) {
                buffer.write(data, 0, nRead);
            }
            return buffer.toByteArray();
        }
    }

    public static String readStringFromUri(Context context, String uri) throws IOException {
        // openInputStream throws FileNotFoundException, an IOException, when the provider cannot
        // open the URI; readString closes the stream.
        InputStream inputStream = context.getContentResolver().openInputStream(Uri.parse(uri));
        return readString(inputStream);
    }

    /**
     * Uses the same dot-after-slash rule as getFileExtension: "a/b.txt" gives "a/b",
     * "dir.v2/readme" is returned unchanged, and null or empty gives "".
     */
    public static String removeExtension(String fileName) {
        if (StringUtils.isNullOrEmpty(fileName)) return "";

        int dotIndex = fileName.lastIndexOf('.');
        int separatorIndex = fileName.lastIndexOf('/');
        return (dotIndex < 0 || (dotIndex < separatorIndex)) ? fileName : fileName.substring(0, dotIndex);
    }

}
