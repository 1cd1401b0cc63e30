package app.weather;

import java.util.List;

/**
 * The forecast times of a series ("yyyy-MM-dd'T'HH:mm:ss'Z'", UTC) with the index of the first
 * time still to come and the number of times.
 */
public class TimeSeries {

    private final List<String> times;
    private final int startIndex;
    private final int count;

    public TimeSeries(List<String> times, int startIndex, int count) {
        this.times = times;
        this.startIndex = startIndex;
        this.count = count;
    }

    public List<String> getTimes() {
        return times;
    }

    public int getStartIndex() {
        return startIndex;
    }

    public int getCount() {
        return count;
    }
}
