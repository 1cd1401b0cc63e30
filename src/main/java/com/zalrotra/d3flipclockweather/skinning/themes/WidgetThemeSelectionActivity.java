package com.zalrotra.d3flipclockweather.skinning.themes;

import android.app.ListActivity;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.zalrotra.ads.AdManager;
import com.zalrotra.d3flipclockweather.Settings;
import com.zalrotra.d3flipclockweather.WidgetUtils;
import com.zalrotra.d3flipclockweather.premium.R;
import com.zalrotra.d3flipclockweather.utilities.AdHelper;
import com.zalrotra.d3flipclockweather.utilities.SkinUtilities;
import com.zalrotra.utilities.SkinResourceUtils;
import app.weather.Analytics;
import com.zalrotra.weatherinterface.Session;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Lists the skins from the package named by the "package_name" extra. Picking one saves it as the
 * current widget theme.
 */
public class WidgetThemeSelectionActivity extends ListActivity {

    /**
     * Both are static, so they outlive an instance. onPause sets them back to null so the next
     * visit reloads.
     */
    private static ArrayList skins = null;
    static SkinListAdapter adapter = null;

    private Context context;
    private String packageName = "";
    private String skinName = "";
    private AdManager adManager = null;
    private SkinSelectionListener listener = new DefaultSkinListener(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.context = this;
        setContentView(R.layout.widget_themes);

        Intent intent = getIntent();
        try {
            packageName = intent.getStringExtra("package_name");
        } catch (Exception e) {
            e.printStackTrace();
        }

        adManager = AdHelper.getAdManager(this);

        // finish() does not stop onCreate; the rest of this method still runs.
        if (!adManager.isEnabled()) {
            this.finish();
        }

        getString(R.string.adUnitId);
        Session.getInstance(this).prepare();
        adManager.loadAds();

        Analytics.getInstance(context).logEvent(this, "ce_sel_widget_skin");

        loadHomeScreenSkinsList(packageName);

        // Built only while the static is null, and it shares the skins list.
        if (adapter == null) {
            adapter = new SkinListAdapter(this, skins);
        }

        setListAdapter(adapter);
        ListView lv = (ListView) findViewById(android.R.id.list);
        lv.setOnScrollListener(new WallpaperScrollListener(this));

        // set wallpaper
        if (Build.VERSION.SDK_INT > 4) {
            // Any failure here only leaves the background image unset.
            try {
                Drawable wallpaperDrawable = WallpaperManager
                        .getInstance(context).getDrawable();
                ImageView im = (ImageView) findViewById(R.id.imgBackground);
                im.setImageDrawable(wallpaperDrawable);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void loadHomeScreenSkinsList(String packageName) {
        // Loads only when the list is null. A missing package leaves it empty, not null, so no
        // reload happens until onPause resets it.
        if (skins == null) {
            skins = new ArrayList();

            if (SkinResourceUtils.isPackageInstalled(this, packageName)) {
                loadSkins(packageName);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);

        // position indexes skins directly, so the adapter must keep the same order.
        SkinItem skin = (SkinItem) skins.get(position);

        try {
            int skinId = skin.id;
            int skinLayoutId = skin.layoutId;

            packageName = skin.packageName;
            skinName = skin.skinName;

            int skinColorOne = skin.colorOne;
            int skinColorTwo = skin.colorTwo;
            int skinColorThree = skin.colorThree;
            int skinColorFour = skin.colorFour;
            int skinColorFive = skin.colorFive;
            int skinColorSix = skin.colorSix;

            // The skin index is stored as a string under "theme".
            Settings.preferences.putString("theme", String.valueOf(skinId));

            String cFontName = Settings.preferences.getString("fontname", "font_01.ttf");
            Settings.currentTheme = new ThemeData(skinId, skinLayoutId, packageName, skinName, skinColorOne,
                    skinColorTwo, skinColorThree, skinColorFour, skinColorFive, skinColorSix,
                    cFontName);

            ColorParser.saveThemeData(Settings.currentTheme, "theme_data_048");

            Settings.preferences.putBoolean("widget_initialized", true);

            // Skins with id above 100 go through ApplyThemeTask and reset the color and panel
            // preferences. This branch does not call finish().
            if (skin.id > 100) {
                ApplyThemeTask applyThemeTask = new ApplyThemeTask(this, packageName, skinName, listener);
                applyThemeTask.execute("");
                applyDefaultTheme();
                WidgetUtils.updateWidgets(this);
            } else {
                WidgetUtils.updateWidgets(this);
                finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Analytics.getInstance(context).logEvent(this, "ce_sel_widget_skin_exit");

        try {
            Iterator i = skins.iterator();
            while (i.hasNext()) {
                i.next();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            skins.clear();
            skins = null;
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Each step has its own try block, so one failure does not skip the later releases.
        try {
            adapter.releaseResources();
            adapter.clear();
            adapter = null;
        } catch (Exception e) {
            e.printStackTrace();
        }

        System.gc();

        finish();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Turns on the default text colors and panels, then broadcasts that custom colors are off.
     */
    final void applyDefaultTheme() {
        Settings.preferences.putBoolean("useDefaultTextColors", true);
        Settings.preferences.putBoolean("draw_time_shadow", false);
        Settings.preferences.putBoolean("display_background_panel", true);
        Settings.preferences.putBoolean("display_background_flaps_panel", true);
        Settings.preferences.putBoolean("display_date_panel", true);
        Settings.preferences.putBoolean("display_knobs_panel", true);

        Intent intent = new Intent();
        intent.setAction("com.zalrotra.d3flipclockweather.premium.DISABLE_CUSTOM_COLORS");
        sendBroadcast(intent);
    }

    /**
     * Reads the skin package's "numSkins" and "startId" strings, then one "skin_" array per index.
     * For example, startId 5 and numSkins 3 read indices 5, 6 and 7.
     */
    private void loadSkins(String skinPackageName) {
        Resources unSkinnedResources;
        try {
            int startId = 0;
            int numSkins = 0;

            unSkinnedResources = getPackageManager().getResourcesForApplication(skinPackageName);
            if (unSkinnedResources == null) {
                return;
            }

            // If parsing fails, the value not yet set stays 0. numSkins 0 loads nothing.
            try {
                numSkins = Integer.parseInt(SkinResourceUtils.getString(unSkinnedResources, "numSkins", "string", skinPackageName).trim());

                startId = Integer.parseInt(SkinResourceUtils.getString(unSkinnedResources, "startId", "string", skinPackageName).trim());
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            for (int skinIndex = startId; skinIndex < (startId + numSkins); skinIndex++) {
                String skinKey = "skin_" + SkinUtilities.formatSkinNumber(skinIndex);
                String[] skinAttributes;

                skinAttributes = SkinResourceUtils.getStringArray(unSkinnedResources, skinKey, "array", skinPackageName);

                // Each array needs at least 10 entries. A short or missing array throws and skips
                // only that skin.
                try {
                    String skinTitle = skinAttributes[0].trim();
                    String skinFolder = skinAttributes[1];
                    String skinPreview = skinAttributes[2];
                    // Colors one and three to six become black only for the literal "black";
                    // anything else gives -1, which is 0xFFFFFFFF (white). Color two is fully
                    // parsed.
                    int skinColorOne = -1;
                    if (skinAttributes[3].trim().equals("black")) {
                        skinColorOne = Color.BLACK;
                    }
                    int skinColorTwo = ColorParser.parseColor(skinAttributes[4]);
                    int skinColorThree = -1;
                    if (skinAttributes[5].trim().equals("black")) {
                        skinColorThree = Color.BLACK;
                    }
                    int skinColorFour = -1;
                    if (skinAttributes[6].trim().equals("black")) {
                        skinColorFour = Color.BLACK;
                    }
                    int skinColorFive = -1;
                    if (skinAttributes[7].trim().equals("black")) {
                        skinColorFive = Color.BLACK;
                    }
                    int skinColorSix = -1;
                    if (skinAttributes[8].trim().equals("black")) {
                        skinColorSix = Color.BLACK;
                    }
                    String skinDesigner = skinAttributes[9].trim();

                    SkinItem skinItem = new SkinItem(skinIndex, skinPackageName, skinTitle,
                            skinFolder, skinPreview,
                            skinColorOne, skinColorTwo, skinColorThree, skinColorFour, skinColorFive, skinColorSix,
                            skinDesigner
                    );
                    skins.add(skinItem);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
