/*
 * Computes sunrise and sunset instants for one location on the day held in a calendar. A delegated
 * calculator returns each event as a fractional UTC hour, or NaN, and hoursToDate turns that hour
 * into a Date on the calendar's date, moving the day when the location's raw offset pushes local
 * time past midnight. The calendar's time zone is kept equal to the location's zone through
 * setGeoLocation, which the constructor and clone both call. Cloning calls clone on the location,
 * calendar and calculator and gives the copy those results.
 */
package app.weather;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public final class SunriseSunsetCalculator implements Cloneable {

    private GeoLocation geoLocation;
    private Calendar calendar;
    private SunTimesCalculator calculator;

    public SunriseSunsetCalculator()
    {
        this(new GeoLocation());
    }

    public SunriseSunsetCalculator(GeoLocation geoLocation)
    {
        // The calendar must exist before setGeoLocation runs, because that method writes the
        // calendar's time zone; the calendar starts at the moment of construction, so results
        // refer to that date until the calendar's date changes.
        calendar = Calendar.getInstance(geoLocation.getTimeZone());
        if (this.geoLocation != null)
            calendar.setTimeZone(this.geoLocation.getTimeZone());
        setGeoLocation(geoLocation);
        calculator = new DefaultSunTimesCalculator();
    }

    // Turns a UTC time of day in hours into a Date on the calendar's day.
    protected final Date hoursToDate(double d)
    {
        if (Double.isNaN(d))
            return null;
        Calendar calendar1 = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        calendar1.clear();
        calendar1.set(Calendar.YEAR, calendar.get(Calendar.YEAR));
        calendar1.set(Calendar.MONTH, calendar.get(Calendar.MONTH));
        calendar1.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH));
        // The raw offset ignores daylight saving. For example, d = 23.5 with a +2 h zone gives
        // localHours 25.5, so the UTC date is one day before the calendar's local date; d = 1 with
        // a −5 h zone gives −4, so it is one day after.
        int i = (int)calendar.getTimeZone().getRawOffset();
        double localHours = d + (double)i / 3600000D;
        if (localHours > 24D)
            calendar1.add(Calendar.DAY_OF_MONTH, -1);
        else
        if (localHours < 0.0D)
            calendar1.add(Calendar.DAY_OF_MONTH, 1);
        // Splits the hours by truncating each stage: d = 6.25 gives hour 6, then 0.25 × 60 = 15
        // minutes, then 0 seconds and 0 ms.
        i = (int)d;
        d = 60D * (d - (double)i);
        int j = (int)d;
        d = 60D * (d - (double)j);
        int k = (int)d;
        d -= (double)k;
        int l = (int)(1000D * d);
        calendar1.set(Calendar.HOUR_OF_DAY, i);
        calendar1.set(Calendar.MINUTE, j);
        calendar1.set(Calendar.SECOND, k);
        calendar1.set(Calendar.MILLISECOND, l);
        return calendar1.getTime();
    }

    public final Date getSunrise()
    {
        // A NaN hour from the calculator yields null rather than a Date.
        double d = calculator.getSunrise(calendar, geoLocation);
        if (Double.isNaN(d))
            return null;
        else
            return hoursToDate(d);
    }

    public final Object clone()
    {
        SunriseSunsetCalculator objClone = null;
        try
        {
            // super.clone copies the field references; the block below then replaces each field
            // with a clone so the copy holds its own objects.
            objClone = (SunriseSunsetCalculator) super.clone();
        } catch (CloneNotSupportedException ignored) { }
        if (objClone != null)
        {
            objClone.setGeoLocation((GeoLocation)geoLocation.clone());
            // The copied calendar has its zone set again from the copied location, so the calendar
            // zone still matches the location.
            objClone.calendar = (Calendar)calendar.clone();
            if (objClone.geoLocation != null)
                objClone.calendar.setTimeZone(objClone.geoLocation.getTimeZone());
            objClone.calculator = (SunTimesCalculator)calculator.clone();
        }
        return objClone;
    }

    public final Date getSunset()
    {
        double d = calculator.getSunset(calendar, geoLocation);
        if (Double.isNaN(d))
            return null;
        // Sunset is compared with the same day's sunrise. For example, a UTC sunrise at 22:00 and
        // a sunset at 10:00 give a sunset that is not after sunrise, so one day is added.
        Date date = hoursToDate(d);
        Date date1 = getSunrise();
        if (date != null && date1 != null)
        {
            // a sunset that is not after sunrise belongs to the next day
            if (date1.compareTo(date) >= 0)
            {
                // A clone of the calendar is used so that adding a day does not move the
                // instance's own date.
                Calendar calendar1 = (Calendar)calendar.clone();
                calendar1.setTime(date);
                calendar1.add(Calendar.DAY_OF_MONTH, 1);
                return calendar1.getTime();
            } else
            {
                return date;
            }
        } else
        {
            return date;
        }
    }

    /**
     * Keeps the calendar zone equal to the location's zone, which hoursToDate uses for its offset;
     * a null location throws here.
     */
    public final void setGeoLocation(GeoLocation geoLocation)
    {
        this.geoLocation = geoLocation;
        calendar.setTimeZone(geoLocation.getTimeZone());
    }

    /**
     * The calendar comparison includes its current time and zone, so two calculators for the same
     * place are equal only when their dates match.
     */
    public final boolean equals(Object obj)
    {
        if (this == obj)
            return true;
        if (!(obj instanceof SunriseSunsetCalculator))
            return false;
        SunriseSunsetCalculator sunriseSunsetCalculator = (SunriseSunsetCalculator)obj;
        if (!calendar.equals(sunriseSunsetCalculator.calendar))
            return false;
        if (!geoLocation.equals(sunriseSunsetCalculator.geoLocation))
            return false;
        return calculator.equals(sunriseSunsetCalculator.calculator);
    }

    public final int hashCode()
    {
        int i = SunriseSunsetCalculator.class.hashCode() + 629;
        i = i * 37 + i + calendar.hashCode();
        i = i * 37 + i + geoLocation.hashCode();
        return i * 37 + i + calculator.hashCode();
    }
}
