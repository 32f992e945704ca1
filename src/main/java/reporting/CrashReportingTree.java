/*
 * A Timber tree that passes warnings and more severe entries on to Crashlytics.
 */
package reporting;

import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import timber.log.Timber;

/**
 * Sends warnings and errors to the crash reports; other levels are dropped.
 */
public class CrashReportingTree extends Timber.Tree {

    @Override
    protected void log(int priority, String tag, String message, Throwable t) {
        // Below WARN is dropped, so WARN, ERROR and ASSERT all pass; the message is logged, and
        // any throwable is also recorded as a non-fatal exception.
        if (priority < Log.WARN) return;
        FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
        crashlytics.log(message);
        if (t != null) crashlytics.recordException(t);
    }
}
