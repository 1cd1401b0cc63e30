package app.weather;

import java.io.Serializable;

/**
 * A point of a storm wind field.
 */
public class WindPoint implements Serializable {
    private static final long serialVersionUID = 1L;

    public double latitude;
    public double longitude;
}
