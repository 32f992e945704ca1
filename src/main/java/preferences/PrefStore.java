/*
 * Wraps a single private SharedPreferences file with typed getters and setters, each reading or
 * writing one key. The overloads that take a string resource look up its text and use that as the
 * key, so the same setting can be reached either way. Writes use apply, which commits in the
 * background, so a read soon afterwards sees the new value but the disk write may still be
 * pending. The backup folder methods all read and write one fixed key.
 */
package preferences;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.StringRes;

import org.eu.thedoc.markdown.models.MarkdownStyle;

/**
 * One named SharedPreferences file. Keys are strings, or string resources whose text is the key.
 */
public class PrefStore {

    private static final String KEY_TREE_URI = "backup_tree_uri";
    private final Context context;
    private final SharedPreferences preferences;

    public PrefStore(Context context, String name) {
        // The application context is kept for resolving resource keys, so the store does not hold
        // on to an activity.
        this.context = context.getApplicationContext();
        this.preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public String getString(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    public String getString(@StringRes int key, String defaultValue) {
        return getString(context.getString(key), defaultValue);
    }

    public int getInt(String key, int defaultValue) {
        return preferences.getInt(key, defaultValue);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    public boolean getBoolean(@StringRes int key, boolean defaultValue) {
        return getBoolean(context.getString(key), defaultValue);
    }

    public void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public void putInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public void putBoolean(@StringRes int key, boolean value) {
        putBoolean(context.getString(key), value);
    }

    /**
     * The folder the user picked for backups, as a SAF tree URI string.
     */
    public boolean hasTreeUri() {
        // This is true once any value has been put under the key, even an empty string.
        return preferences.contains(KEY_TREE_URI);
    }

    public String getTreeUri() {
        // The same key as getBackupUri; this getter gives null when the key is unset, while
        // getBackupUri gives an empty string.
        return getString(KEY_TREE_URI, null);
    }

    public String getBackupUri() {
        return getString(KEY_TREE_URI, "");
    }

    public void setBackupUri(String uri) {
        putString(KEY_TREE_URI, uri);
    }

    public MarkdownStyle getTheme() {
        // The preferences are not read here: each call returns a newly built default style.
        return new MarkdownStyle();
    }
}
