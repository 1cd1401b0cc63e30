/*
 * Job service that watches network changes while its job runs. From Android O on, do__3 registers
 * a ConnectivityManager callback for a default NetworkRequest; earlier versions get a
 * ConnectivityReceiver for the CONNECTIVITY_CHANGE broadcast. if__2 removes whichever listener
 * do__3 added. Both listeners are constructed with this service.
 */
package com.zalrotra.d3flipclockweather.services;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkRequest;
import android.os.Build;

import com.firebase.jobdispatcher.JobService;

import core.ConnectivityReceiver;
import app.weather.AppLogger2;
import core.NetworkChangeCallback;
import core.UpdateManager;

public class ConnectivityJobService extends JobService {

    private BroadcastReceiver legacyReceiver;
    private ConnectivityManager connectivityManager;

    /**
     * Runs prepare, then checkForUpdate with a null second argument and the reason "conn mgr",
     * then refresh, all on the application context rather than the service itself.
     */
    public static void scheduleChecks(ConnectivityJobService service) {
        UpdateManager.prepare(service.getApplicationContext());

        UpdateManager.checkForUpdate(service.getApplicationContext(), null, "conn mgr");

        UpdateManager.refresh(service.getApplicationContext());
    }

    ConnectivityManager.NetworkCallback networkCallback = new NetworkChangeCallback(this);

    @Override
    public final boolean do__3() {
        AppLogger2.logAsync(getApplicationContext(), "[conn] job created");
        connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            connectivityManager.registerNetworkCallback((new NetworkRequest.Builder()).build(), networkCallback);
        } else {
            legacyReceiver = new ConnectivityReceiver(this);
            this.registerReceiver(legacyReceiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
        }
        AppLogger2.logAsync(getApplicationContext(), "[conn] done with onStartJob");
        return true;
    }

    @Override
    public final boolean if__2() {

        // networkCallback is assigned at construction, so on O and later the callback branch is
        // taken; the legacy receiver is unregistered only below O.
        if (networkCallback != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            connectivityManager.unregisterNetworkCallback(networkCallback);
        else if (legacyReceiver != null)
            this.unregisterReceiver(legacyReceiver);

        return true;
    }
}
