package app.weather;

import java.util.Comparator;

/**
 * A simple comparator to sort the forecast
 * records by timestamp
 */
final class TimestampComparator implements Comparator {
    @Override
    public final boolean equals(Object obj) {
        return false;
    }

    /**
     * Sorts ascending by details.timestamp. Both arguments must be ForecastRecord or the casts
     * throw.
     */
    @Override
    public final int compare(Object itemA, Object itemB) {
        Long timeA = ((ForecastRecord) itemA).details.timestamp;
        Long timeB = ((ForecastRecord) itemB).details.timestamp;
        return Long.valueOf(timeA).compareTo(timeB);
    }
}
