/*
 * Plain serializable value of one forecast hour. Every reading is kept as a string that is empty
 * by default, so missing data reads as "" rather than null.
 */
package app.weather;

import java.io.Serializable;

/**
 * One hour of the hourly forecast. date is yyMMdd; hour is 0-23 in the location's time.
 */
public class HourlyForecast implements Serializable {
    /**
     * Kept at 1 so that forecasts stored in serialized form can still be read back.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Together with date this forms the yyMMddHH key that ForecastSectionBase compares with now;
     * hour 9 is padded to "09".
     */
    public int hour;
    public int displayHour;
    public String date = "";
    public String temperature = "";
    public String feelsLike = "";
    public int conditionId;
    public String conditionText = "";
    public String description = "";
    public String windSpeed = "";
    public String windDirectionName = "";
    public String windDegrees = "";
    public String windGust = "";
    public String pressure = "";
    public String altPressure = "";
    public String seaLevelPressure = "";
    public String precipitationProbability = "";
    public String precipitation = "";
    public String dewPoint = "";
    public String uvIndex = "";
    public String humidity = "";
    public String visibility = "";
    public String cloudCover = "";
    public String summary = "";
    public String remarks = "";
    public String label = "";
}
