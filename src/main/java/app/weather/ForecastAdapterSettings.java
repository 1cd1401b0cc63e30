package app.weather;

/**
 * What the hourly list hands to its extra rows (ExtraItemViewHolder). The extra rows are the ad
 * places, and ads are a plain stand-in here, so there is nothing to carry.
 */
public final class ForecastAdapterSettings {
}
