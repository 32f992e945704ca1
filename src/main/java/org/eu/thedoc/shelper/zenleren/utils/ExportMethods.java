/*
 * Imports question sets into a named database from CSV, JSON or a zip archive, and exports them
 * back as CSV, JSON or zip. Each import reports its outcome only through an ImportCallback, with
 * the number of inserted rows on success. The zip import extracts to a cache folder, runs
 * importCsv on the CSV it finds, and, through a wrapping callback, copies the archive's Media
 * images into the app's per-database media folder only after the rows were inserted. The zip
 * export reverses this, writing the CSV and that media folder into one archive.
 */
package org.eu.thedoc.shelper.zenleren.utils;

import android.content.Context;
import android.net.Uri;

import logging.Log2;

import app.database.DataManager;

import app.sync.MediaFileLister;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import com.opencsv.CSVReader;
import com.opencsv.CSVWriter;
import com.opencsv.ICSVWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.eu.thedoc.shelper.zenleren.models.question.Question;
import org.eu.thedoc.shelper.zenleren.models.question.QuestionDao;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import net.lingala.zip4j.model.ZipParameters;

import org.apache.commons.io.IOUtils;

public class ExportMethods {
    /**
     * Used for the content resolver, the cache directory and the files directory.
     */
    private final Context context;

    public ExportMethods(Context context) {
        this.context = context;
    }

    /**
     * The ques, ans and book arguments are 1-based column indexes; book set to -1 means the file
     * has no bookmark column. The whole file is read into memory before any row is inserted.
     */
    public void importCsv(Uri uri, String database, Integer ques, Integer ans, Integer book, ImportCallback importCallback) {
        Log2.debug("got uri %s", uri.toString());
        QuestionDao questionDao = DataManager.openDatabase(context, database).getQuestionDao();
        List<Question> questionsCollection = new ArrayList<>();
        // A row shorter than the larger of the question and answer indexes is skipped; with ques=1
        // and ans=2 a row needs at least 2 cells, while the bookmark column is optional.
        int minColumns = ans > ques ? ans : ques;
        try {
            InputStream inputStream = context.getContentResolver().openInputStream(uri);
            List<String[]> lines;
            try (CSVReader reader = new CSVReader(new InputStreamReader(inputStream))) {
                lines = new ArrayList<>(reader.readAll());
            }
            boolean bookmark;
            String question, answer;
            for (String[] line : lines) {
                if (line.length >= minColumns) {
                    // Only a row with an empty question and a non-empty answer is dropped here; a
                    // row with both cells empty still passes.
                    if (line[ques - 1].isEmpty() && !line[ans - 1].isEmpty()) continue;
                    Log2.debug("operating on %s", Arrays.toString(line));
                    // True only when a bookmark column is set, the row reaches it and the cell
                    // parses as true ignoring case: "TRUE" gives true, "yes" or "1" give false.
                    bookmark = book != -1 && line.length >= book && !line[book - 1].isEmpty()
                            && Boolean.parseBoolean(line[book - 1]);
                    question = line[ques - 1];
                    answer = line[ans - 1];
                    // Drops the header row that exportCsv writes.
                    if (question.equals("Question") && answer.equals("Answer")) {
                        continue;
                    }
                    questionsCollection.add(new Question(question, answer, bookmark));
                }
            }
            // All rows go in one call after parsing, so a failure while reading the CSV stops
            // before anything is inserted.
            List<Long> ids = questionDao.insertAll(questionsCollection);
            int transacted = ids.size();
            // No ids, such as for a file holding only a header, counts as an error.
            if (transacted == 0) {
                importCallback.onError(database, "0 transactions");
            } else {
                importCallback.onSuccess(database, "", transacted);
            }
        } catch (Throwable io) {
            Log2.error(io);
            importCallback.onError(database, io.toString());
        }
    }

    /**
     * Expects a JSON array of objects that Gson maps onto Question fields; the stream is read
     * whole and decoded as UTF-8.
     */
    public void importJson(Uri uri, String database, ImportCallback importCallback) {
        QuestionDao questionDao = DataManager.openDatabase(context, database).getQuestionDao();
        List<Question> questionsCollection = new ArrayList<>();
        try {
            InputStream inputStream = context.getContentResolver().openInputStream(uri);
            byte[] buffer = IOUtils.toByteArray(inputStream);
            inputStream.close();
            String jsonUtf8 = new String(buffer, StandardCharsets.UTF_8);
            Log2.debug("json content %s", jsonUtf8);
            // The anonymous TypeToken subclass keeps the generic List<Question> type for Gson.
            questionsCollection.addAll(new Gson().fromJson(jsonUtf8, new TypeToken<List<Question>>() {
            }.getType()));
            List<Long> ids = questionDao.insertAll(questionsCollection);
            int transacted = ids.size();
            if (transacted == 0) {
                importCallback.onError(database, "0 transactions");
            } else {
                importCallback.onSuccess(database, "", transacted);
            }
        } catch (Throwable io) {
            Log2.error(io);
            importCallback.onError(database, io.toString());
        }
    }

    /**
     * The zip is expected to hold a CSV at its top level and optional images under a Media folder,
     * the layout exportZip writes; column indexes are passed on to importCsv.
     */
    public void importZip(Uri uri, String database, Integer ques, Integer ans, Integer book, ImportCallback importCallback) {
        try {
            Log2.debug("importing %s", uri);
            InputStream inputStream = context.getContentResolver().openInputStream(uri);
            // Temporary copy at cache/<database>.zip; any earlier file or directory with that name
            // is removed first.
            File tmp_file = new File(context.getCacheDir(), database + ".zip");
            if (tmp_file.exists()) {
                Log2.debug("%s exists", tmp_file.getAbsolutePath());
                if (tmp_file.isDirectory()) {
                    org.apache.commons.io.FileUtils.deleteDirectory(tmp_file);
                } else if (tmp_file.delete()) {
                    Log2.debug("%s exists. deleting...", tmp_file.getAbsolutePath());
                }
            }
            FileUtils.copyStream(inputStream, new FileOutputStream(tmp_file));
            if (new net.lingala.zip4j.ZipFile(tmp_file).isValidZipFile()) {
                // Extraction target cache/<database>, wiped first so files from an earlier import
                // do not mix in.
                File extractDir = new File(context.getCacheDir(), database);
                if (extractDir.exists()) {
                    Log2.debug("%s exists. deleting...", extractDir.getAbsolutePath());
                    org.apache.commons.io.FileUtils.deleteDirectory(extractDir);
                }
                // An entry that would land outside extractDir makes extractZip throw, which the
                // catch below reports.
                extractZip(tmp_file, extractDir); // extract
                File[] files = extractDir.listFiles();
                if (files != null && files.length > 0) {
                    String csvPath = "";
                    // Only top-level files are checked; if several names end with "csv", the last
                    // one listed wins.
                    for (File file : files) {
                        if (file.getName().endsWith("csv")) {
                            csvPath = file.getAbsolutePath();
                        }
                    }
                    if (!csvPath.isEmpty()) {
                        // The wrapping callback copies media only after the rows were inserted;
                        // errors from importCsv are passed on unchanged.
                        importCsv(Uri.fromFile(new File(csvPath)), database, ques, ans, book, new ImportCallback() {
                            @Override
                            public void onSuccess(String database, String message, long size) {
                                try {
                                    // File drops the doubled slashes, so this is filesDir/Media,
                                    // the same folder exportZip reads from.
                                    File mediaDir = new File(context.getFilesDir(), "//Media//");
                                    File[] images = MediaFileLister.listImageFiles(new File(extractDir, "Media"));
                                    if (images != null && images.length > 0) {
                                        File dbDir = new File(mediaDir, database);
                                        if (!dbDir.exists()) {
                                            if (dbDir.mkdirs()) {
                                                Log2.debug("creating media folder %s", dbDir.getAbsolutePath());
                                            }
                                        }
                                        for (File file : images) {
                                            Log2.debug("copying %s to %s", file, dbDir);
                                            org.apache.commons.io.FileUtils.copyFileToDirectory(file, dbDir);
                                        }
                                    } else {
                                        Log2.debug("No Images in Zip File");
                                    }
                                    // The extracted folder is removed only on this success path;
                                    // after an error it stays until the next import of the same
                                    // database clears it.
                                    if (extractDir.exists() && extractDir.isDirectory()) {
                                        Log2.debug("deleting %s", extractDir.getAbsolutePath());
                                        org.apache.commons.io.FileUtils.deleteDirectory(extractDir);
                                    }
                                    importCallback.onSuccess(database, message, size);
                                } catch (IOException e) {
                                    Log2.error(e);
                                    importCallback.onError(database, e.getLocalizedMessage());
                                }
                            }

                            @Override
                            public void onError(String database, String message) {
                                importCallback.onError(database, message);
                            }
                        });
                    } else {
                        importCallback.onError(database, "No CSV File in zip");
                    }

                } else {
                    importCallback.onError(database, "Empty zip file");
                }
            } else {
                importCallback.onError(database, "Invalid zip file");
            }
        } catch (IOException io) {
            Log2.error(io);
            importCallback.onError(database, io.getLocalizedMessage());
        }
    }

    /**
     * Writes every entry under destDir, creating folders as needed, and throws before writing any
     * entry whose path resolves outside destDir.
     */
    private static void extractZip(File zip, File destDir) throws IOException {
        String basePath = destDir.getCanonicalPath();
        try (ZipFile zipFile = new ZipFile(zip)) {
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                File target = new File(destDir, entry.getName());
                String targetPath = target.getCanonicalPath();
                // With destDir /cache/db, entry "../x" resolves to /cache/x and is rejected; the
                // added separator keeps /cache/db2/x from passing as a prefix match of /cache/db.
                if (!targetPath.equals(basePath) && !targetPath.startsWith(basePath + File.separator)) {
                    throw new IOException("Entry is outside of the target dir: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    target.mkdirs();
                    continue;
                }
                // Parents are created for each file because an archive need not list its directory
                // entries.
                File parent = target.getParentFile();
                if (parent != null && !parent.exists()) {
                    parent.mkdirs();
                }
                FileUtils.copyStream(zipFile.getInputStream(entry), new FileOutputStream(target));
            }
        }
    }

    /**
     * size in onSuccess is the number of inserted rows; message may be empty.
     */
    public interface ImportCallback {
        void onSuccess(String database, String message, long size);

        void onError(String database, String message);
    }

    /**
     * Writes a header row and then one row per question, with the bookmark as "true" or "false".
     * Returns the path, or an empty string if writing fails.
     */
    public String exportCsv(File export, String database) {
        QuestionDao questionDao = DataManager.openDatabase(context, database).getQuestionDao();
        List<Long> ids = new ArrayList<>(questionDao.getAllIds());
        String path = "";
        ICSVWriter csvWriter = null;
        try {
            csvWriter = new CSVWriter(new FileWriter(export));
            Log2.info("Got %s id", ids.size());
            // This header matches the row importCsv skips, so an export read back with columns 1,
            // 2 and 3 does not import the header as a question.
            csvWriter.writeNext(new String[]{"Question", "Answer", "Bookmark"});
            for (Long id : ids) {
                // Each question is loaded separately by id, in the order getAllIds returns.
                final Question question = questionDao.getById(id);
                csvWriter.writeNext(
                        new String[]{
                                question.getQuestion(),
                                question.getAnswer(),
                                String.valueOf(question.isBookmarked())
                        });
            }
            csvWriter.close();
            path = export.getAbsolutePath();
        } catch (IOException io) {
            Log2.error(io);
        }
        return path;
    }

    /**
     * Writes a JSON array of objects with id (as a string), question, answer and bookmarked. Returns
     * the path, or an empty string on failure.
     */
    public String exportJson(File export, String database) {
        QuestionDao questionDao = DataManager.openDatabase(context, database).getQuestionDao();
        List<Long> ids = new ArrayList<>(questionDao.getAllIds());
        String path = "";
        JSONArray array = new JSONArray();
        JSONObject object;
        String json;
        try {
            for (Long id : ids) {
                final Question question = questionDao.getById(id);
                object = new JSONObject();
                // The id is written as a string, while bookmarked stays a JSON boolean.
                object.put("id", String.valueOf(question.getId()));
                object.put("question", question.getQuestion());
                object.put("answer", question.getAnswer());
                object.put("bookmarked", question.isBookmarked());
                array.put(object);
            }
            json = array.toString();
            Writer writer = new FileWriter(export);
            writer.write(json);
            writer.close();
            path = export.getAbsolutePath();

        } catch (JSONException | IOException e) {
            Log2.error(e);
        }

        return path;
    }

    /**
     * Builds cache/<database>.csv with exportCsv, then adds it and any files in the database's
     * media folder to the archive at export.
     */
    public String exportZip(File export, String database) throws IOException {
        Log2.debug("exporting SHZIP %s", export);
        List<File> filesToZip = new ArrayList<>();
        File tmp_file = new File(context.getCacheDir(), database + ".csv");
        String dest_file = exportCsv(tmp_file, database);
        // Same folder that importZip copies images into.
        File mediaFolder = new File(context.getFilesDir(), "//Media//");
        File mediadb = new File(mediaFolder, database);
        File[] files = mediadb.listFiles();
        if (files != null) filesToZip.addAll(Arrays.asList(files));
        // The CSV sits at the archive root, where importZip looks for it.
        new net.lingala.zip4j.ZipFile(export).addFile(dest_file);
        if (filesToZip.size() > 0) {
            ZipParameters zipParams = new ZipParameters();
            // Media files go under a Media folder, the path importZip reads images from.
            zipParams.setRootFolderNameInZip("Media");
            new net.lingala.zip4j.ZipFile(export).addFiles(filesToZip, zipParams);
        }
        return export.getAbsolutePath();
    }
}
