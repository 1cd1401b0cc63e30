package app.weather;

/**
 * Turns a stored setting value into the value shown, e.g. a Celsius threshold into Fahrenheit.
 */
public interface TemperatureConverter {
    int convert(int dialogValue);
}
