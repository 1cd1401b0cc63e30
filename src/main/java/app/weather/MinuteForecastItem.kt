package app.weather

/**
 * One step of the minute forecast: its time, the condition code, and the precipitation expected.
 */
data class MinuteForecastItem(
    val timestamp: Long,
    val conditionId: Int,
    val precipMm: Float,
    val snowCm: Float
) {
    val isRaining: Boolean get() = precipMm > 0f
}
