package app.weather;

/**
 * Ids of the forecast screen's cards as the card settings store them.
 */
public final class ReportFormatter {

    private ReportFormatter() {
    }

    /**
     * The stored id of card n: 1 current conditions, 2 daily, 3 hourly, 4 air quality, 5 comfort,
     * 6 wind, 7 sun, 8 moon, 9 UV, 10 hurricanes, 11 radar, 12 (none), 13 minute forecast,
     * 14 premium upgrade.
     */
    public static String cardId(int n) {
        return "card" + n;
    }

    /**
     * value when it is positive, else fallback, kept within min..max.
     */
    public static int clamp(int value, int fallback, int max, int min) {
        return Math.max(min, Math.min(max, value > 0 ? value : fallback));
    }
}
