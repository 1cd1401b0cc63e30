package o;

/**
 * The text colours of the forecast pages: labelColor for a row's name, valueColor for its value.
 */
public final class ThemeColors {
    public final int labelColor;
    public final int valueColor;

    public ThemeColors(int labelColor, int valueColor) {
        this.labelColor = labelColor;
        this.valueColor = valueColor;
    }
}
