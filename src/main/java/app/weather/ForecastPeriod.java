/*
 * Plain serializable record of one precipitation period: condition code, day flag, rain in
 * millimetres and inches, snow, and time.
 */
package app.weather;

import java.io.Serializable;
import java.util.Calendar;

/**
 * One period of the minute precipitation forecast.
 */
public class ForecastPeriod implements Serializable {
    private static final long serialVersionUID = 1L;

    public int weatherCode;
    public boolean isDay;
    public float precipMm;
    public float precipIn;
    public float snowCm;
    public Calendar time;
}
