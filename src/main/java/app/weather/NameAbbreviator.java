/*
 * Turns a full US state or territory name into its two-letter postal code. A static table of name
 * and code pairs is loaded once into a map keyed by the lowercased name. abbreviate looks the
 * trimmed, lowercased input up in that map.
 */
package app.weather;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Postal abbreviations of US state names, as in "Austin, TX".
 */
public final class NameAbbreviator {

    /**
     * Entries alternate name then code, so the array length must stay even, since the loader reads
     * index i and i + 1.
     */
    private static final String[] STATES = {
            "Alabama", "AL", "Alaska", "AK", "Arizona", "AZ", "Arkansas", "AR", "California", "CA",
            "Colorado", "CO", "Connecticut", "CT", "Delaware", "DE", "District of Columbia", "DC",
            "Florida", "FL", "Georgia", "GA", "Hawaii", "HI", "Idaho", "ID", "Illinois", "IL",
            "Indiana", "IN", "Iowa", "IA", "Kansas", "KS", "Kentucky", "KY", "Louisiana", "LA",
            "Maine", "ME", "Maryland", "MD", "Massachusetts", "MA", "Michigan", "MI", "Minnesota", "MN",
            "Mississippi", "MS", "Missouri", "MO", "Montana", "MT", "Nebraska", "NE", "Nevada", "NV",
            "New Hampshire", "NH", "New Jersey", "NJ", "New Mexico", "NM", "New York", "NY",
            "North Carolina", "NC", "North Dakota", "ND", "Ohio", "OH", "Oklahoma", "OK", "Oregon", "OR",
            "Pennsylvania", "PA", "Rhode Island", "RI", "South Carolina", "SC", "South Dakota", "SD",
            "Tennessee", "TN", "Texas", "TX", "Utah", "UT", "Vermont", "VT", "Virginia", "VA",
            "Washington", "WA", "West Virginia", "WV", "Wisconsin", "WI", "Wyoming", "WY",
            "Puerto Rico", "PR", "Guam", "GU", "American Samoa", "AS", "Virgin Islands", "VI",
            "Northern Mariana Islands", "MP"
    };

    private static final Map<String, String> ABBREVIATIONS = new HashMap<>();

    static {
        for (int i = 0; i < STATES.length; i += 2) {
            // Lowercasing with Locale.US keeps keys the same under any device locale, so the
            // lookup must use the same locale.
            ABBREVIATIONS.put(STATES[i].toLowerCase(Locale.US), STATES[i + 1]);
        }
    }

    /**
     * Matching ignores case and surrounding spaces. A name that is not a state (or already an
     * abbreviation) is returned unchanged, and null gives "".
     */
    public static String abbreviate(String stateName) {
        if (stateName == null) {
            return "";
        }
        String abbreviation = ABBREVIATIONS.get(stateName.trim().toLowerCase(Locale.US));
        // Example: "  texas " finds "TX", while "TX" is not a key and comes back as given,
        // untrimmed.
        return abbreviation != null ? abbreviation : stateName;
    }
}
