/*
 * Derives a local file name for a URI. Non-content URIs use their last path segment. Content URIs
 * use the provider's display name, fall back to the last segment without whitespace, and get an
 * extension from the MIME type when theirs is missing or unknown. getSafeFileName replaces an
 * empty result with a random name and trims ".bin" from ".gpg.bin" and ".aes.bin" names.
 */
package app.files;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.webkit.MimeTypeMap;

import java.security.SecureRandom;

import org.apache.commons.lang3.RandomStringUtils;

public class UriFileNames {
    private static String resolveFileName(Context context, Uri uri) {
        String fileName;
        if (!"content".equals(uri.getScheme())) {
            fileName = uri.getLastPathSegment();
        } else {
            String result = queryDisplayName(context, uri);
            if (result.isEmpty()) {
                // Whitespace is removed from the fallback segment, so "my file" becomes "myfile".
                result = uri.getLastPathSegment().replaceAll("\\s", "");
            }
            fileName = result;

            String extension = "";
            int cut = fileName.lastIndexOf(".");
            // An extension only counts if MimeTypeMap knows it. A name like "notes.xyz" with an
            // unknown "xyz" gets the MIME-derived extension appended, giving for example
            // "notes.xyz.txt".
            if (cut == -1 || MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileName.substring(cut + 1)) == null) {
                // no extension information, determine using mime type
                String mimeType = context.getContentResolver().getType(uri);
                extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
                // When no extension maps to the MIME type, the name is left as it is.
                if (extension != null)
                    fileName = fileName + "." + extension;
            }
        }
        // Slashes become dashes so the name stays a single path component; for example "a/b.txt"
        // becomes "a-b.txt".
        if (!fileName.equals("")) fileName = fileName.replaceAll("/", "-");
        return fileName;
    }

    private static String queryDisplayName(Context context, Uri uri) {
        String name = "";
        String mimeType = context.getContentResolver().getType(uri);
        // The display name is only queried when the provider reports a MIME type; otherwise the
        // empty string triggers the caller's fallback.
        if (mimeType != null) {
            Cursor cursor = context.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null);
            try {
                if (cursor != null && cursor.moveToFirst()) {
                    name = cursor.getString(0);
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return name;
    }

    public static String getSafeFileName(Context context, Uri uri) {
        String fileName = resolveFileName(context, uri);
        if (fileName.isEmpty()) {
            // Six random letters and digits drawn with SecureRandom stand in for a name that could
            // not be resolved.
            fileName = RandomStringUtils.random(6, 0, 0, true, true, null, new SecureRandom());
        }
        // Cutting 4 characters removes ".bin", so "key.gpg.bin" becomes "key.gpg"; at most one of
        // the two suffix checks can match.
        if (fileName.endsWith(".gpg.bin")) {
            fileName = fileName.substring(0, fileName.length() - 4);
        }
        if (fileName.endsWith(".aes.bin")) {
            fileName = fileName.substring(0, fileName.length() - 4);
        }
        return fileName;
    }
}
