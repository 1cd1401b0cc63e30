/*
 * Refreshes home screen widgets in the background. It reads a widget type, defaulting to 0, and an
 * array of widget ids from its input data, and fails at once when the ids are missing. Each id is
 * then updated in turn on the IO dispatcher with a fresh WidgetUpdater. The job reports success
 * once the loop ends, including for an empty array.
 */
package com.zalrotra.d3flipclockweather.widget

import android.appwidget.AppWidgetManager
import android.content.Context
import androidx.hilt.work.HiltWorker
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import app.weather.WidgetUpdater
import dagger.assisted.Assisted
import dagger.assisted.AssistedInject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

@HiltWorker
class WidgetUpdateWorker @AssistedInject constructor(
    @Assisted private val appContext: Context,
    @Assisted workerParams: WorkerParameters,
) : CoroutineWorker(appContext, workerParams) {

    override suspend fun doWork(): Result {
        val widgetType = inputData.getInt("widgetType", 0)
        val appWidgetIds =
            inputData.getIntArray("widgetIds") ?: return Result.failure()

        val appWidgetManager = AppWidgetManager.getInstance(appContext)
        withContext(Dispatchers.IO) {
            for (widgetId in appWidgetIds) {
                WidgetUpdater().updateWidget(
                    appContext,
                    appWidgetManager,
                    widgetId,
                    widgetType
                )
            }
        }
        return Result.success()
    }
}
