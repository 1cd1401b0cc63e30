package app.weather;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Air-quality forecast of a location; current is the first period.
 */
public class AirQualityData implements Serializable {
    private static final long serialVersionUID = 1L;

    public ArrayList<AirQualityPeriod> periods;
    public AirQualityPeriod current;
}
