/*
 * Computes the moon's age and illuminated percentage for the instant in the given Calendar, all
 * inside the constructor. The calendar fields become a day count, the sun's position comes from
 * solving Kepler's equation, and the moon's longitude is corrected by several periodic terms. The
 * angle between sun and moon gives the phase. Field values are used directly, with no time-zone
 * adjustment, and the getters only read the two stored results.
 */
package app.weather;

import java.util.Calendar;

public final class MoonPhaseCalculator {

    private double age;
    private double illumination;

    public MoonPhaseCalculator(Calendar calendar) {
        // Cleared to 0 when the tangent is at most 1, meaning no reciprocal was taken before the
        // arctangent.
        int inverted = 1;
        final long year = calendar.get(Calendar.YEAR);
        final int month = calendar.get(Calendar.MONTH);
        final int day = calendar.get(Calendar.DAY_OF_MONTH);
        final int hour = calendar.get(Calendar.HOUR_OF_DAY);
        final int min = calendar.get(Calendar.MINUTE);
        final int sec = calendar.get(Calendar.SECOND);

        // Calendar months are 0-based. January and February are treated as months 13 and 14 of the
        // previous year, as the day-number formula requires.
        int m = month + 1;
        long y;
        if (m <= 2) {
            y = year - 1L;
            m += 12;
        } else {
            y = year;
        }
        int reductions = 0;
        int gregorianCorrection;
        // Dates at or after the cutover encoded here get the Gregorian correction (month 9 is the
        // tenth month); earlier dates get 0. For example, century 20 gives 20/4 + 2 − 20 = −13.
        if (year >= 1582L && (year != 1582L || month >= 9 && (month != 9 || day >= 5))) {
            final int century = (int) (y / 100L);
            gregorianCorrection = century / 4 + (2 - century);
        } else {
            gregorianCorrection = 0;
        }
        // Adds the fraction of the day from hour, minute and second to a Julian-style day number,
        // then subtracts a fixed epoch constant.
        final double utDate = ((hour * 60L + min) * 60L + sec) / 86400.0
                + ((long) ((y + 4716L) * 365.25) + (int) ((m + 1) * 30.6001) + day + gregorianCorrection - 1524.5) - 2.4442385E06;
        final double solarAnomaly = normalizeDegrees(normalizeDegrees(0.9856473320990837 * utDate) + 278.83354 - 282.596403);
        double E;
        final double solarAnomalyRad = E = toRadians(solarAnomaly);
        double DE;
        // Newton iteration for Kepler's equation
        do {
            // 0.016718 is the e in E − e·sin E = M, and the loop stops once a step changes E by
            // 1e-6 or less.
            DE = E - Math.sin(E) * 0.016718 - solarAnomalyRad;
            E -= DE / (1.0 - Math.cos(E) * 0.016718);
        } while (Math.abs(DE) - 1e-06 > 0.0);
        final double factor = Math.sqrt(1.0340044870138985);
        // tan(E/2) times this factor is the tangent of half the true anomaly. Its sign, and
        // whether it exceeds 1, are recorded so the reduced arctangent can be undone.
        double EA = Math.tan(E / 2.0) * factor;
        int negative;
        if (EA < 0.0) {
            EA = -EA;
            negative = 1;
        } else {
            negative = 0;
        }
        if (EA > 1.0) {
            EA = 1.0 / EA;
        } else {
            inverted = 0;
        }
        // arctangent by argument reduction and a rational approximation
        for (; EA > 0.2617993877991494; EA = (EA * 1.7320508075688772 - 1.0) * (1.0 / (EA + 1.7320508075688772))) {
            reductions++;
        }
        final double EAsquared = EA * EA;
        double arcTangent = (0.55913709 / (EAsquared + 1.4087812) + 0.60310579 - EAsquared * 0.05160454) * EA;
        for (; reductions > 0; reductions--) {
            arcTangent += 0.5235987755982988;
        }
        // Undoes the reciprocal with π/2 − a and restores the sign, then doubles the half angle
        // and converts radians to degrees.
        final double angle = inverted != 0 ? 1.5707963267948966 - arcTangent : arcTangent;
        final double sun = normalizeDegrees((negative != 0 ? -angle : angle) * 57.29577951308232 * 2.0 + 282.596403);
        final double moon = normalizeDegrees(13.1763966 * utDate + 64.975464);
        final double moonAnomaly = normalizeDegrees(moon - utDate * 0.1114041 - 349.383063);
        final double evection = Math.sin(toRadians((moon - sun) * 2.0 - moonAnomaly)) * 1.2739;
        final double annualEquation = Math.sin(toRadians(solarAnomaly)) * 0.1858;
        final double correctedAnomaly = moonAnomaly + evection - annualEquation - Math.sin(toRadians(solarAnomaly)) * 0.37;
        final double correctedLongitude = moon + evection + Math.sin(toRadians(correctedAnomaly)) * 6.2886 - annualEquation
                + Math.sin(toRadians(correctedAnomaly * 2.0)) * 0.214;
        final double MoonPhase = Math.sin(toRadians((correctedLongitude - sun) * 2.0)) * 0.6583 + correctedLongitude - sun;
        // Illuminated percentage from the phase angle: 0° gives 0, 90° gives 50 and 180° gives
        // 100. Beyond 180° the sign is flipped.
        final double MoonIllum = 100.0 * ((1.0 - Math.cos(toRadians(MoonPhase))) / 2.0);
        final double signedIllum = 0.0 < normalizeDegrees(MoonPhase) - 180.0 ? -MoonIllum : MoonIllum;

        // Maps the phase angle onto 0 to 29.53058868, so 180° gives about 14.77.
        age = normalizeDegrees(MoonPhase) / 360.0 * 29.53058868;
        illumination = signedIllum;
    }

    private static double normalizeDegrees(double degrees) {
        // Wraps any angle into [0, 360); for example, −30 becomes 330.
        return degrees - Math.floor(degrees / 360.0) * 360.0;
    }

    private static double toRadians(final double degrees) {
        return degrees * 0.017453292519943295;
    }

    public final Double getAge() {
        return age;
    }

    public final double getIllumination() {
        // Returns the magnitude, so waxing and waning phases with the same lit fraction return the
        // same value.
        return Math.abs(illumination);
    }
}
