/*
 * Lets the user pick an installed launcher app, and saves its package name and activity class name
 * under preference keys chosen by the caller. onCreate reads the two keys from the intent extras,
 * shows a progress dialog and starts run on a background thread. run queries and sorts the
 * launcher activities, builds the adapter and sends a message. The handler then dismisses the
 * dialog and binds the adapter and the item listener to the list. The destroyed flag, guarded by
 * the activity's lock, stops run from publishing results after onDestroy. Choosing an item,
 * pausing or pressing up each finish the activity.
 */
package com.zalrotra.d3flipclockweather;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zalrotra.d3flipclockweather.premium.R;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.List;

import app.weather.AdContainer;
import app.weather.AdLoader;
import app.weather.AdManager;
import app.weather.PreferenceStore;
import app.weather.BaseActivity;

public class ApplicationSelectionActivity extends BaseActivity implements View.OnClickListener, Runnable {

    /**
     * Preference keys for the chosen app, taken from the "al_package" and "al_class" extras; they
     * are static, so the most recently created instance sets the keys that every instance writes
     * under.
     */
    private static String selectedPackageKey = "";
    private static String selectedClassKey = "";
    ProgressDialog progressDialog;
    /**
     * Set by run and read by the item listener; a list position maps straight to an index here,
     * because the adapter is built from this same list.
     */
    private List<ResolveInfo> installedApps;
    private AppListAdapter appAdapter = null;
    private boolean destroyed = false;
    /**
     * Created during activity construction, so it handles messages on the main thread, and the
     * view binding triggered from the loader thread happens here.
     */
    private Handler handler = new Handler() {
        @Override
        public final void handleMessage(Message msg) {
            try {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                ListView appList = findViewById(R.id.list);
                appList.setAdapter(appAdapter);
                appList.setOnItemClickListener(itemClickListener);

                // When scrolling stops, the adapter is notified so visible rows redraw; other
                // scroll states do nothing.
                appList.setOnScrollListener(
                        new AbsListView.OnScrollListener() {
                            @Override
                            public void onScrollStateChanged(
                                    AbsListView view, int scrollState
                            ) {
                                if (appAdapter == null) return;
                                if (scrollState == SCROLL_STATE_IDLE) {
                                    appAdapter.getClass();
                                    appAdapter.notifyDataSetChanged();
                                } else {
                                    appAdapter.getClass();
                                }
                            }

                            @Override
                            public void onScroll(
                                    AbsListView view,
                                    int firstVisibleItem,
                                    int visibleItemCount,
                                    int totalItemCount
                            ) {

                            }
                        }
                );

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
            try {
                // The chosen activity's package and class name are stored separately, and the
                // screen closes even if saving throws.
                ResolveInfo app = installedApps.get(pos);
                PreferenceStore.getInstance().putString(ApplicationSelectionActivity.this, selectedPackageKey, app.activityInfo.packageName);
                PreferenceStore.getInstance().putString(ApplicationSelectionActivity.this, selectedClassKey, app.activityInfo.name);
            } catch (Exception e) {
                e.printStackTrace();
            }

            finish();
        }
    };

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Requires the starting intent to carry extras; without them getExtras returns null and
        // this line throws.
        selectedPackageKey = getIntent().getExtras().getString("al_package");
        selectedClassKey = getIntent().getExtras().getString("al_class");

        setContentView(R.layout.applications);
        setSupportActionBar(getToolbar());
        setNavigationTarget(getResources().getString(R.string.application_selection_name));

        AdManager.getInstance();
        AdContainer.Builder builder = new AdContainer.Builder(
                this
        );

        builder.setActivity(new WeakReference<>(this));
        builder.setContainerId(R.id.adLayout);
        builder.setAdUnitId("BANNER_GENERAL");
        AdLoader.loadBanner(builder.build());

        // The dialog stays up until the handler gets the loader's message or the activity is
        // destroyed.
        progressDialog = ProgressDialog.show(
                this, getResources().getString(R.string.msg_loading_applications),
                getResources().getString(R.string.msg_please_wait)
        );

        // run does the package query and sort off the main thread and hands the result back
        // through handler.
        new Thread(this).start();
    }

    @Override
    public final void onClick(View view) {
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();

        // Set under the same lock run uses, so by the time this returns, run has either already
        // published or will return without touching the list or the handler.
        synchronized (this) {
            destroyed = true;
        }
        // Drops any pending load message, so the handler never binds views of a destroyed
        // activity.
        handler.removeCallbacksAndMessages(null);
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        try {
            for (ResolveInfo a : installedApps) {
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Each release step has its own try, so a null list or adapter (when the load never
        // finished) is printed and skipped without stopping the remaining steps.
        try {
            installedApps.clear();
            installedApps = null;
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            AppListAdapter adapter = appAdapter;
            adapter.getClass();
            try {
                for (ResolveInfo item : adapter.apps) {
                }
                adapter.apps.clear();
            } catch (Exception e) {
                e.printStackTrace();
            }
            appAdapter.clear();
            appAdapter = null;
        } catch (Exception e) {
            e.printStackTrace();
        }

        System.gc();

        setSupportActionBar(null);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow finishes the screen, and false is returned for every item.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
        }

        return false;
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Leaving the screen in any way ends it, so a selection session never resumes.
        finish();
    }

    @Override
    public final void run() {
        // Matches each activity that declares MAIN with the LAUNCHER category, the apps a home
        // screen lists.
        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);

        List<ResolveInfo> ril = getPackageManager().queryIntentActivities(mainIntent, 0);
        if (ril == null) return;

        try {
            // Sorts by display label; if the sort throws, the list stays in query order.
            Collections.sort(ril,
                    new ResolveInfo.DisplayNameComparator(this.getPackageManager())
            );
        } catch (Exception e) {
            e.printStackTrace();
        }

        synchronized (this) {
            if (destroyed) return;
            installedApps = ril;
            // The adapter is created only on the first load.
            if(appAdapter == null) appAdapter = new AppListAdapter(
                    this, this.getPackageManager(), installedApps
            );
            handler.sendEmptyMessage(0);
        }
    }
}
