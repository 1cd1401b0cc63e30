package app.weather;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The tropical cyclones near a location.
 */
public class StorageSession implements Serializable {
    private static final long serialVersionUID = 1L;

    public ArrayList<ForecastRecord> storms;
}
