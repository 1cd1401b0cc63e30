package app.weather;

/**
 * A loader that keeps the cache setting of its last request.
 */
public interface CacheLoader {
    void reset();

    int getCacheMode();
}
