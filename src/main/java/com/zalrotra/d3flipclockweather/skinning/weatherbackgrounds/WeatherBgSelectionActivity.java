/*
 * Builds a single list, packs, that starts with a hand-made photos entry and continues with the
 * packs parsed from remote config; the adapter is backed by that same list, so a tapped position
 * is an index into packs. A tap either writes the three settings and finishes with RESULT_OK, or
 * hands the pack to PreviewThemeActivity through intent extras. The banner ad and the screen-view
 * log are set up before the list.
 */
package com.zalrotra.d3flipclockweather.skinning.weatherbackgrounds;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.zalrotra.d3flipclockweather.premium.R;
import com.zalrotra.d3flipclockweather.skinning.weatherbackgrounds.preview.ui.PreviewThemeActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import app.weather.AdContainer;
import app.weather.AdLoader;
import app.weather.AdManager;
import app.weather.Analytics;
import app.weather.AppLogger2;
import app.weather.BaseActivity;
import app.weather.ClickHandler;
import app.weather.PreferenceStore;
import app.weather.PremiumChecker;
import app.weather.RemoteConfigManager;
import timber.log.Timber;

/**
 * Lists the weather-screen backgrounds: the weather photos (theme 0) and the packs of the remote
 * config list "animated_backgrounds_json_v2". A tap saves "weatherBackgroundTheme",
 * "weatherBackgroundModuleName" and "weatherBackgroundAssetPrefixName", which the weather screens
 * read. A pack that requires premium, without premium or a running trial ("preview_premium_bg"),
 * opens its preview and trial screen instead.
 */
public class WeatherBgSelectionActivity extends BaseActivity {

    /**
     * Position 0 is the photos entry; remote packs follow in their JSON order.
     */
    private final List<WeatherBgPack> packs = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.weather_icons_themes);

        setSupportActionBar(getToolbar());
        setNavigationTarget(getResources().getString(R.string.weather_backgrounds_selection_name));
        getToolbar().setNavigationOnClickListener(new ClickHandler(this, 3));

        // load banner ads
        AdManager.getInstance();
        AdContainer.Builder acb = new AdContainer.Builder(this);
        acb.setActivity(new WeakReference<>(this));
        acb.setContainerId(R.id.adLayout);
        acb.setAdUnitId("BANNER_GENERAL");
        AdLoader.load(acb.build());

        Analytics.getInstance(this).logScreenView(this, "pv_set_wx_background");

        // The photos entry leaves themeNo at 0 and requiresPremium false, so it is never gated,
        // and choosing it stores theme "0" with empty module and prefix names; its null
        // previewImage selects the bundled drawable in getView.
        WeatherBgPack photos = new WeatherBgPack();
        photos.title = getString(R.string.default_background);
        photos.packageName = "";
        photos.moduleName = "";
        photos.assetPrefixName = "";
        packs.add(photos);
        // Malformed JSON is logged and ignored, and a null result adds nothing, so in either case
        // the screen lists only the photos entry.
        try {
            List<WeatherBgPack> remote = new Gson().fromJson(
                    RemoteConfigManager.getInstance().getAnimatedBackgroundsJsonV2(),
                    new TypeToken<List<WeatherBgPack>>(){}.getType());
            if (remote != null) {
                packs.addAll(remote);
            }
        } catch (JsonSyntaxException e) {
            Timber.e(e);
        }

        final ListView list = findViewById(R.id.list);
        list.setAdapter(new BackgroundAdapter());
        list.setOnItemClickListener(itemClickListener);
    }

    private final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            WeatherBgPack pack = packs.get(position);
            PreferenceStore prefs = PreferenceStore.getInstance();
            // The gate needs all three conditions: a premium pack, no premium, and the
            // "preview_premium_bg" flag off. With the flag on, a free user can set a premium pack
            // just as a premium user can.
            if (pack.requiresPremium && !PremiumChecker.getInstance().isPremium()
                    && !prefs.getBoolean(WeatherBgSelectionActivity.this, "preview_premium_bg", false)) {
                // The preview screen gets the image URL, package and title as extras; nothing is
                // saved here and this screen stays open.
                Intent intent = new Intent(WeatherBgSelectionActivity.this, PreviewThemeActivity.class);
                intent.putExtra("themeUrl", pack.previewImage);
                intent.putExtra("themePackageName", pack.packageName);
                intent.putExtra("themeTitle", pack.title);
                startActivity(intent);
                return;
            }
            // themeNo is stored as a string, so pack 31 becomes "31", the same form getView
            // compares against.
            prefs.putString(WeatherBgSelectionActivity.this, "weatherBackgroundTheme", "" + pack.themeNo);
            prefs.putString(WeatherBgSelectionActivity.this, "weatherBackgroundModuleName", pack.moduleName);
            prefs.putString(WeatherBgSelectionActivity.this, "weatherBackgroundAssetPrefixName", pack.assetPrefixName);
            AppLogger2.logAsync(getApplicationContext(), "[wbs] [wbg] background set to " + pack.themeNo);
            setResult(RESULT_OK);
            finish();
        }
    };

    /**
     * Rows: the pack's preview, its title, the premium mark and the selected mark.
     */
    private final class BackgroundAdapter extends ArrayAdapter<WeatherBgPack> {

        /**
         * Read once when the adapter is created; the default "0" marks the photos entry when no
         * background has been chosen yet.
         */
        private final String current;

        BackgroundAdapter() {
            super(WeatherBgSelectionActivity.this, R.layout.icon_pack_rowlayout, packs);
            current = PreferenceStore.getInstance().getString(WeatherBgSelectionActivity.this, "weatherBackgroundTheme", "0");
        }

        @NonNull
        @Override
        public View getView(int position, View view, @NonNull ViewGroup parent) {
            if (view == null) {
                view = getLayoutInflater().inflate(R.layout.icon_pack_rowlayout, parent, false);
            }
            WeatherBgPack pack = packs.get(position);
            ImageView preview = view.findViewById(R.id.imgPreview);
            // With no preview URL, as for the photos entry, the bundled weather image is shown;
            // otherwise Glide loads the URL into the recycled view, replacing its earlier image.
            if (pack.previewImage == null) {
                preview.setImageResource(R.drawable.wb_clear_d_01);
            } else {
                Glide.with(WeatherBgSelectionActivity.this).load(pack.previewImage).into(preview);
            }
            ((TextView) view.findViewById(R.id.txtTitle)).setText(pack.title);
            view.findViewById(R.id.txtPremium).setVisibility(pack.requiresPremium ? View.VISIBLE : View.GONE);
            // The mark compares theme numbers only; for example, a saved "31" marks the row of the
            // pack whose themeNo is 31.
            view.findViewById(R.id.imgSelected).setVisibility(
                    current.equals("" + pack.themeNo) ? View.VISIBLE : View.GONE);
            return view;
        }
    }
}
