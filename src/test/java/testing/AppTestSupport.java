/*
 * Every controller from launch is kept in a static list, so the @After method can destroy those
 * activities and reset the process-wide singletons, partly through reflection. View, menu and
 * dialog helpers idle the main looper before reading, so UI work posted by the app has run.
 * waitFor is the polling step the other waiting helpers build on. The database helpers move Room
 * work onto a new thread and block until it returns, either on a separate client (inDatabase) or
 * on the app's own (inAppDatabase).
 */
package testing;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.net.Uri;
import android.os.Looper;
import android.text.style.ClickableSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.room.RoomDatabase;
import androidx.viewpager2.widget.ViewPager2;

import org.eu.thedoc.shelper.zenleren.R;
import org.eu.thedoc.shelper.zenleren.models.question.Question;
import org.eu.thedoc.shelper.zenleren.screens.MainActivity;
import org.eu.thedoc.shelper.zenleren.utils.database.AppDatabase;
import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.function.BooleanSupplier;
import java.util.function.Function;
import java.util.function.Predicate;

import javax.imageio.ImageIO;

import app.database.DataManager;
import app.database.MetaDatabaseClient;
import app.lifecycle.PendingChangesGuard;
import app.settings.SettingsFragment;
import dropbox.DropboxSession;
import intents.IntentLauncher;
import me.saket.bettermovementmethod.BetterLinkMovementMethod;
import sg.DatabaseModel;

/**
 * What the app's tests share: starting the app and ending it after each test, waiting while the
 * main looper idles, toasts, dialogs, menus, views and database work off the main thread.
 */
public abstract class AppTestSupport {

    /**
     * Static, so it outlives each test instance; stopApp empties it after every test.
     */
    private static final List<ActivityController<MainActivity>> launched = new ArrayList<>();

    public static ActivityController<MainActivity> launch() {
        // Providers start first so their initialisation has run before the activity is created.
        startProviders();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        launched.add(controller);
        return controller;
    }

    /**
     * Starts the content providers of the merged manifest (the libraries' init providers among
     * them), as Android does when it starts the app's process; Robolectric starts each only when
     * its authority is first asked for.
     */
    public static void startProviders() {
        Context context = RuntimeEnvironment.getApplication();
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PROVIDERS);
            // Asking for each authority makes Robolectric create that provider now. A missing
            // package is rethrown as IllegalStateException.
            for (ProviderInfo provider : info.providers) ShadowContentResolver.getProvider(Uri.parse("content://" + provider.authority));
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Starts the app from its launcher activity and waits until MyDB is listed.
     */
    public static MainActivity start() {
        MainActivity activity = launch().get();
        waitFor(() -> names(activity).contains("MyDB"));
        return activity;
    }

    /**
     * Ends the activities the test started, then empties what the app keeps for the whole process
     * (each test gets a new application and data folder): the listeners of the intent launcher and
     * the exit guard, FileProvider's roots, the clients of the meta and font databases and Dropbox.
     */
    @After
    public void stopApp() throws Exception {
        for (ActivityController<MainActivity> controller : launched) {
            // Only activities not yet destroyed are driven through pause, stop and destroy.
            if (!controller.get().isDestroyed()) controller.pause().stop().destroy();
        }
        launched.clear();
        // The loop walks a copy, so each removal cannot disturb the iteration.
        for (IntentLauncher.ResultListener listener : new ArrayList<>(IntentLauncher.getInstance().getListeners())) {
            IntentLauncher.getInstance().removeListener(listener);
        }
        PendingChangesGuard guard = PendingChangesGuard.getInstance();
        for (PendingChangesGuard.ExitListener listener : new ArrayList<>(guard.getListeners())) {
            guard.removeListener(listener);
        }
        ((Map<?, ?>) staticField(FileProvider.class, "sCache").get(null)).clear();
        // takeStatic nulls the singleton and returns it, so its database can be closed and the
        // next test opens a new one.
        MetaDatabaseClient meta = (MetaDatabaseClient) takeStatic(MetaDatabaseClient.class, "instance");
        if (meta != null) meta.getDatabase().close();
        RoomDatabase fonts = (RoomDatabase) takeStatic(org.eu.thedoc.fonts.databases.AppDatabase.class, "instance");
        if (fonts != null) fonts.close();
        // The session client is only dropped; nothing is closed.
        takeStatic(DropboxSession.class, "client");
    }

    private static Field staticField(Class<?> type, String name) throws ReflectiveOperationException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    private static Object takeStatic(Class<?> type, String name) throws ReflectiveOperationException {
        Field field = staticField(type, name);
        Object value = field.get(null);
        field.set(null, null);
        return value;
    }

    public static void waitFor(BooleanSupplier condition) {
        // Fails with "timed out" after 30 s. The condition is checked every 20 ms, and the main
        // looper is idled before each check.
        long end = System.currentTimeMillis() + 30000;
        // Idling first lets a condition made true by posted work pass without sleeping. Sleeping
        // gives background threads time to progress.
        ShadowLooper.idleMainLooper();
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            ShadowLooper.idleMainLooper();
        }
    }

    @SuppressWarnings("unchecked")
    public static <T extends Fragment> T fragment(MainActivity activity, String tag) {
        return (T) activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    public static <T extends Fragment> T waitForFragment(MainActivity activity, String tag) {
        // The fragment must be both found and resumed, so one still being added is not returned
        // early.
        waitFor(() -> fragment(activity, tag) != null && fragment(activity, tag).isResumed());
        return fragment(activity, tag);
    }

    public static SettingsFragment openSettings(MainActivity activity) {
        activity.getComponent().createNavigator().openSettings();
        return waitForFragment(activity, "settings-fragment");
    }

    public static List<String> toasts() {
        List<String> texts = new ArrayList<>();
        for (Toast toast : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts()) {
            // Only toasts with a custom view are counted, their text read from R.id.toast_text.
            // Toasts without a view are skipped.
            if (toast.getView() != null) {
                texts.add(((TextView) toast.getView().findViewById(R.id.toast_text)).getText().toString());
            }
        }
        return texts;
    }

    public static String latestToast() {
        List<String> texts = toasts();
        // Returns "" when no toast has been shown, so equality asserts fail cleanly instead of
        // throwing.
        return texts.isEmpty() ? "" : texts.get(texts.size() - 1);
    }

    public static void waitForToast(String text) {
        waitFor(() -> toasts().contains(text));
    }

    public static AlertDialog dialog() {
        // Idling first makes a dialog shown by posted work the latest. Any other dialog type fails
        // the cast.
        ShadowLooper.idleMainLooper();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    public static void click(AlertDialog dialog, String label) {
        // Tries the positive, negative and neutral buttons in that order and clicks the first
        // whose text matches.
        for (int which : new int[]{DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_NEUTRAL}) {
            Button button = dialog.getButton(which);
            if (button != null && label.contentEquals(button.getText())) {
                button.performClick();
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        throw new AssertionError("no button " + label);
    }

    /**
     * Types the text into the text input dialog and presses OK.
     */
    public static void enterText(String text) {
        AlertDialog dialog = dialog();
        // Sets the first EditText found in the dialog, depth-first.
        find(dialog.getWindow().getDecorView(), EditText.class).setText(text);
        click(dialog, "OK");
    }

    /**
     * The list of the popup menu shown last.
     */
    private static ListView popupMenu() {
        ShadowLooper.idleMainLooper();
        // Reads the popup window Robolectric recorded last, after idling so a newly posted popup
        // counts.
        return find(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), ListView.class);
    }

    public static void chooseFromMenu(String title) {
        ListView menu = popupMenu();
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if (title.contentEquals(((MenuItem) menu.getAdapter().getItem(i)).getTitle())) {
                // Passes the item's view, position and id, as a real tap on the row would.
                menu.performItemClick(menu.getAdapter().getView(i, null, menu), i, menu.getItemIdAtPosition(i));
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        throw new AssertionError("no menu item " + title);
    }

    public static Menu toolbarMenu(Activity activity) {
        ShadowLooper.idleMainLooper();
        // Idling first lets a pending menu invalidation rebuild the items.
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
    }

    public static <T extends View> List<T> findAll(View view, Class<T> type) {
        List<T> found = new ArrayList<>();
        // Collects in depth-first order, each view before its children, so find returns the first
        // match in that order.
        if (type.isInstance(view)) found.add(type.cast(view));
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                found.addAll(findAll(((ViewGroup) view).getChildAt(i), type));
            }
        }
        return found;
    }

    public static <T extends View> T find(View view, Class<T> type, Predicate<T> test) {
        for (T found : findAll(view, type)) {
            if (test.test(found)) return found;
        }
        // Returns null when nothing matches.
        return null;
    }

    public static <T extends View> T find(View view, Class<T> type) {
        return find(view, type, found -> true);
    }

    public static TextView findText(View view, String text) {
        return find(view, TextView.class, found -> text.contentEquals(found.getText()));
    }

    public static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * The text of that view in each item the list shows (none while there is no list).
     */
    public static List<String> texts(RecyclerView list, int id) {
        List<String> texts = new ArrayList<>();
        // Only the rows currently attached are read, not every adapter item. A null list gives an
        // empty result.
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            texts.add(text(list.getChildAt(i), id));
        }
        return texts;
    }

    /**
     * Lays the list out tall enough to hold its items and returns the one at that position.
     */
    public static View itemAt(RecyclerView list, int position) {
        // An exact 1080 x 8000 pass lets many rows bind at once, so a position far down the list
        // has a view holder to return.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 8000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Hands the span to the text view's movement method as a tap (or a long press) on it does;
     * the legacy graphics here don't measure text well enough to aim a touch.
     */
    public static void tap(TextView view, ClickableSpan span, boolean longPress) {
        try {
            Method dispatch = BetterLinkMovementMethod.class.getDeclaredMethod(
                    longPress ? "dispatchUrlLongClick" : "dispatchUrlClick", TextView.class, ClickableSpan.class);
            dispatch.setAccessible(true);
            // Runs the private click handler on the view's own movement method, which must be a
            // BetterLinkMovementMethod, then idles the main looper.
            dispatch.invoke(view.getMovementMethod(), view, span);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the work on a worker thread, as Room requires, and returns its result.
     */
    public static <T> T offMain(Callable<T> work) {
        FutureTask<T> task = new FutureTask<>(work);
        // A new thread per call. get blocks the caller until the work ends.
        new Thread(task).start();
        try {
            return task.get();
        } catch (Exception e) {
            // A failure in the work arrives wrapped in ExecutionException and is rethrown as
            // RuntimeException.
            throw new RuntimeException(e);
        }
    }

    /**
     * Opens the database files/DB/name on its own client off the main thread, runs the work on
     * it and closes it. Only for a database the app doesn't hold open: a second client opened
     * beside the app's can deadlock with it until SQLite gives up ("database is locked").
     */
    public static <T> T inDatabase(Context context, String name, Function<AppDatabase, T> work) {
        return offMain(() -> {
            AppDatabase db = DataManager.openDatabase(context, name);
            try {
                return work.apply(db);
            } finally {
                // Closed even when the work throws, so no second client stays open.
                db.close();
            }
        });
    }

    /**
     * Runs the work off the main thread on the app's own client of that database.
     */
    public static <T> T inAppDatabase(MainActivity activity, String name, Function<AppDatabase, T> work) {
        // The app's client is not closed here, since the app keeps using it.
        return offMain(() -> work.apply(activity.getComponent().getDbManager().getDatabase(name)));
    }

    /**
     * A database file in files/DB with one question, its log stamped with the given time.
     */
    public static File makeDatabase(Context context, String name, long timestamp) {
        inDatabase(context, name, db -> {
            db.getQuestionDao().insert(new Question("Question of " + name, "Answer"));
            // Sets the log's timestamp after the insert, so the file carries the time given.
            db.getLogDao().updateTimestamp(timestamp);
            return null;
        });
        // Deletes the rollback journal beside it, so only the database file remains in files/DB.
        new File(context.getFilesDir(), "DB/" + name + "-journal").delete();
        return new File(context.getFilesDir(), "DB/" + name);
    }

    public static File write(File file, String text) throws IOException {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    public static File writeImage(File file, int width, int height) throws IOException {
        file.getParentFile().mkdirs();
        // A new BufferedImage is all black, so the file is a plain PNG of that size.
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", file);
        return file;
    }

    /**
     * The study card shown at that page.
     */
    public static View card(MainActivity activity, int position) {
        ViewPager2 pager = activity.findViewById(R.id.pager);
        if (pager == null) return null;
        // The pager's first child is its internal RecyclerView. Returns null when that page has no
        // bound holder.
        RecyclerView.ViewHolder holder = ((RecyclerView) pager.getChildAt(0)).findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }

    /**
     * The names the Databases screen lists.
     */
    public static List<String> names(MainActivity activity) {
        return texts(activity.findViewById(R.id.database_list), R.id.database_title);
    }

    public static DatabaseModel meta(MainActivity activity, String name) {
        // The lookup runs off the main thread through the app's meta database client.
        return offMain(() -> activity.getComponent().getDbManager().getMetaDatabase().getMetaDao().findByName(name));
    }

    /**
     * The card of that database on the Databases screen.
     */
    public static View card(MainActivity activity, String name) {
        RecyclerView list = activity.findViewById(R.id.database_list);
        // Only cards currently attached are searched. AssertionError is thrown when the name is
        // not among them.
        for (int i = 0; i < list.getChildCount(); i++) {
            View card = list.getChildAt(i);
            if (name.equals(text(card, R.id.database_title))) return card;
        }
        throw new AssertionError("not listed: " + name);
    }

    /**
     * Opens the card's menu and returns the titles it offers.
     */
    public static List<String> openCardMenu(MainActivity activity, String name) {
        // The card's menu button shows a popup, whose item titles are collected in adapter order.
        card(activity, name).findViewById(R.id.database_menu_button).performClick();
        ListView menu = popupMenu();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            titles.add(((MenuItem) menu.getAdapter().getItem(i)).getTitle().toString());
        }
        return titles;
    }

    public static void chooseFromCardMenu(MainActivity activity, String name, String title) {
        // Opens the menu first, since chooseFromMenu acts on the latest popup.
        openCardMenu(activity, name);
        chooseFromMenu(title);
    }
}
