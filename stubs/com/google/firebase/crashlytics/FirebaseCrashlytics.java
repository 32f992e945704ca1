// Stand-in for com.google.firebase:firebase-crashlytics, which the package registry does not
// serve (and whose crash service cannot be reached from here). Only the members this app uses
// are here; they keep and send nothing.
package com.google.firebase.crashlytics;

public class FirebaseCrashlytics {

    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    private FirebaseCrashlytics() {
    }

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    /**
     * Ignored here; the library stores the flag across app launches.
     */
    public void setCrashlyticsCollectionEnabled(boolean enabled) {
    }

    public void log(String message) {
    }

    public void recordException(Throwable throwable) {
    }
}
