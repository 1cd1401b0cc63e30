/*
 * One forecast day held as public fields that loaders fill and views read directly. It is
 * Serializable because ChartData keeps a list of these and is itself Serializable.
 */
package app.weather;

import java.io.Serializable;
import java.util.Calendar;

/**
 * One day of the daily forecast. date is yyMMdd.
 */
public class ChartEntry implements Serializable {
    private static final long serialVersionUID = 1L;

    public String date = "";
    public String dateLabel = "";
    public int dayOfWeek;
    public String dayName = "";
    public String displayDayName = "";
    public float tempMax;
    public float tempMin;
    public int conditionId;
    public String conditionText = "";
    /**
     * The measurements are kept as text and start empty rather than null. Only the temperatures,
     * the weekday and the condition code are numbers.
     */
    public String precipitation = "";
    public String precipTotal = "";
    public String precipitationProbability = "";
    public String windSpeed = "";
    public String windDirectionName = "";
    public String windDegrees = "";
    public String humidity = "";
    public String pressure = "";
    public String altPressure = "";
    public String seaLevelPressure = "";
    public String dewPoint = "";
    public String cloudCover = "";
    public String heatIndex = "";
    /**
     * Unlike the text fields, the four sun and moon times stay null until a loader sets them.
     */
    public Calendar sunrise;
    public Calendar sunset;
    public Calendar moonrise;
    public Calendar moonset;
}
