/*
 * Loads the pack list once in onCreate and shares it between the adapter and the click listener,
 * so a row position is an index into packs. A tap either stops at a toast, when a premium pack is
 * picked without premium, or writes the four settings, redraws the widgets and finishes with
 * RESULT_OK. The banner ad and the screen-view log are set up before the list.
 */
package com.zalrotra.d3flipclockweather.skinning.weathericons;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.zalrotra.d3flipclockweather.premium.R;

import java.lang.ref.WeakReference;
import java.util.List;

import app.weather.AdContainer;
import app.weather.AdLoader;
import app.weather.AdManager;
import app.weather.Analytics;
import app.weather.AppLogger2;
import app.weather.BaseActivity;
import app.weather.PreferenceStore;
import app.weather.PremiumChecker;
import app.weather.WidgetUpdater2;

/**
 * Lists the weather icon packs (WeatherIconsData.loadIconPacks). A tap saves the pack as
 * "weatherIconsTheme" (its number), "weatherIconPackageName", "weatherIconsModuleName" and
 * "weatherIconsIsPremium", which the widget and the forecast lists read, and redraws the widgets.
 * A pack that requires premium is only taken with premium.
 */
public class WeatherIconsThemeSelectionActivity extends BaseActivity {

    /**
     * Set in onCreate before the adapter and the click listener use it; both read it by position.
     */
    private List<WeatherIconsPack> packs;

    @Override
    @SuppressWarnings("unchecked")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.weather_icons_themes);

        // set the action toolbar
        setSupportActionBar(getToolbar());
        setNavigationTarget(getResources().getString(R.string.weather_icons_selection_name));

        // load banner ads
        AdManager.getInstance();
        AdContainer.Builder acb = new AdContainer.Builder(this);
        acb.setActivity(new WeakReference<>(this));
        acb.setContainerId(R.id.adLayout);
        acb.setAdUnitId("BANNER_GENERAL");
        AdLoader.load(acb.build());

        Analytics.getInstance(this).logScreenView(this, "pv_set_weather_icon");

        packs = WeatherIconsData.loadIconPacks();

        final ListView list = findViewById(R.id.list);
        list.setAdapter(new IconPackAdapter());
        list.setOnItemClickListener(itemClickListener);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home button only closes the screen; no choice is saved.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return false;
    }

    private final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            WeatherIconsPack pack = packs.get(position);
            // Premium packs need real premium here; unlike the background list, there is no trial
            // flag and no preview screen, only a short message, and nothing is saved.
            if (pack.requiresPremium && !PremiumChecker.getInstance().isPremium()) {
                Toast.makeText(WeatherIconsThemeSelectionActivity.this, R.string.msg_premium_required,
                        Toast.LENGTH_SHORT).show();
                return;
            }
            PreferenceStore prefs = PreferenceStore.getInstance();
            // All four values come from the same pack and are written before refreshWidgets, so
            // the redraw runs after they are stored; themeNo 12 is stored as "12".
            prefs.putString(WeatherIconsThemeSelectionActivity.this, "weatherIconsTheme", "" + pack.themeNo);
            prefs.putString(WeatherIconsThemeSelectionActivity.this, "weatherIconPackageName", pack.packageName);
            prefs.putString(WeatherIconsThemeSelectionActivity.this, "weatherIconsModuleName", pack.moduleName);
            prefs.putBoolean(WeatherIconsThemeSelectionActivity.this, "weatherIconsIsPremium", pack.requiresPremium);
            AppLogger2.logAsync(getApplicationContext(), "[wis] weather icons set to " + pack.themeNo + ", pn = " + pack.packageName);
            WidgetUpdater2.refreshWidgets(WeatherIconsThemeSelectionActivity.this, null);
            setResult(RESULT_OK);
            finish();
        }
    };

    /**
     * Rows: the pack's square preview on its back colour, its name, the premium mark and the
     * selected mark.
     */
    private final class IconPackAdapter extends ArrayAdapter<WeatherIconsPack> {

        private final String current;

        IconPackAdapter() {
            super(WeatherIconsThemeSelectionActivity.this, R.layout.icon_pack_rowlayout, packs);
            // Read once per adapter; the default "" never equals a "" + themeNo string, so no row
            // is marked before a pack is chosen.
            current = PreferenceStore.getInstance().getString(WeatherIconsThemeSelectionActivity.this, "weatherIconsTheme", "");
        }

        @NonNull
        @Override
        public View getView(int position, View view, @NonNull ViewGroup parent) {
            if (view == null) {
                view = getLayoutInflater().inflate(R.layout.icon_pack_rowlayout, parent, false);
            }
            WeatherIconsPack pack = packs.get(position);
            ImageView preview = view.findViewById(R.id.imgPreview);
            // Each bind sets the background colour and starts a Glide load, so a recycled row
            // shows only its new pack.
            preview.setBackgroundColor(AppLogger2.parseColor(pack.backColor));
            Glide.with(WeatherIconsThemeSelectionActivity.this).load(pack.previewImageSquare).into(preview);
            ((TextView) view.findViewById(R.id.txtTitle)).setText(pack.footerText);
            view.findViewById(R.id.txtPremium).setVisibility(pack.requiresPremium ? View.VISIBLE : View.GONE);
            // The same string comparison as the saved setting: a pack with themeNo 5 is marked
            // when "weatherIconsTheme" is "5".
            view.findViewById(R.id.imgSelected).setVisibility(
                    current.equals("" + pack.themeNo) ? View.VISIBLE : View.GONE);
            return view;
        }
    }
}
