/*
 * Static helpers for file names and extensions, stream copying, MIME types, display sizes and
 * dates, SQLite checks and rewriting image links in question text. The copy helpers here are used
 * by the importers and by DocumentCopier, which relies on getMimeType and isSqliteFile.
 * isValidDatabase chains isSqliteFile with a throwaway Room database built from a gzip copy of the
 * input to count complete questions. The rest are small wrappers around platform calls for links,
 * email and theme colours.
 */
package org.eu.thedoc.shelper.zenleren.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.webkit.MimeTypeMap;

import logging.Log2;

import androidx.annotation.AttrRes;
import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.room.Room;

import org.apache.commons.io.IOUtils;

import app.files.AndroidUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.CharacterIterator;
import java.text.SimpleDateFormat;
import java.text.StringCharacterIterator;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import markdown.util.MarkdownConstants;

import org.eu.thedoc.shelper.zenleren.models.question.Question;
import org.eu.thedoc.shelper.zenleren.utils.database.AppDatabase;
import org.eu.thedoc.shelper.zenleren.utils.database.AppMetaDatabase;

public class FileUtils {
    /**
     * Matches case-insensitively against MarkdownConstants.imageExtensions: "photo.PNG" gives
     * "png".
     */
    public static boolean isImageFile(String name) {
        String extension = getFileExtension(name).toLowerCase();
        for (String extImg : MarkdownConstants.imageExtensions) {
            if (extension.equals(extImg)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the text after the last dot: "a.b.jpg" gives "jpg"; a null or empty name, or one
     * without a dot, gives "".
     */
    private static String getFileExtension(String name) {
        int i;
        if (name == null || name.isEmpty() || (i = name.lastIndexOf('.')) < 0) {
            return "";
        }
        return name.substring(i + 1);
    }

    /**
     * Closes both streams after copying, so callers pass freshly opened streams inline and cannot
     * reuse them.
     */
    public static void copyStream(InputStream in, OutputStream out) throws IOException {
        IOUtils.copy(in, out);
        IOUtils.closeQuietly(in);
        IOUtils.closeQuietly(out);
    }

    public static boolean containsIgnoredToken(String title) {
        for (String tk : MarkdownConstants.invalidFileChars) {
            if (title.contains(tk)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Pattern.quote makes each token match literally, so tokens with regex characters are removed
     * as plain text.
     */
    public static String stripIgnoredTokens(String title) {
        for (String tk : MarkdownConstants.invalidFileChars) {
            title = title.replaceAll(java.util.regex.Pattern.quote(tk), "");
        }
        return title;
    }

    @ColorInt
    public static int resolveThemeColor(@NonNull Context context, @AttrRes int attr) {
        TypedValue typedValue = new TypedValue();
        // Passing true follows attribute references to the final value.
        context.getTheme().resolveAttribute(attr, typedValue, true);
        return typedValue.data;
    }

    public static String currentTimestamp() {
        Calendar c = Calendar.getInstance();
        Date date = c.getTime();
        // The US locale keeps the digits ASCII whatever the device language.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd-HHmmss", Locale.US);
        return dateFormat.format(date);
    }

    public static int dpToPx(Context context, int dp) {
        Resources res = context.getResources();
        DisplayMetrics metrics = res.getDisplayMetrics();
        // Truncates toward zero: 10 dp at density 2.75 gives 27 px.
        return (int) (dp * metrics.density);
    }

    public static String getDisplayName(Context ctx, Uri uri) {
        ContentResolver resolver = ctx.getContentResolver();
        // A null projection returns all columns; only the first row's display name is read.
        Cursor cursor = resolver.query(uri, null, null, null, null);
        int idx = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
        cursor.moveToFirst();
        String name = cursor.getString(idx);
        cursor.close();
        return name;
    }

    /**
     * Decimal units: 1,234,567 is divided once to 1234 with the unit moved to M, then printed as
     * 1234/1000.0, giving "1.2 MB"; 1500 skips the loop and prints "1.5 kB".
     */
    public static String formatFileSize(long bytes) {
        if (-1000 < bytes && bytes < 1000) {
            return bytes + " B";
        }
        CharacterIterator ci = new StringCharacterIterator("kMGTPE");
        // The 999,950 limit moves up a unit before rounding would show "1000.0": 999,950 becomes
        // 999 in M and prints "1.0 MB".
        while (bytes <= -999_950 || bytes >= 999_950) {
            bytes /= 1000;
            ci.next();
        }
        return String.format("%.1f %cB", bytes / 1000.0, ci.current());
    }

    public static String getUriExtension(Context context, Uri uri) {
        ContentResolver cr = context.getContentResolver();
        MimeTypeMap mime = MimeTypeMap.getSingleton();
        // Can return null when the resolver has no type or the map does not know it.
        return mime.getExtensionFromMimeType(cr.getType(uri));
    }

    public static String getMimeType(Context context, Uri uri) {
        String mimeType;
        // Content URIs ask their provider; file and other URIs guess from the extension in the URI
        // string, lowercased.
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            ContentResolver cr = context.getContentResolver();
            mimeType = cr.getType(uri);
        } else {
            String fileExtension = MimeTypeMap.getFileExtensionFromUrl(uri
                    .toString());
            mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                    fileExtension.toLowerCase());
        }
        return mimeType;
    }

    /**
     * Reads the first line of cache/server_metadata as epoch milliseconds and formats it in the
     * device locale.
     */
    public static String getLastSyncText(Context context) {
        File metaDataFile = new File(context.getCacheDir(), "server_metadata");
        String syncTime = "No Last sync";
        try {
            FileReader fr = new FileReader(metaDataFile);
            BufferedReader fin = new BufferedReader(fr);
            String lastMod = fin.readLine();
            fin.close();
            fr.close();
            // An empty file yields a null line, which parseLong rejects with
            // NumberFormatException, so a missing, empty or malformed file all keep the default
            // text.
            Long modTime = Long.parseLong(lastMod);
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MMM/yy hh:mm:ss a", Locale.getDefault());
            syncTime = "Last Sync at : " + simpleDateFormat.format(new Date(modTime));
        } catch (NumberFormatException | IOException nfe) {

        }

        Log2.debug("syncTime %s", syncTime);
        return syncTime;
    }

    /**
     * Returns false when the package is not installed.
     */
    public static boolean isPackageEnabled(String packageName, PackageManager pm) {
        boolean enabled = false;
        try {
            ApplicationInfo info = pm.getApplicationInfo(packageName, 0);
            enabled = info.enabled;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return enabled;
    }

    /**
     * Compares the first 16 bytes with the SQLite header text, including its trailing NUL; any
     * failure to open or read returns false.
     */
    public static boolean isSqliteFile(Context context, Uri uri) {
        try {
            InputStream is = context.getContentResolver().openInputStream(uri);
            byte[] buff = new byte[16];
            is.read(buff, 0, 16);
            String buffer = new String(buff);
            is.close();
            return buffer.equals("SQLite format 3\0");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Check if the file is a valid sqlite database and has complete questions
     */
    public static boolean isValidDatabase(Context context, Uri uri) {
        int completeCount = 0;
        if (isSqliteFile(context, uri)) {
            try {
                // Room copies from the prepackaged stream only when the database file does not
                // exist yet, so an earlier test.db is removed first.
                context.deleteDatabase("test.db");
                InputStream inputStream = context.getContentResolver().openInputStream(uri);
                File cachedGz = new File(context.getCacheDir(), "test.db.gz");
                // The input is stored gzip-compressed in the cache and read back through
                // openGzipStream when Room builds the database.
                FileUtils.copyStream(inputStream, new GZIPOutputStream(new FileOutputStream(cachedGz)));
                // Migrations are added so databases with older schemas can still be opened and
                // counted.
                AppDatabase database = Room.databaseBuilder(context, AppDatabase.class, "test.db")
                        .createFromInputStream(() -> openGzipStream(cachedGz))
                        .addMigrations(AppMetaDatabase.migrations)
                        .build();
                completeCount = database.getQuestionDao().countCompleteQuestions();
                database.close();
                if (cachedGz.exists()) {
                    cachedGz.delete();
                }
                context.deleteDatabase("test.db");
                Log2.debug("got %s rows", completeCount);
            } catch (Exception e) {
                Log2.error(e);
            }
        }
        // True only if at least one complete question was counted; a non-SQLite input or any
        // exception leaves the count at 0.
        return completeCount > 0;
    }

    private static InputStream openGzipStream(File cachedGz) throws IOException {
        return new GZIPInputStream(new FileInputStream(cachedGz));
    }

    /**
     * @param replacement the media directory path the image links will point to
     * @return replaced string
     */
    private static String embedMediaLinks(String text, String replacement){
        StringBuffer sb = new StringBuffer();
        Matcher matcher = MarkdownConstants.imageLinkPattern.matcher(text);
        while (matcher.find()) {
            // $ and \ in the file name are escaped so appendReplacement inserts it literally.
            String matched = Matcher.quoteReplacement(matcher.group(1));
            matcher.appendReplacement(sb, ("![](file://" + replacement + "/" + matched + ")").replaceAll(" ", "%20"));
        }
        matcher.appendTail(sb);

        return sb.toString();
    }

    public static void rewriteMediaPaths(@NonNull Question question, String mediaDir) {
        // Quoted because the directory is also placed in the appendReplacement string, where $ and
        // \ would otherwise be read as group references and escapes.
        mediaDir = Matcher.quoteReplacement(mediaDir);
        question.setQuestion(embedMediaLinks(question.getQuestion(), mediaDir));
        question.setAnswer(embedMediaLinks(question.getAnswer(), mediaDir));
    }

    public static void openPrivacyPolicy(Context context) {
        AndroidUtils.openLink(context, "https://zenleren.example/privacy/");
    }

    public static void joinTelegramGroup(Context context) {
        AndroidUtils.openLink(context, "https://t.me/+EXAMPLE_INVITE");
    }

    public static String sanitize(String fileName) {
        return stripIgnoredTokens(fileName);
    }

    public static void sendFeedbackEmail(Context context) {
        // ACTION_SENDTO with a mailto: URI limits the chooser to email apps.
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setData(Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"feedback@mail.example"});
        intent.putExtra(Intent.EXTRA_SUBJECT, String.format("Email from %s:%s", "org.example.zenleren", "2024.8.27"));
        context.startActivity(Intent.createChooser(intent, "Send Email"));
    }

    public static String formatDateTime(Long dateTime) {
        // Formats epoch milliseconds in the device locale with a 12-hour clock and AM/PM marker.
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM yy hh:mm:ss a", Locale.getDefault());
        return dateFormat.format(new Date(dateTime));
    }
}
