package app.databases.list;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;

import org.eu.thedoc.shelper.zenleren.R;
import org.eu.thedoc.shelper.zenleren.screens.MainActivity;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

import intents.IntentLauncher;
import sg.DatabaseModel;

/**
 * Drives the Databases screen as a user would: the list, its card menus, dialogs and toasts.
 */
public final class DatabaseScreenSupport {

    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Starts the app from its launcher activity and waits until MyDB is listed.
     */
    public static MainActivity start() {
        // FileProvider keeps the roots of the first test's data folder in a static cache, and the
        // IntentLauncher singleton keeps the screens of activities that other tests left started.
        try {
            Field roots = FileProvider.class.getDeclaredField("sCache");
            roots.setAccessible(true);
            ((Map<?, ?>) roots.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        for (IntentLauncher.ResultListener listener : new ArrayList<>(IntentLauncher.getInstance().getListeners())) {
            IntentLauncher.getInstance().removeListener(listener);
        }
        MainActivity activity = launch().get();
        waitFor(() -> names(activity).contains("MyDB"));
        return activity;
    }

    private static final List<ActivityController<MainActivity>> launched = new ArrayList<>();

    public static ActivityController<MainActivity> launch() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        launched.add(controller);
        return controller;
    }

    /**
     * Ends the activities a test started, so that their screens stop listening to the app's
     * shared helpers before the next test.
     */
    public static void stopAll() {
        for (ActivityController<MainActivity> controller : launched) {
            if (!controller.get().isDestroyed()) controller.pause().stop().destroy();
        }
        launched.clear();
    }

    public static List<String> names(MainActivity activity) {
        List<String> names = new ArrayList<>();
        RecyclerView list = activity.findViewById(R.id.database_list);
        if (list == null) return names;
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.database_title)).getText().toString());
        }
        return names;
    }

    /**
     * Runs database work off the main thread, as Room requires.
     */
    public static <T> T offMain(Callable<T> work) {
        try {
            return Executors.newSingleThreadExecutor().submit(work).get();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static DatabaseModel meta(MainActivity activity, String name) {
        return offMain(() -> activity.getComponent().getDbManager().getMetaDatabase().getMetaDao().findByName(name));
    }

    public static View card(MainActivity activity, String name) {
        RecyclerView list = activity.findViewById(R.id.database_list);
        for (int i = 0; i < list.getChildCount(); i++) {
            View card = list.getChildAt(i);
            if (name.contentEquals(((TextView) card.findViewById(R.id.database_title)).getText())) return card;
        }
        throw new AssertionError("not listed: " + name);
    }

    /**
     * Opens the card's menu and returns the titles it offers.
     */
    public static List<String> openCardMenu(MainActivity activity, String name) {
        card(activity, name).findViewById(R.id.database_menu_button).performClick();
        ShadowLooper.idleMainLooper();
        List<String> titles = new ArrayList<>();
        ListView menu = popupList();
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            titles.add(((MenuItem) menu.getAdapter().getItem(i)).getTitle().toString());
        }
        return titles;
    }

    public static void chooseFromCardMenu(MainActivity activity, String name, String title) {
        List<String> titles = openCardMenu(activity, name);
        ListView menu = popupList();
        int position = titles.indexOf(title);
        assertTrue("no menu item " + title, position >= 0);
        menu.performItemClick(menu.getAdapter().getView(position, null, menu), position, position);
        ShadowLooper.idleMainLooper();
    }

    @SuppressWarnings("unchecked")
    private static ListView popupList() {
        try {
            Object global = Class.forName("android.view.WindowManagerGlobal").getMethod("getInstance").invoke(null);
            Field field = global.getClass().getDeclaredField("mViews");
            field.setAccessible(true);
            List<View> views = (List<View>) field.get(global);
            for (int i = views.size() - 1; i >= 0; i--) {
                ListView list = find(views.get(i), ListView.class);
                if (list != null && list.getAdapter() != null && list.getAdapter().getItem(0) instanceof MenuItem) return list;
            }
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        fail("no popup menu");
        return null;
    }

    public static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    public static AlertDialog dialog() {
        ShadowLooper.idleMainLooper();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    public static void click(AlertDialog dialog, String label) {
        for (int which : new int[]{DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE}) {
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
        find(dialog.getWindow().getDecorView(), android.widget.EditText.class).setText(text);
        click(dialog, "OK");
    }

    public static List<String> toasts() {
        List<String> texts = new ArrayList<>();
        for (Toast toast : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts()) {
            if (toast.getView() != null) {
                texts.add(((TextView) toast.getView().findViewById(R.id.toast_text)).getText().toString());
            }
        }
        return texts;
    }

    public static void waitForToast(String text) {
        waitFor(() -> toasts().contains(text));
    }
}
