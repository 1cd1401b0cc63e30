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
}
