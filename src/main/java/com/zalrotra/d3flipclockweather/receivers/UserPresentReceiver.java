/*
 * Broadcast receiver that logs any intent it gets and passes the context to
 * UpdateManager.handleUserPresent with the reason "user present". The intent's action is not
 * checked, so each registered action takes the same path.
 */
package com.zalrotra.d3flipclockweather.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.weather.AppLogger2;
import core.ResultCallback;
import core.UpdateManager;
import core.UserPresentCallback;

public class UserPresentReceiver extends BroadcastReceiver {

    ResultCallback callback = new UserPresentCallback(this);
    private final String lastRequestKey = "last_request_ut";
    private final Object lock = new Object();

    @Override
    public void onReceive(Context context, Intent intent) {
        AppLogger2.logAsync(context, "[wdg] [upr] received intent!!!");
        UpdateManager.handleUserPresent(context, "user present");
    }
}
