// Stand-in for Firebase Crashlytics (not served by the registry): the members the app calls.
// Recorded exceptions go to the Android log instead of a crash-report server.
package com.google.firebase.crashlytics;

import android.util.Log;

public class FirebaseCrashlytics {
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public void recordException(Throwable throwable) {
        Log.w("Crashlytics", "recorded exception", throwable);
    }
}
