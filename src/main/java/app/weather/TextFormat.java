package app.weather;

/**
 * Texts and codes read out of provider responses.
 */
public final class TextFormat {

    private TextFormat() {
    }

    /**
     * The slot of an air-quality pollutant type: 0 pm2.5, 1 pm10, 2 o3, 3 no2, 4 so2, 5 co; -1 for
     * any other type.
     */
    public static int parseCode(String type) {
        switch (type == null ? "" : type.toLowerCase()) {
            case "pm2.5":
                return 0;
            case "pm10":
                return 1;
            case "o3":
                return 2;
            case "no2":
                return 3;
            case "so2":
                return 4;
            case "co":
                return 5;
            default:
                return -1;
        }
    }

    /** The short text of an OpenWeatherMap condition id (2xx thunderstorm ... 804 overcast). */
    public static String getConditionText(int owmId) {
        switch (owmId) {
            case 511:
                return "Freezing rain";
            case 701:
                return "Mist";
            case 711:
                return "Smoke";
            case 721:
                return "Haze";
            case 731:
            case 761:
                return "Dust";
            case 741:
                return "Fog";
            case 751:
                return "Sand";
            case 762:
                return "Volcanic ash";
            case 771:
                return "Squalls";
            case 781:
                return "Tornado";
            case 800:
                return "Clear";
            case 801:
                return "Few clouds";
            case 802:
                return "Scattered clouds";
            case 803:
                return "Broken clouds";
            case 804:
                return "Overcast";
            default:
                break;
        }
        switch (owmId / 100) {
            case 2:
                return "Thunderstorm";
            case 3:
                return "Drizzle";
            case 5:
                return "Rain";
            case 6:
                return "Snow";
            default:
                return "";
        }
    }

    /**
     * Provider ids: 2 OpenWeatherMap, 4 Weather Underground, 6 MET Norway, 7 Foreca, 12 NWS,
     * 13 Aeris. The name also tags cached requests and the remote refresh-interval entries.
     */
    public static String getProviderName(int provider) {
        switch (provider) {
            case 2:
                return "OWM";
            case 4:
                return "WUN";
            case 6:
                return "YR";
            case 7:
                return "FORECA";
            case 12:
                return "NWS";
            case 13:
                return "AERIS";
            default:
                return "P" + provider;
        }
    }

    /**
     * A zone for TimeZone.getTimeZone: offsets such as "5:30", "-3" or "+1" get "GMT" with a sign
     * ("GMT+5:30"); zone ids ("Europe/Oslo", "GMT+2") are kept.
     */
    public static String getTimeZoneId(String tz) {
        String zone = tz.trim();
        if (zone.isEmpty() || !(Character.isDigit(zone.charAt(0)) || zone.charAt(0) == '-' || zone.charAt(0) == '+')) {
            return zone;
        }
        return "GMT" + (zone.startsWith("-") || zone.startsWith("+") ? zone : "+" + zone);
    }
}
