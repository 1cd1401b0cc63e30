package app.weather

import android.content.Context
import kotlinx.coroutines.Dispatchers

/**
 * Loads the minute forecast of a saved location from the forecast service, in five-minute steps.
 * Throws when the location is unknown or nothing could be loaded.
 */
class MinuteForecastUseCase(context: Context) :
    SuspendUseCase<ForecastRequest, List<MinuteForecastItem>>(Dispatchers.IO) {

    private val context: Context = context.applicationContext
    private val client = ForecastClient()

    override suspend fun execute(parameters: ForecastRequest): List<MinuteForecastItem> {
        val location = LocationSettings.getInstance(context).getLocation(parameters.locationIndex)
            ?: throw IllegalArgumentException("no location ${parameters.locationIndex}")
        val forecast = client.fetchForecast(context, location, 5, parameters.refresh)
        val periods = forecast?.periods
        if (periods.isNullOrEmpty()) throw IllegalStateException("no minute forecast")
        return periods.map {
            MinuteForecastItem(it.time.timeInMillis, it.weatherCode, it.precipMm, it.snowCm)
        }
    }
}
