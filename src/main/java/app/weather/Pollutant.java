package app.weather;

import java.io.Serializable;

/**
 * One pollutant's air-quality index; code is the slot 0-5 from TextFormat.parseCode.
 */
public class Pollutant implements Serializable {
    private static final long serialVersionUID = 1L;

    public int code;
    public int aqi;
}
