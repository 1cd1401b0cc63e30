/*
 * Handles an incoming link that selects a weather icon theme, then always reopens the main
 * forecast screen in a new, cleared task. The sender's package name comes from a "packageName"
 * extra or, failing that, from the creator of an attached PendingIntent. Only a VIEW intent, or
 * one with the receiver action, that carries data is passed to handleDeepLink. handleDeepLink
 * writes the theme preferences only when that package name is known.
 */
package com.zalrotra.weatherinterface;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import java.util.List;

import app.weather.AppLogger2;
import app.weather.PreferenceStore;

public class WeatherIconHandlerActivity extends Activity {

    /**
     * Starts at 0 and is not loaded from preferences in this class.
     */
    private int remainingBadges = 0;
    private PreferenceStore preferences;
    /**
     * Stays empty unless onCreate finds a package name, and an empty value blocks every preference
     * write in handleDeepLink.
     */
    private String packageName = "";

    /**
     * Accepts hosts "set" or "set-wx-icon" in any case, followed by at least three path segments
     * with "icn" first. For example, a path of icn/12/1 stores theme 12 with the premium flag
     * true. The second segment must be numeric; otherwise the theme is stored as -1. Only the
     * exact string "1" counts as premium.
     */
    private void handleDeepLink(Uri deepLink) {
        String host = deepLink.getHost();

        if (host != null) {
            if (host.equalsIgnoreCase("set") || host.equalsIgnoreCase("set-wx-icon")) {
                List<String> path = deepLink.getPathSegments();


                if (path.size() > 2) {
                    if (path.get(0).equalsIgnoreCase("icn")) {
                        String iconPackageName = path.get(1);
                        boolean isPro = path.get(2).equals("1");
                        int themeIndex = -1;

                        try {
                            themeIndex = Integer.parseInt(iconPackageName);
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }

                        if (!TextUtils.isEmpty(packageName)) {
                            AppLogger2.logAsync(getApplicationContext(), "[wbha] [wbg] setting weather icon, theme = " + themeIndex + ", pn = " + packageName);
                            PreferenceStore.getInstance().putString(this, "weatherIconsTheme", "" + themeIndex);
                            PreferenceStore.getInstance().putString(this, "weatherIconPackageName", packageName);
                            PreferenceStore.getInstance().putBoolean(this, "weatherIconsIsPremium", isPro);

                            if (remainingBadges > 0) {
                                remainingBadges--;
                                preferences.putInt(this, remainingBadges, "display_settings_badge_remaining");
                            }
                        }

                        // Finishes when the path matched, whether or not preferences were written;
                        // onCreate still launches the forecast screen afterwards.
                        this.finish();
                    }
                }
            }
        }
    }

    @Override
    protected final void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        preferences = PreferenceStore.getInstance();

        Intent intent = getIntent();

        AppLogger2.logAsync(getApplicationContext(), "[wiha] checking for deep links...");
        if (intent != null) {
            // Any exception while reading the intent is printed, and the forecast screen is still
            // launched below.
            try {
                String action = intent.getAction();
                Uri data = intent.getData();

                if (intent.hasExtra("themeId")) {
                    intent.getIntExtra("themeId", 0);
                }
                if (intent.hasExtra("pro")) {
                    intent.getBooleanExtra("pro", false);
                }

                if (intent.hasExtra("packageName")) {
                    packageName = intent.getStringExtra("packageName");
                }

                if (TextUtils.isEmpty(packageName)) {
                    // The fallback asks the attached PendingIntent for the package that created
                    // it.
                    if (intent.getParcelableExtra("pendingIntent") != null) {
                        packageName = ((PendingIntent) intent.getParcelableExtra("pendingIntent")).getCreatorPackage();
                    }
                }

                if (Intent.ACTION_VIEW.equals(action) || "com.zalrotra.weathericon.receiver".equals(action)) {
                    if (data != null) {
                        handleDeepLink(data);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        AppLogger2.logAsync(getApplicationContext(), "[wiha] launching wfa");

        // These flags start the forecast screen in a new task and clear the existing one. The
        // extra tells it to preview the external icon theme.
        Intent i = new Intent(this, WeatherForecastActivity.class);
        i.putExtra("preview_exticon_theme", true);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
        this.finish();
    }
}
