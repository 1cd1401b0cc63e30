package app.weather

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.Context
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.workDataOf
import com.zalrotra.d3flipclockweather.widget.WidgetUpdateWorker

/**
 * The base of the flip-clock widget providers. Each subclass names its own class and its size id
 * (42 for 4x2, 52 for 5x2); an update hands the ids to WidgetUpdateWorker, which draws them through
 * WidgetUpdater off the main thread.
 */
abstract class WidgetBase : AppWidgetProvider() {

    abstract fun getWidgetClass(): Class<*>

    abstract fun getWidgetId(): Int

    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
        super.onUpdate(context, appWidgetManager, appWidgetIds)
        AppLogger2.logAsync(context, "[wdg] ${getWidgetClass().simpleName}.onUpdate, ${appWidgetIds.size} ids")
        val request = OneTimeWorkRequest.Builder(WidgetUpdateWorker::class.java)
            .setInputData(workDataOf("widgetType" to getWidgetId(), "widgetIds" to appWidgetIds))
            .build()
        WorkManager.getInstance(context).enqueue(request)
    }
}
