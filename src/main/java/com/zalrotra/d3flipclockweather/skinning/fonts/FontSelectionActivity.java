/*
 * Offers four font choices in a list, with a banner ad and a logged screen view, and saves the
 * tapped font's name under the fontname preference. The adapter marks the font saved when the
 * screen opened and draws time previews. Its scrolling flag, set by this screen's scroll listener,
 * defers those previews while the list moves, and rows are refreshed when scrolling stops. A tap
 * also logs the chosen position, returns the name in the font extra and finishes. Each pause
 * refreshes the widgets and finishes the screen.
 */
package com.zalrotra.d3flipclockweather.skinning.fonts;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zalrotra.d3flipclockweather.premium.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import app.weather.AdContainer;
import app.weather.AdLoader;
import app.weather.AdManager;
import app.weather.Analytics;
import app.weather.BaseActivity;
import app.weather.PreferenceStore;
import app.weather.WidgetUpdater2;

@SuppressWarnings("deprecation")
public class FontSelectionActivity extends BaseActivity {

    //Adapter and data
    private ArrayList<FontItem> fonts = null;
    private FontAdapter fontAdapter = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.font_themes);

        // set the action toolbar
        setSupportActionBar(getToolbar());
        setNavigationTarget(getResources().getString(R.string.font_selection_name));

        // load banner ads
        getApplicationContext();
        AdManager.getInstance();
        AdContainer ac;
        AdContainer.Builder acb = new AdContainer.Builder(this);
        acb.setActivity(new WeakReference<>(this));
        acb.setContainerId(R.id.adLayout);
        acb.setAdUnitId("BANNER_GENERAL");
        ac = acb.build();
        AdLoader.load(ac);

        // initialize analytics
        Analytics mFirebaseAnalytics  = Analytics.getInstance(this);
        mFirebaseAnalytics.logScreenView(this, "pv_set_font");

        // create font list
        if (fonts == null) {
            fonts = new ArrayList<FontItem>();
            fonts.add(new FontItem("sans-serif",
                    getResources().getString(R.string.font) + " 1"));
            fonts.add(new FontItem("sans-serif-light",
                    getResources().getString(R.string.font) + " 2"));
            fonts.add(new FontItem("sans-serif-thin",
                    getResources().getString(R.string.font) + " 3"));
            fonts.add(new FontItem("custom-bold",
                    getResources().getString(R.string.font) + " 4"));
        }

        //initialize the adapter
        if (fontAdapter == null) {
            // The current font is read only here, so the check mark shows the value saved when the
            // screen opened.
            fontAdapter = new FontAdapter(this, fonts,
                    PreferenceStore.getInstance().getString(FontSelectionActivity.this, "fontname", ""));
        }

        // set the adapter
        final ListView list = findViewById(R.id.list);
        list.setAdapter(fontAdapter);
        list.setOnItemClickListener(itemClickListener);

        // scroll listener
        ListView listView = findViewById(R.id.list);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScroll(AbsListView absListView, int i, int j, int k) {
            }

            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
                if (fontAdapter != null) {
                    switch (i) {
                        // State 0 is SCROLL_STATE_IDLE. Here previews go back to direct binding
                        // and every visible row is redrawn, replacing any deferred previews. Touch
                        // and fling states switch the adapter to deferred previews.
                        case 0:
                            fontAdapter.scrolling = false;
                            fontAdapter.notifyDataSetChanged();
                            break;
                        default:
                            fontAdapter.scrolling = true;
                            break;
                    }
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        setSupportActionBar(null);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            finish();
        }
        return false;
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            // Widgets are refreshed on every pause. A newly saved font therefore reaches them
            // whether the screen was left by a tap, by the home button or by going to the
            // background. A failure is printed, and the screen still finishes.
            WidgetUpdater2.refreshWidgets(this, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        finish();
    }

    // ---------------------- Listeners ---------------------------------------------------- //

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

            // The adapter draws fonts.get(position) for each row, so the clicked position maps to
            // the same item here.
            FontItem item = fonts.get(position);
            try {
                // The preference is written before the result is set. If a later step throws, the
                // new font stays saved, but the activity neither sets a result nor finishes.
                PreferenceStore.getInstance().putString(FontSelectionActivity.this, "fontname", item.name);
                Analytics mFirebaseAnalytics  = Analytics.getInstance(FontSelectionActivity.this);
                mFirebaseAnalytics.trackFontChange(FontSelectionActivity.this, position);
                Intent data = new Intent();
                data.putExtra("font", item.name);
                // -1 is Activity.RESULT_OK.
                setResult(-1, data);
                finish();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };
}
