/*
 * Local stand-in for the place search and reverse geocoding service that the app reaches through
 * its remote-config settings (app_location_iq_search_base_url, app_location_iq_base_url,
 * app_location_iq_key), answering in the LocationIQ (Nominatim) JSON shape. It searches a small
 * list of places that it ships (name, region, country, coordinates): "search" lists the places
 * whose name begins with the query's first comma part (the other parts must match the region or
 * country; "countrycodes" filters by country), "reverse" answers with the place nearest to the
 * given coordinates. LocalWeatherServer hands it the requests under /geocode/.
 */
package localserver;

import java.text.Normalizer;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class PlaceSearch {

    /** name, region, country, country code, latitude, longitude */
    private static final String[][] PLACES = {
            {"Helsinki", "Uusimaa", "Finland", "fi", "60.1699", "24.9384"},
            {"Espoo", "Uusimaa", "Finland", "fi", "60.2055", "24.6559"},
            {"Tampere", "Pirkanmaa", "Finland", "fi", "61.4978", "23.7610"},
            {"Stockholm", "Stockholm County", "Sweden", "se", "59.3293", "18.0686"},
            {"Oslo", "Oslo", "Norway", "no", "59.9139", "10.7522"},
            {"Copenhagen", "Capital Region", "Denmark", "dk", "55.6761", "12.5683"},
            {"Reykjavik", "Capital Region", "Iceland", "is", "64.1466", "-21.9426"},
            {"London", "England", "United Kingdom", "gb", "51.5074", "-0.1278"},
            {"Dublin", "Leinster", "Ireland", "ie", "53.3498", "-6.2603"},
            {"Paris", "Ile-de-France", "France", "fr", "48.8566", "2.3522"},
            {"Berlin", "Berlin", "Germany", "de", "52.5200", "13.4050"},
            {"Vienna", "Vienna", "Austria", "at", "48.2082", "16.3738"},
            {"Prague", "Prague", "Czechia", "cz", "50.0755", "14.4378"},
            {"Warsaw", "Masovia", "Poland", "pl", "52.2297", "21.0122"},
            {"Madrid", "Community of Madrid", "Spain", "es", "40.4168", "-3.7038"},
            {"Rome", "Lazio", "Italy", "it", "41.9028", "12.4964"},
            {"Athens", "Attica", "Greece", "gr", "37.9838", "23.7275"},
            {"Moscow", "Moscow", "Russia", "ru", "55.7558", "37.6173"},
            {"Cairo", "Cairo", "Egypt", "eg", "30.0444", "31.2357"},
            {"Nairobi", "Nairobi County", "Kenya", "ke", "-1.2921", "36.8219"},
            {"Mumbai", "Maharashtra", "India", "in", "19.0760", "72.8777"},
            {"Singapore", "Singapore", "Singapore", "sg", "1.3521", "103.8198"},
            {"Tokyo", "Tokyo", "Japan", "jp", "35.6762", "139.6503"},
            {"Sydney", "New South Wales", "Australia", "au", "-33.8688", "151.2093"},
            {"Auckland", "Auckland", "New Zealand", "nz", "-36.8485", "174.7633"},
            {"New York", "New York", "United States", "us", "40.7128", "-74.0060"},
            {"Chicago", "Illinois", "United States", "us", "41.8781", "-87.6298"},
            {"Springfield", "Illinois", "United States", "us", "39.7817", "-89.6501"},
            {"Springfield", "Missouri", "United States", "us", "37.2090", "-93.2923"},
            {"Portland", "Oregon", "United States", "us", "45.5152", "-122.6784"},
            {"Portland", "Maine", "United States", "us", "43.6591", "-70.2568"},
            {"Los Angeles", "California", "United States", "us", "34.0522", "-118.2437"},
            {"Toronto", "Ontario", "Canada", "ca", "43.6532", "-79.3832"},
            {"Mexico City", "Mexico City", "Mexico", "mx", "19.4326", "-99.1332"},
            {"Sao Paulo", "Sao Paulo", "Brazil", "br", "-23.5505", "-46.6333"},
            {"Buenos Aires", "Buenos Aires", "Argentina", "ar", "-34.6037", "-58.3816"},
    };

    private PlaceSearch() {
    }

    /** The answer to a request under /geocode/: "search" (a JSON array) or "reverse" (one place). */
    static String answer(String path, Map<String, String> q) {
        if (!LocalWeatherServer.API_KEY.equals(q.get("key"))) {
            throw new IllegalArgumentException("invalid key");
        }
        if (path.equals("/geocode/search")) {
            return search(q.getOrDefault("q", ""), q.getOrDefault("countrycodes", ""),
                    Integer.parseInt(q.getOrDefault("limit", "10")));
        }
        if (path.equals("/geocode/reverse")) {
            return place(nearest(Double.parseDouble(q.get("lat")), Double.parseDouble(q.get("lon"))));
        }
        throw new IllegalArgumentException("unknown geocoding request " + path);
    }

    private static String search(String query, String countryCodes, int limit) {
        String[] parts = plain(query).split(",");
        List<String> countries = countryCodes.isEmpty() ? null : Arrays.asList(plain(countryCodes).split(","));
        StringBuilder out = new StringBuilder("[");
        int found = 0;
        for (String[] p : PLACES) {
            // Only the first comma part is matched, and only as a prefix of the place name;
            // LocationIQ geocodes the free-form text against the whole address, so a query such as
            // "Uusimaa" or a street finds nothing here.
            if (found == limit || parts[0].trim().isEmpty() || !plain(p[0]).startsWith(parts[0].trim())) {
                continue;
            }
            if (countries != null && !countries.contains(p[3])) {
                continue;
            }
            boolean matches = true;
            for (int i = 1; i < parts.length; i++) {
                String part = parts[i].trim();
                matches &= plain(p[1]).startsWith(part) || plain(p[2]).startsWith(part) || p[3].equals(part);
            }
            if (matches) {
                out.append(found++ == 0 ? "" : ",").append(place(p));
            }
        }
        // No match gives an empty array here, whereas LocationIQ answers a search with no results
        // with an HTTP 404 error ("Unable to geocode").
        return out.append("]").toString();
    }

    /**
     * Always picks one of the shipped places, however far away it is, since any distance beats the
     * starting maximum; real reverse geocoding returns the address found at the given point.
     */
    private static String[] nearest(double lat, double lon) {
        String[] best = null;
        double bestDistance = Double.MAX_VALUE;
        for (String[] p : PLACES) {
            double pLat = Math.toRadians(Double.parseDouble(p[4]));
            double pLon = Math.toRadians(Double.parseDouble(p[5]));
            double rLat = Math.toRadians(lat);
            double rLon = Math.toRadians(lon);
            // central angle between the two points (haversine)
            double h = Math.pow(Math.sin((pLat - rLat) / 2), 2)
                    + Math.cos(pLat) * Math.cos(rLat) * Math.pow(Math.sin((pLon - rLon) / 2), 2);
            double distance = 2 * Math.asin(Math.sqrt(h));
            if (distance < bestDistance) {
                bestDistance = distance;
                best = p;
            }
        }
        return best;
    }

    /**
     * The reply carries only coordinates, display_name and a four-field address; LocationIQ
     * replies also include fields such as place_id, osm_type and boundingbox.
     */
    private static String place(String[] p) {
        String city = p[0].equals(p[1]) ? p[0] : p[0] + ", " + p[1];
        return "{\"lat\":\"" + p[4] + "\",\"lon\":\"" + p[5] + "\",\"display_name\":\"" + city + ", " + p[2] + "\","
                + "\"address\":{\"city\":\"" + p[0] + "\",\"state\":\"" + p[1] + "\",\"country\":\"" + p[2] + "\","
                + "\"country_code\":\"" + p[3] + "\"}}";
    }

    /** Lower case without accents, so "São" finds "Sao". */
    private static String plain(String text) {
        return Normalizer.normalize(text, Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase(Locale.ROOT);
    }
}
