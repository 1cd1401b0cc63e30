package app.weather;

import java.io.Serializable;

/**
 * One air-quality forecast period: the dominant pollutant as summary and one slot per pollutant code.
 */
public class AirQualityPeriod implements Serializable {
    private static final long serialVersionUID = 1L;

    public String dateTime = "";
    public Pollutant summary;
    public Pollutant pollutant0;
    public Pollutant pollutant1;
    public Pollutant pollutant2;
    public Pollutant pollutant3;
    public Pollutant pollutant4;
    public Pollutant pollutant5;
}
