/*
 * Maps US state names, plus DC and Puerto Rico, to postal codes. The HashMap is filled once by the
 * static block when the class loads and is only read afterwards. getStateCode normalises its input
 * before the lookup, so "  New York " gives "NY". "NewYork" or "N.Y." finds no key and gives "". A
 * null name throws NullPointerException from trim().
 */
package app.weather;

import java.util.HashMap;
import java.util.Locale;

/**
 * Two-letter postal codes of the US states.
 */
public final class StateCodes {
    /**
     * Keys are lower case with single spaces between words, matching what getStateCode builds from
     * its input.
     */
    private static final HashMap<String, String> CODES = new HashMap<>();

    static {
        CODES.put("alabama", "AL");
        CODES.put("alaska", "AK");
        CODES.put("arizona", "AZ");
        CODES.put("arkansas", "AR");
        CODES.put("california", "CA");
        CODES.put("colorado", "CO");
        CODES.put("connecticut", "CT");
        CODES.put("delaware", "DE");
        // Not a state, but listed so that the district's name also gets its code.
        CODES.put("district of columbia", "DC");
        CODES.put("florida", "FL");
        CODES.put("georgia", "GA");
        CODES.put("hawaii", "HI");
        CODES.put("idaho", "ID");
        CODES.put("illinois", "IL");
        CODES.put("indiana", "IN");
        CODES.put("iowa", "IA");
        CODES.put("kansas", "KS");
        CODES.put("kentucky", "KY");
        CODES.put("louisiana", "LA");
        CODES.put("maine", "ME");
        CODES.put("maryland", "MD");
        CODES.put("massachusetts", "MA");
        CODES.put("michigan", "MI");
        CODES.put("minnesota", "MN");
        CODES.put("mississippi", "MS");
        CODES.put("missouri", "MO");
        CODES.put("montana", "MT");
        CODES.put("nebraska", "NE");
        CODES.put("nevada", "NV");
        CODES.put("new hampshire", "NH");
        CODES.put("new jersey", "NJ");
        CODES.put("new mexico", "NM");
        CODES.put("new york", "NY");
        CODES.put("north carolina", "NC");
        CODES.put("north dakota", "ND");
        CODES.put("ohio", "OH");
        CODES.put("oklahoma", "OK");
        CODES.put("oregon", "OR");
        CODES.put("pennsylvania", "PA");
        // A territory, listed so that its name also resolves.
        CODES.put("puerto rico", "PR");
        CODES.put("rhode island", "RI");
        CODES.put("south carolina", "SC");
        CODES.put("south dakota", "SD");
        CODES.put("tennessee", "TN");
        CODES.put("texas", "TX");
        CODES.put("utah", "UT");
        CODES.put("vermont", "VT");
        CODES.put("virginia", "VA");
        CODES.put("washington", "WA");
        CODES.put("west virginia", "WV");
        CODES.put("wisconsin", "WI");
        CODES.put("wyoming", "WY");
    }

    /**
     * The code of a state name in any case, or "" for an unknown name.
     */
    public static String getStateCode(String stateName) {
        // Locale.US keeps lower-casing independent of the device language. Under a Turkish locale
        // "ILLINOIS" would become "ıllınoıs" with dotless i and miss the key.
        String code = CODES.get(stateName.trim().toLowerCase(Locale.US));
        // Unknown names give "" rather than null, so callers can append the result directly.
        return code == null ? "" : code;
    }
}
