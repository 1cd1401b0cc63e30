/*
 * Serializable holder of one saved location: provider identifiers, names and address parts,
 * coordinates, time zone fields, and the latest weather, alerts, air quality and storm data.
 * copyFrom copies every field one by one, and the copy constructor calls it.
 */
package app.weather;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One saved location with its last weather, alerts, air quality and storm data. The plain fields
 * are the keys WeatherRepository writes to locations.xml; the data objects are stored serialized.
 */
public class Location2 implements Serializable {
    /**
     * Kept at 1 so that locations stored in serialized form still read back after the class
     * changes.
     */
    private static final long serialVersionUID = 1L;

    public String locationId = "";
    public String weatherCode = "";
    public String owmCityId = "";
    public String cwCityId = "";
    public String zmw = "";
    public String locationName = "";
    public String fullLocationName = "";
    public String abbreviatedLocationName = "";
    /**
     * In degrees: HurricaneCard passes latitude and longitude to Math.toRadians when it measures
     * storm distances.
     */
    public double latitude;
    public double longitude;
    public String timezone = "";
    // "h:mm" offsets from the last forecast
    public String timezoneOffset = "";
    public String forecastTimezoneOffset = "";
    public String timezoneName = "";
    public String address = "";
    public String city = "";
    public String stateAbbreviation = "";
    public String stateName = "";
    public String countryCode = "";
    public String countryName = "";
    public String zipcode = "";
    public double elevation;
    public String timezoneShort = "";
    public String timezoneNormalized = "";

    /**
     * Null on a new location. ForecastSectionBase then collects no hours, and ForecastScreenState
     * hands the null on as forecastData.
     */
    public ChartData weatherData;
    public ArrayList<AlertData> alertData;
    public AirQualityData airQualityData;
    /**
     * Replaced by HurricaneCard after each fetch that returns a storm list.
     */
    public StorageSession tropicalCyclonesData;

    public Location2() {
    }

    /**
     * Makes a shallow copy; see copyFrom.
     */
    public Location2(Location2 other) {
        copyFrom(other);
    }

    public void copyFrom(Location2 o) {
        locationId = o.locationId;
        weatherCode = o.weatherCode;
        owmCityId = o.owmCityId;
        cwCityId = o.cwCityId;
        zmw = o.zmw;
        locationName = o.locationName;
        fullLocationName = o.fullLocationName;
        abbreviatedLocationName = o.abbreviatedLocationName;
        latitude = o.latitude;
        longitude = o.longitude;
        timezone = o.timezone;
        timezoneOffset = o.timezoneOffset;
        forecastTimezoneOffset = o.forecastTimezoneOffset;
        timezoneName = o.timezoneName;
        address = o.address;
        city = o.city;
        stateAbbreviation = o.stateAbbreviation;
        stateName = o.stateName;
        countryCode = o.countryCode;
        countryName = o.countryName;
        zipcode = o.zipcode;
        elevation = o.elevation;
        timezoneShort = o.timezoneShort;
        timezoneNormalized = o.timezoneNormalized;
        // The data objects are assigned, not cloned, so the copy shares them with o. Changing a
        // forecast in place through one location changes it for both.
        weatherData = o.weatherData;
        alertData = o.alertData;
        airQualityData = o.airQualityData;
        tropicalCyclonesData = o.tropicalCyclonesData;
    }
}
