package app.weather;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One tropical cyclone: profile, track, forecast and its latest position.
 */
public class ForecastRecord implements Serializable {
    private static final long serialVersionUID = 1L;

    public String name = "";
    public String maxCategory = "";
    public ArrayList<Double> boundingBox;
    public ArrayList<TropicalStorm> track;
    public ArrayList<TropicalStorm> forecast;
    public TropicalStorm latestPosition;
}
