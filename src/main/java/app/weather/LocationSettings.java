/*
 * Holds the saved locations as one ordered list, and other code addresses a location by its index
 * in that list.
 */
package app.weather;

import android.content.Context;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The list of saved locations. The shared instance is read from locations.xml on first use;
 * WeatherRepository.saveLocations writes it back.
 */
public class LocationSettings implements Serializable {
    private static final long serialVersionUID = 1L;

    public static LocationSettings loadedLocations;

    public ArrayList<Location2> myManualLocations = new ArrayList<>();

    /**
     * Synchronized, so concurrent first calls load the file only once; later calls return the same
     * object whatever context they pass.
     */
    public static synchronized LocationSettings getInstance(Context context) {
        if (loadedLocations == null) {
            loadedLocations = WeatherRepository.loadLocations(context.getApplicationContext(), false);
        }
        return loadedLocations;
    }

    /**
     * index must lie in 0 to getCount() - 1; outside that range the list throws
     * IndexOutOfBoundsException.
     */
    public Location2 getLocation(int index) {
        return myManualLocations.get(index);
    }

    public int getCount() {
        return myManualLocations.size();
    }

    public void addLocation(Location2 location) {
        myManualLocations.add(location);
    }

    public void removeLocation(int index) {
        myManualLocations.remove(index);
    }

    /**
     * Matches locationId with equals, so the comparison is exact and case-sensitive; an empty list
     * gives false.
     */
    public boolean containsLocation(String locationId) {
        for (Location2 location : myManualLocations) {
            if (location.locationId.equals(locationId)) {
                return true;
            }
        }
        return false;
    }
}
