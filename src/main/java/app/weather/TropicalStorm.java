package app.weather;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One position of a tropical cyclone, from its track or forecast.
 */
public class TropicalStorm implements Serializable {
    private static final long serialVersionUID = 1L;

    public String dateTime = "";
    public double latitude;
    public double longitude;
    public String name = "";
    public ArrayList<WindPoint> windField;
}
