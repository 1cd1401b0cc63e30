package com.zalrotra.d3flipclockweather.services;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import app.weather.WidgetUpdater2;

/**
 * The periodic widget refresh ("periodic_updates", PeriodicUpdateScheduler): redraws every placed
 * widget, so the clock, date and weather shown stay current.
 */
public class PeriodicUpdateWorker extends Worker {

    public PeriodicUpdateWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {
        WidgetUpdater2.updateAllWidgets(getApplicationContext(), "PeriodicUpdateWorker");
        return Result.success();
    }
}
