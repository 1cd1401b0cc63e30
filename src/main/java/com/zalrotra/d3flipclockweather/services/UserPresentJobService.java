/*
 * Job service that, from Android O on, keeps a UserPresentReceiver registered for USER_PRESENT and
 * DREAMING_STOPPED while its job runs. Below O, do__3 only logs and if__2 does nothing; both
 * return true. The static scheduleJob builds and schedules the recurring job that starts this
 * service.
 */
package com.zalrotra.d3flipclockweather.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.zalrotra.d3flipclockweather.receivers.UserPresentReceiver;
import com.firebase.jobdispatcher.JobService;

import app.weather.AppLogger2;
import core.JobDispatch;
import core.JobRetryPolicy;
import core.JobTimings;
import core.PlayServicesJobDriver;
import core.ScheduledJob;

public class UserPresentJobService extends JobService {

    private static final Object lock = new Object();
    private BroadcastReceiver receiver;

    @Override
    public final boolean do__3() {
        // The lock is static, so do__3 calls on any instance of this service run one at a time,
        // while the receiver field belongs to each instance.
        synchronized (lock) {
            AppLogger2.logAsync(this.getApplicationContext(), "[wdg] [upr] job created");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                AppLogger2.logAsync(this.getApplicationContext(), "[wdg] [upr] checking receiver");
                // Stops a second registration when do__3 runs again on the same instance before
                // if__2 has cleared the receiver.
                if (receiver == null) {
                    AppLogger2.logAsync(this.getApplicationContext(), "[wdg] [upr] register receiver");
                    receiver = new UserPresentReceiver();
                    IntentFilter intentFilter = new IntentFilter();
                    intentFilter.addAction(Intent.ACTION_USER_PRESENT);
                    intentFilter.addAction(Intent.ACTION_DREAMING_STOPPED);
                    registerReceiver(receiver, intentFilter);
                } else {
                    AppLogger2.logAsync(this.getApplicationContext(), "[wdg] [upr] already registered...");
                }
            }
            return true;
        }
    }

    @Override
    public final boolean if__2() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (receiver != null) {
                // A failure to unregister is printed and ignored, and the field is still cleared,
                // so the next do__3 registers a fresh receiver.
                try {
                    this.unregisterReceiver(receiver);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                receiver = null;
            }
        }
        return true;
    }

    public static void scheduleJob(Context context) {
        // Prefers the application context so the dispatcher does not hold the caller; the passed
        // context is kept when none is returned.
        if (context.getApplicationContext() != null) {
            context = context.getApplicationContext();
        }
        JobDispatch dispatcher = new JobDispatch(new PlayServicesJobDriver(context));
        ScheduledJob.Builder builder = new ScheduledJob.Builder(dispatcher.validator);
        builder.serviceClassName = UserPresentJobService.class.getName();
        builder.tag = "user_present-job";
        builder.lifetime = 2;
        builder.timing = JobTimings.DEFAULT;
        builder.replaceCurrent = true;
        builder.recurring = true;
        builder.retryStrategy = JobRetryPolicy.create(0, 0);
        ScheduledJob myJob = builder.build();
        dispatcher.driver.schedule(myJob);
    }
}
