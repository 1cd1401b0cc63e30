package app.weather;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The minute precipitation forecast of a location.
 */
public class Forecast implements Serializable {
    private static final long serialVersionUID = 1L;

    public ArrayList<ForecastPeriod> periods;
}
