/*
 * Base for sunrise and sunset calculators. Subclasses implement both getters for a date and a
 * GeoLocation and share getHorizonAngle, which turns an observer's elevation into an angle using
 * the fixed radius and correction fields.
 */
package app.weather;

import java.util.Calendar;

public abstract class SunTimesCalculator implements Cloneable {
    private double sunRadiusDegrees = 0.26666666666666666;
    private double refractionDegrees = 0.5666666666666667;
    private double earthRadiusKm = 6356.9;

    public abstract double getSunrise(final Calendar calendar, final GeoLocation location);

    public abstract double getSunset(final Calendar calendar, final GeoLocation location);

    public final Object clone() {
        try {
            return super.clone();
        }
        catch (final CloneNotSupportedException ex) {
            System.out.print("Required by the compiler. Should never be reached since we implement clone()");
            return null;
        }
    }

    /**
     * At sea level acos(1) is 0, so the result is 90 + 0.2667 + 0.5667 ≈ 90.8333 degrees. A higher
     * elevation makes the ratio smaller and the acos term larger.
     */
    final double getHorizonAngle(final double elevationInMeters) {
        return Math.toDegrees(Math.acos(this.earthRadiusKm / (elevationInMeters / 1000.0 + this.earthRadiusKm)))
                + (this.sunRadiusDegrees + this.refractionDegrees) + 90.0;
    }
}
