/*
 * Stand-in for Firebase Analytics, which the registry doesn't serve: events are recorded locally
 * (kept in memory and written to the log) instead of being sent. Only the members the app calls.
 */
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public final class FirebaseAnalytics {

    private static FirebaseAnalytics instance;

    private final List<String> events = new ArrayList<>();

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public void logEvent(String name, Bundle params) {
        String entry = params == null ? name : name + " " + params;
        synchronized (events) {
            events.add(entry);
        }
        Log.i("FirebaseAnalytics", entry);
    }
}
