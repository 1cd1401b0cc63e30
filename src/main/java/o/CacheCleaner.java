package o;

import android.content.Context;

import com.zalrotra.d3flipclockweather.premium.R;

import java.text.DecimalFormat;

import app.weather.ScaleUtils;
import app.weather.WindUnitConverter;

/**
 * Formats the forecast values the way they are kept (temperature in degrees Celsius, pressure in
 * hPa, precipitation in mm) in the unit the user picked. Unit codes are those of
 * WindUnitConverter.get*UnitCode.
 */
public final class CacheCleaner {

    private CacheCleaner() {
    }

    /** The relative humidity in percent as a number without the sign. */
    public static String formatHumidity(int humidity) {
        return String.valueOf(humidity);
    }

    /**
     * A wind speed given as a number and its unit ("12 kmph") in the unit of unitCode, with the
     * unit's short text when withUnit ("7 mph").
     */
    public static String formatWindSpeed(Context context, String speed, int unitCode, boolean withUnit) {
        String[] parts = speed.trim().split(" ");
        float value = Float.parseFloat(parts[0]);
        float kmh;
        switch (parts.length > 1 ? WindUnitConverter.getWindSpeedUnitCode(parts[1]) : 2) {
            case 1: kmh = value * 3.6f; break;
            case 3: kmh = value * 1.609344f; break;
            case 5: kmh = value * 1.852f; break;
            default: kmh = value; break;
        }
        String result = ScaleUtils.convertWindSpeed(kmh, unitCode);
        return withUnit ? result + " " + ScaleUtils.getWindSpeedUnitText(context, unitCode) : result;
    }

    /** A Celsius temperature rounded in the user's unit ("72°"), with "C" or "F" when withUnit. */
    public static String formatTemperature(float tempC, boolean isMetric, boolean withUnit) {
        String result = ScaleUtils.convertTemperature(tempC, isMetric) + "°";
        return withUnit ? result + (isMetric ? "C" : "F") : result;
    }

    /** An amount in mm in the unit of unitCode (1 mm, 2 in, 3 cm), e.g. "0.12 in". */
    public static String formatPrecipitation(Context context, String amountMm, int unitCode) {
        float mm = Float.parseFloat(amountMm.trim());
        String[] units = context.getResources().getStringArray(R.array.precipitationUnitValues);
        switch (unitCode) {
            case 2: return new DecimalFormat("#.##").format(mm / 25.4f) + " " + units[1];
            case 3: return new DecimalFormat("#.##").format(mm / 10f) + " " + units[2];
            default: return new DecimalFormat("#.#").format(mm) + " " + units[0];
        }
    }

    /** A pressure in hPa in the unit of unitCode (1 atm .. 9 psi), e.g. "29.92 inHg". */
    public static String formatPressure(Context context, String pressureHpa, int unitCode) {
        float hpa = Float.parseFloat(pressureHpa.trim());
        String[] names = context.getResources().getStringArray(R.array.pressureUnitNamesPrefs);
        String name = names[unitCode - 1];
        // the short name is the one in brackets: "Inches of mercury (inHg)" gives "inHg"
        String unit = name.substring(name.lastIndexOf('(') + 1, name.lastIndexOf(')'));
        switch (unitCode) {
            case 1: return new DecimalFormat("#.###").format(hpa / 1013.25f) + " " + unit;
            case 2: return new DecimalFormat("#.###").format(hpa / 1000f) + " " + unit;
            case 4: return new DecimalFormat("#").format(hpa * 0.750062f) + " " + unit;
            case 5: return new DecimalFormat("#.##").format(hpa * 0.02953f) + " " + unit;
            case 6: return new DecimalFormat("#").format(hpa * 100f) + " " + unit;
            case 8: return new DecimalFormat("#.#").format(hpa / 10f) + " " + unit;
            case 9: return new DecimalFormat("#.##").format(hpa * 0.0145038f) + " " + unit;
            default: return new DecimalFormat("#").format(hpa) + " " + unit;
        }
    }
}
