package app.weather;

/**
 * Shape of a colour swatch: 1 is a circle, 2 a square.
 */
public enum ColorShape {
    CIRCLE, SQUARE;

    public static ColorShape fromValue(int value) {
        return value == 2 ? SQUARE : CIRCLE;
    }
}
