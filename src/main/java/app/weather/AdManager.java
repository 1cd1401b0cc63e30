package app.weather;

/**
 * Stand-in for the ad SDK's manager: there is no ad SDK in this build, so it holds no state and
 * no ad is ever shown.
 */
public final class AdManager {

    private static AdManager instance;

    private AdManager() {
    }

    public static synchronized AdManager getInstance() {
        if (instance == null) {
            instance = new AdManager();
        }
        return instance;
    }
}
