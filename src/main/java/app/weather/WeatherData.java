package app.weather;

import java.io.Serializable;
import java.util.Calendar;

/**
 * Current conditions of one location. Numbers arrive as text from the providers and are kept as
 * text, except the condition code and the temperatures.
 */
public class WeatherData implements Serializable {
    private static final long serialVersionUID = 1L;

    public int conditionId;
    public String conditionText = "";
    public String description = "";
    public float temperature;
    public float tempHigh;
    public float tempLow;
    public String feelsLike = "";
    public String precipitation = "";
    public String windSpeed = "";
    public String windDirectionName = "";
    public String windDegrees = "";
    public String windText = "";
    public String humidity = "";
    public String pressure = "";
    public String altPressure = "";
    public String seaLevelPressure = "";
    public String visibility = "";
    public String dewPoint = "";
    public String timezoneOffset = "";
    public String locationName = "";
    public Calendar sunrise;
    public Calendar sunset;
    public Calendar moonrise;
    public Calendar moonset;
}
