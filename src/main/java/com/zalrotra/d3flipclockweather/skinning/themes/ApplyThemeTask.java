package com.zalrotra.d3flipclockweather.skinning.themes;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;

import app.weather.AppLogger2;

/**
 * Copies a skin's panel images (drawables "SKIN_back", "SKIN_flaps", "SKIN_date", "SKIN_knobs",
 * "SKIN_time_back" and "SKIN_shadow" of the skin package) to PNG files "SKIN_....png" in the app's
 * storage, where the widget reads the panels of skins above 100. A part the package lacks is
 * skipped.
 */
@SuppressWarnings("deprecation")
final class ApplyThemeTask extends AsyncTask<String, Void, Boolean> {

    private static final String[] PARTS = {"back", "flaps", "date", "knobs", "time_back", "shadow"};

    private final Context context;
    private final String packageName;
    private final String skinName;
    private final SkinSelectionListener listener;

    ApplyThemeTask(Activity activity, String packageName, String skinName, SkinSelectionListener listener) {
        this.context = activity.getApplicationContext();
        this.packageName = packageName;
        this.skinName = skinName;
        this.listener = listener;
    }

    @Override
    protected Boolean doInBackground(String... params) {
        try {
            Resources res = context.getPackageManager().getResourcesForApplication(packageName);
            File dir = new File(AppLogger2.getStoragePath(context));
            for (String part : PARTS) {
                String name = skinName + "_" + part;
                int id = res.getIdentifier(name, "drawable", packageName);
                if (id == 0) continue;
                Bitmap bitmap = BitmapFactory.decodeResource(res, id);
                if (bitmap == null) continue;
                try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        // Only a failed copy is a failure; a part the package lacks is skipped.
        return true;
    }

    @Override
    protected void onPostExecute(Boolean copied) {
        if (copied) {
            listener.onSkinApplied();
        }
    }
}
