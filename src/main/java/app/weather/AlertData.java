package app.weather;

import java.io.Serializable;

/**
 * A weather alert of a location (Aeris).
 */
public class AlertData implements Serializable {
    private static final long serialVersionUID = 1L;

    public String name = "";
    public String body = "";
    public String extra = "";
}
