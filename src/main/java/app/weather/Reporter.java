package app.weather;

/**
 * Receives an exception to report.
 */
public interface Reporter {
    void report(Exception e);
}
