package com.zalrotra.weatherinterface;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.lifecycle.ViewModelProvider;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.zalrotra.d3flipclockweather.managelocations.ManageLocationsActivity;
import com.zalrotra.d3flipclockweather.preferences.PreferencesActivity;
import com.zalrotra.d3flipclockweather.premium.R;
import com.zalrotra.d3flipclockweather.ui.setup.InitialSetupActivity;
import com.zalrotra.weatherinterface.autocomplete.AddLocationAutocompleteActivity;

import app.weather.ActivityCallbacks;
import app.weather.AppLogger2;
import app.weather.DataRequestCallback;
import app.weather.LocationSettings;
import app.weather.PreferenceStore;
import app.weather.RemoteConfigManager;
import app.weather.WidgetUpdater2;
import weather.CurrentFragment;
import weather.ForecastFragment;

/**
 * The main forecast screen, where every start of the app lands: one page per stored location,
 * pull to refresh, and the detail screen of a section when the start names one. On a first run
 * (no location saved, locationInitialized not set) it opens the setup, then the location step.
 */
public class WeatherForecastActivity extends InjectableAppCompatActivity implements ForecastFragment.Listener {

    private ViewPager pager;
    private SwipeRefreshLayout swipeRefreshLayout;
    private ActivityResultLauncher<Intent> resultLauncher;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forecast_main);
        getToolbar();
        setShowNavigation(false);

        WeatherForecastViewModel viewModel = new ViewModelProvider(this).get(WeatherForecastViewModel.class);
        viewModel.reportInstallReferrer(this);

        resultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityCallbacks(this, 0));
        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(new ActivityCallbacks(this, 1));

        pager = findViewById(R.id.pager);
        pager.setAdapter(new LocationPagerAdapter());
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showTitle(position);
            }
        });
        if (savedInstanceState == null) {
            openFromIntent(getIntent());
        } else {
            pager.post(() -> showTitle(pager.getCurrentItem()));
        }
        if (savedInstanceState == null && isFirstRun()) {
            if (RemoteConfigManager.getInstance().isDisplayInitialSetup()) {
                resultLauncher.launch(new Intent(this, InitialSetupActivity.class));
            } else {
                openLocationStep();
            }
        }
    }

    /** No location saved and none set up yet: the first run. */
    private boolean isFirstRun() {
        return pager.getAdapter().getCount() == 0
                && !PreferenceStore.getInstance().getBoolean(this, "locationInitialized", false);
    }

    /** The first run's location step: the add screen that the remote flag picks, as initial setup. */
    private void openLocationStep() {
        Intent intent = new Intent(this, RemoteConfigManager.getInstance().isUseLocationAutocompleteOnSetup()
                ? AddLocationAutocompleteActivity.class : AddLocationActivity.class);
        intent.putExtra("initial_setup", 1);
        resultLauncher.launch(intent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.clear();
        menu.add(0, 1, 0, getString(R.string.menu_manageLocations));
        menu.add(0, 2, 0, getString(R.string.menu_mylocation));
        menu.add(0, 3, 0, getString(R.string.menu_settings));
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case 1:
                resultLauncher.launch(new Intent(this, ManageLocationsActivity.class));
                return true;
            case 2:
                startActivity(new Intent(this, MyLocationActivity.class));
                return true;
            case 3:
                Intent settings = new Intent(getBaseContext(), PreferencesActivity.class);
                settings.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                settings.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                settings.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(settings);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /** Back to the front (from Settings too, which opens without a result): the pages are drawn again in the units and places now set. */
    @Override
    protected void onRestart() {
        super.onRestart();
        pager.getAdapter().notifyDataSetChanged();
        showTitle(pager.getCurrentItem());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        openFromIntent(intent);
    }

    /**
     * Shows the location of "location_index", and over it the detail screen of the section that
     * "forecast_type" names (2 hourly, 4 daily, 5 hourly graphs, 6 minute, 7 alerts; 0, 1 and 3 are
     * the current conditions, which the page itself shows).
     */
    private void openFromIntent(Intent intent) {
        AppLogger2.logAsync(this, "[wfa] open, notification " + intent.getIntExtra("launch_from_notification", 0)
                + ", icon preview " + intent.getBooleanExtra("preview_exticon_theme", false));
        int count = pager.getAdapter().getCount();
        int locationIndex = Math.max(0, Math.min(intent.getIntExtra("location_index", 0), count - 1));
        pager.setCurrentItem(locationIndex, false);
        showTitle(locationIndex);
        int forecastType = intent.getIntExtra("forecast_type", 0);
        if (count > 0 && (forecastType == 2 || (forecastType >= 4 && forecastType <= 7))) {
            openSection(locationIndex, forecastType);
        }
    }

    private void showTitle(int position) {
        LocationSettings locations = LocationSettings.getInstance(this);
        if (position < locations.getCount()) {
            setNavigationTarget(locations.getLocation(position).locationName);
        }
    }

    /**
     * "See more" on a card: the detail screen of that section for the location, by its class
     * name.
     */
    public void openSection(int locationIndex, int forecastType) {
        Intent intent = new Intent().setClassName(this, "com.zalrotra.weatherinterface.WeatherDetailActivity");
        intent.putExtra("location_index", locationIndex);
        intent.putExtra("forecast_type", forecastType);
        resultLauncher.launch(intent);
    }

    /**
     * Back from a screen the launcher opened: the pages are drawn again, since a detail screen's
     * settings or the locations list may have changed. While no location is saved the setup goes
     * on to the location step; the step's place (location 0, the first page) is then fetched; a
     * row tapped in the locations list (its position as the data Uri) shows that page.
     */
    public static void handleActivityResult(WeatherForecastActivity activity, ActivityResult result) {
        activity.pager.getAdapter().notifyDataSetChanged();
        Intent data = result.getData();
        if (activity.isFirstRun()) {
            activity.openLocationStep();
        } else if (data != null && data.getIntExtra("initial_setup", 0) == 1) {
            refreshFromSettings(activity);
        } else if (result.getResultCode() == RESULT_OK && data != null && data.getData() != null) {
            activity.pager.setCurrentItem(Integer.parseInt(data.getData().toString()), false);
        }
        activity.showTitle(activity.pager.getCurrentItem());
    }

    /** Pull to refresh: fetches every location again through the app's weather request. */
    public static void refreshFromSettings(WeatherForecastActivity activity) {
        activity.swipeRefreshLayout.setRefreshing(true);
        WidgetUpdater2.requestData(activity, new UpdateCallback(activity), -1, "forecast", true);
    }

    @Override
    public void onDataLoaded(int locationIndex, String errorMessage) {
        if (errorMessage != null) {
            AppLogger2.logAsync(this, "[wfa] location " + locationIndex + ": " + errorMessage);
        }
    }

    @Override
    public void onCleared() {
    }

    @Override
    public void onItemChanged(int itemIndex) {
        pager.setCurrentItem(itemIndex);
    }

    @Override
    public void onRefreshDone() {
        swipeRefreshLayout.setRefreshing(false);
    }

    /** The answer of a refresh: new pages, or the server-error snackbar when nothing was updated. */
    static final class UpdateCallback extends DataRequestCallback {
        final AppCompatActivity outer;

        UpdateCallback(AppCompatActivity outer) {
            this.outer = outer;
        }

        @Override
        public void onResult(Context context, int locationIndex, boolean success) {
            WeatherForecastActivity activity = (WeatherForecastActivity) outer;
            if (activity.isFinishing() || activity.isDestroyed()) return;
            activity.onRefreshDone();
            if (success) {
                activity.pager.getAdapter().notifyDataSetChanged();
                return;
            }
            // the server-error snackbar
            new DeferredTask(this, 1).run();
        }
    }

    /** The status code that DeferredTask's type 2 reads. */
    static final class Status {
        static int code;
    }

    /** One CurrentFragment per stored location, made again when the data changes. */
    private final class LocationPagerAdapter extends FragmentStatePagerAdapter {
        LocationPagerAdapter() {
            super(getSupportFragmentManager(), BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            CurrentFragment fragment = new CurrentFragment();
            fragment.setLocationIndex(position);
            return fragment;
        }

        @Override
        public int getCount() {
            return LocationSettings.getInstance(WeatherForecastActivity.this).getCount();
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            return POSITION_NONE;
        }
    }
}
