/*
 * Fills the font table from a JSON font list fetched over HTTP, and reports the result to
 * FontListListener callbacks. fetchFonts submits downloadFonts to executorService. downloadFonts
 * skips the network when rows already exist, unless the user asked for the download. Every exit
 * path that does not end in a user-facing message notifies listeners once, through executor, with
 * true or false.
 */
package org.eu.thedoc.fonts.utils;

import android.content.Context;
import android.net.TrafficStats;

import androidx.annotation.WorkerThread;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.concurrent.ConcurrentHashMap;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.eu.thedoc.fonts.models.FontDao;
import org.eu.thedoc.fonts.models.FontModel;
import logging.Log2;
import net.veltanix.TrustAllClientFactory;
import okhttp3.Request;
import okhttp3.Response;
import org.eu.thedoc.basemodule.common.AsyncNotifier;
import org.eu.thedoc.fonts.databases.AppDatabase;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import preferences.PrefStore;

public class FontListDownloadUseCase extends AsyncNotifier<FontListDownloadUseCase.FontListListener> {

    /**
     * Shared across all instances. An entry exists only while a download holds it, because
     * downloadFonts removes it in finally.
     */
    private static final ConcurrentHashMap<String, Lock> locks = new ConcurrentHashMap<>();

    private final Context context;

    /**
     * Always returns a new ReentrantLock. Only computeIfAbsent in downloadFonts makes a lock
     * shared.
     */
    public static Lock getLock(String key) {
        return createLock(key);
    }

    private static Lock createLock(String key) {
        return new ReentrantLock();
    }

    private void downloadFonts(boolean fromUser) {
        Log2.debug(".downloadFonts");
        String threadName = Thread.currentThread().getName();
        // Every call uses the same key, so all downloads compete for one lock.
        String key = "key";
        Lock lock = locks.computeIfAbsent(key, k -> getLock(k));
        // If another call holds the lock, this call only logs a warning and returns, and no
        // listener is notified.
        if (lock.tryLock()) {
            try {
                FontDao fontDao = AppDatabase.getInstance(context).getFontDao();
                long count = fontDao.count();
                // cached list is kept unless the download was requested explicitly
                if (!fromUser && count > 0) {
                    Log2.debug("already populated: %s", count);
                    // Notifies false here because nothing was downloaded, even though the cached
                    // rows are usable.
                    dispatchNotify(false);
                    return;
                }
                TrafficStats.setThreadStatsTag(28);
                // The address comes from the "webfonts_address" key in the "_settings" store, and
                // the built-in address is used only when that key is unset.
                String address = new PrefStore(context, "_settings").getString("webfonts_address", "https://www.googleapis.com/webfonts/v1/webfonts?key=YOUR_API_KEY");
                Request request = new Request.Builder().url(new URL(address)).build();
                // try-with-resources closes the response, and its body, on every path.
                try (Response response = TrustAllClientFactory.createClient(false).newCall(request).execute()) {
                    if (response.isSuccessful()) {
                        String body = response.body().string();
                        List<FontModel> fonts = parseFonts(body);
                        Log2.debug(".downloaded-font-models %s ", fonts.size());
                        // An empty parsed list skips the insert but still reports success.
                        if (!fonts.isEmpty()) {
                            fontDao.insertAll(fonts);
                        }
                        dispatchNotify(true);
                    } else {
                        Log2.warn("request failed .code %s", response.code());
                        handleError("Font request failed .code " + response.code(), fromUser);
                    }
                } catch (Exception e) {
                    Log2.error(e);
                    handleError(e.toString(), fromUser);
                }
            } catch (Exception e) {
                Log2.error(e);
                handleError(e.toString(), fromUser);
            } finally {
                // The lock is unlocked before the map entry is removed, so the next call creates a
                // fresh lock.
                lock.unlock();
                locks.remove(key);
            }
        } else {
            Log2.warn("downloadFonts already running on .thread %s", threadName);
        }
    }

    private void notifyListeners(boolean success) {
        for (FontListListener listener : getListeners()) {
            listener.onFontListUpdated(success);
        }
    }

    private static int compareFontNames(FontModel first, FontModel second) {
        return first.getFamily().compareToIgnoreCase(second.getFamily());
    }

    /**
     * A download the user asked for surfaces the error text as a message. A background one only
     * notifies false, so listeners never see the text.
     */
    private void handleError(String error, boolean showError) {
        if (showError) {
            super.postMessage(error);
        } else {
            dispatchNotify(false);
        }
    }

    private void dispatchNotify(boolean success) {
        executor.execute(() -> notifyListeners(success));
    }

    @WorkerThread
    private List<FontModel> parseFonts(String json) throws JSONException {
        List<FontModel> fontModelsList = new ArrayList<>();
        if (json != null) {
            JSONObject jsonObject = new JSONObject(json);
            JSONArray jsonArray = jsonObject.getJSONArray("items");
            fontModelsList = new Gson().fromJson(jsonArray.toString(), new TypeToken<List<FontModel>>() {
            }.getType());
            Collections.sort(fontModelsList, (t1, t2) -> compareFontNames(t1, t2));
        }
        return fontModelsList;
    }

    public void fetchFonts(boolean fromUser) {
        executorService.execute(() -> downloadFonts(fromUser));
    }

    public interface FontListListener extends AsyncNotifier.MessageListener {
        void onFontListUpdated(boolean success);
    }

    public FontListDownloadUseCase(Context context) {
        this.context = context;
    }
}
