package app.weather;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A run of hourly forecasts, labelled with the day it starts on.
 */
public class ForecastDay implements Serializable {
    private static final long serialVersionUID = 1L;

    public int dayOfWeek;
    public String date = "";
    public String dateLabel = "";
    public ArrayList<HourlyForecast> hours = new ArrayList<>();

    public ArrayList<HourlyForecast> getHours() {
        return hours;
    }

    public HourlyForecast getHour(int i) {
        return hours.get(i);
    }
}
