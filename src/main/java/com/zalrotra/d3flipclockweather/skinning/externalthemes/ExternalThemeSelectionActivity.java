/*
 * Lists six external skin packs, each marked installed or missing by a package lookup, on a list
 * screen with a banner ad and a logged screen view. Tapping an installed pack opens
 * WidgetThemeSelectionActivity with that pack's package name. Tapping a missing pack shows a
 * dialog whose OK button hands the pack's store URL to ThemeDownloadClickListener. The theme list
 * and adapter are reached by the helper listeners through static accessors. releaseResources
 * clears and nulls both, so code that runs after release has to check for null. The activity
 * finishes itself whenever it pauses.
 */
package com.zalrotra.d3flipclockweather.skinning.externalthemes;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zalrotra.d3flipclockweather.premium.R;
import com.zalrotra.d3flipclockweather.skinning.themes.WidgetThemeSelectionActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import app.weather.AdContainer;
import app.weather.AdLoader;
import app.weather.AdManager;
import app.weather.Analytics;
import app.weather.BaseActivity;
import app.weather.ThemeAdapter;
import app.weather.ThemeItem;
import com.zalrotra.d3flipclockweather.utilities.ApplicationUtilities;

@SuppressWarnings("deprecation")
public class ExternalThemeSelectionActivity extends BaseActivity {

    public static final int defaultCode = 0;

    //Adapter and data
    private ThemeAdapter themeAdapter = null;
    /**
     * Backing list for the adapter and for the click handler, which reads it by clicked position.
     * It is null before onCreate and after releaseResources.
     */
    private ArrayList<ThemeItem> themes = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.external_themes);

        // set the action toolbar
        setSupportActionBar(getToolbar());
        // Shows the screen title from a string resource in the toolbar set just above.
        setNavigationTarget(getResources().getString(R.string.external_theme_selection_name));

        // load banner ads
        getApplicationContext();
        AdManager.getInstance();
        AdContainer ac;
        // Configures a banner for the adLayout container under the BANNER_GENERAL unit id, with
        // the activity also given as a WeakReference, and passes the built container to AdLoader.
        AdContainer.Builder acb = new AdContainer.Builder(this);
        acb.setActivity(new WeakReference<>(this));
        acb.setContainerId(R.id.adLayout);
        acb.setAdUnitId("BANNER_GENERAL");
        ac = acb.build();
        AdLoader.load(ac);

        // initialize analytics
        Analytics mFirebaseAnalytics  = Analytics.getInstance(this);
        // Records this screen under the pv_set_weather_icon event name.
        mFirebaseAnalytics.logScreenView(this, "pv_set_weather_icon");

        // create theme list
        if (themes == null) {
            themes = new ArrayList<ThemeItem>();

            // Each store link is the Play Store details URL plus the package name. The installed
            // flag is checked only once, at this point. Because the screen finishes on pause,
            // opening it again repeats the check.
            String pn = "com.zalrotra.d3flipclockweather.theme01";
            addTheme(1, pn,
                    "Black transparent skins",
                    "A set of transparent, crisp, black skins in a variety of color combinations",
                    "https://play.google.com/store/apps/details?id=" + pn,
                    R.drawable.ext_theme_01,
                    ApplicationUtilities.isPackageInstalled(this, pn));
            pn = "com.zalrotra.d3flipclockweather.theme02";
            addTheme(2, pn,
                    "White glass skins",
                    "A set of white glass skins - semi-transparent and fully transparent " +
                            "versions available",
                    "https://play.google.com/store/apps/details?id=" + pn,
                    R.drawable.ext_theme_02,
                    ApplicationUtilities.isPackageInstalled(this, pn));
            pn = "com.zalrotra.d3flipclockweather.theme03";
            addTheme(3, pn,
                    "Metal skins",
                    "A set of metal skins on transparent background - Pack includes 6 skins",
                    "https://play.google.com/store/apps/details?id=" + pn,
                    R.drawable.ext_theme_03,
                    ApplicationUtilities.isPackageInstalled(this, pn));
            pn = "com.zalrotra.d3flipclockweather.theme04";
            addTheme(4, pn,
                    "Glowing skins",
                    "A set of glowing skins on transparent background - Perfect for Tron based" +
                            " themes and wallpapers",
                    "https://play.google.com/store/apps/details?id=" + pn,
                    R.drawable.ext_theme_04,
                    ApplicationUtilities.isPackageInstalled(this, pn));
            pn = "com.zalrotra.d3flipclockweather.theme05";
            addTheme(5, pn,
                    "Orange and red glowing skins",
                    "A set of orange and red glowing skins on transparent background - Perfect " +
                            "for Tron based themes and wallpapers",
                    "https://play.google.com/store/apps/details?id=" + pn,
                    R.drawable.ext_theme_05,
                    ApplicationUtilities.isPackageInstalled(this, pn));
            pn = "com.zalrotra.d3flipclockweather.theme06";
            addTheme(6, pn,
                    "Wire skins (including fully transparent skins)",
                    "A set of 'wire' skins including black, gray, white and and fully " +
                            "transparent versions",
                    "https://play.google.com/store/apps/details?id=" + pn,
                    R.drawable.ext_theme_06,
                    ApplicationUtilities.isPackageInstalled(this, pn));
        }

        //initialize the adapter
        if (themeAdapter == null) {
            // The click handler reads themes directly by the clicked position, so the adapter must
            // show its rows in the order of this list.
            themeAdapter = new ThemeAdapter(new WeakReference<>(this), themes);
        }

        // set the adapter
        final ListView list = findViewById(R.id.list);
        list.setAdapter(themeAdapter);
        // Routes taps to the install-or-download choice in itemClickListener.
        list.setOnItemClickListener(itemClickListener);

        // scroll listener
        list.setOnScrollListener(new ThemeListScrollListener(this));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // releaseResources may already have run from the download listener. Its separate try
        // blocks catch the null-pointer failures from a second call, so teardown still finishes.
        releaseResources();
        setSupportActionBar(null);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // Only the toolbar home button is handled, and it closes the screen. False is returned in
        // every case.
        if (itemId == android.R.id.home) {
            finish();
        }
        return false;
    }

    /**
     * finishes the activity when its viewed in background
     */
    @Override
    public void onPause() {
        super.onPause();
        // Finishing here means that leaving for the store page or the customization screen always
        // ends this activity.
        finish();
    }

    // ---------------------- Utility Methods ---------------------------------------------------- //

    static ThemeAdapter getAdapter(ExternalThemeSelectionActivity activity) {
        // Static accessor for ThemeListScrollListener. It returns null once releaseResources has
        // run.
        return activity.themeAdapter;
    }

    /**
     * Lets ThemeDownloadClickListener release the list and adapter before it finishes the
     * activity.
     */
    static void releaseResourcesFrom(ExternalThemeSelectionActivity activity) {
        activity.releaseResources();
    }

    /**
     * Clears and nulls the theme list, then the adapter, each in its own try block so that a
     * failure in one step does not skip the next. It ends with a garbage collection request.
     */
    private void releaseResources() {
        try {
            for (ThemeItem item : themes) {
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            themes.clear();
            themes = null;
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            themeAdapter.clear();
            themeAdapter = null;
        } catch (Exception e) {
            e.printStackTrace();
        }

        System.gc();
    }

    /**
     * Appends a ThemeItem built from the arguments. Any exception, such as a null list, is printed
     * and that theme is skipped, so onCreate goes on.
     */
    private void addTheme(int id, String packageName, String title, String description, String url,
                          int icon, boolean installed) {
        try {
            themes.add(new ThemeItem(id, packageName, title, description, url, icon, installed));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // ---------------------- Listeners ---------------------------------------------------- //

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

            // releaseResources nulls the list and the adapter together on the UI thread, so this
            // adapter check also protects the themes lookup below.
            if (themeAdapter == null) return;
            ThemeItem item = themes.get(position);
            // An installed pack opens the customization screen with its package name under the
            // package_name extra, and this screen closes. A missing pack gets the download prompt
            // instead.
            if (item.installed) {
                // go to theme customization
                Intent i = new Intent(getBaseContext(), WidgetThemeSelectionActivity.class);
                i.putExtra("package_name", item.packageName);
                startActivity(i);
                finish();
            } else {
                // go to application url
                showDownloadApp(item.url);
            }
        }
    };

    /**
     * Builds a cancelable OK/Cancel dialog. OK opens themeUrl through ThemeDownloadClickListener,
     * and Cancel only closes the dialog. If building or showing the dialog fails, the error is
     * printed and no dialog appears.
     */
    private void showDownloadApp(final String themeUrl) {
        try {
            AlertDialog.Builder dlgAlert = new AlertDialog.Builder(this);
            dlgAlert.setTitle(getResources().getString(R.string.msg_download_theme_title));
            dlgAlert.setMessage(getResources().getString(R.string.msg_download_theme));
            dlgAlert.setPositiveButton(getResources().getString(R.string.btnOk),
                    //listener for downloading the theme
                    new ThemeDownloadClickListener(this, themeUrl));

            dlgAlert.setNegativeButton(getResources().getString(R.string.btnCancel),
                    //listener for cancel
                    new CancelClickListener());

            dlgAlert.setCancelable(true);
            dlgAlert.create().show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
