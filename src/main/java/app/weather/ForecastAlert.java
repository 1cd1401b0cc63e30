/*
 * Holds the headline, description and instruction text of one alert; each field starts empty, not
 * null.
 */
package app.weather;

import java.io.Serializable;

/**
 * An active NWS alert.
 */
public class ForecastAlert implements Serializable {
    private static final long serialVersionUID = 1L;

    public String headline = "";
    public String description = "";
    public String instruction = "";
}
