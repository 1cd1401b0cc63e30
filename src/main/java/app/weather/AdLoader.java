package app.weather;

import timber.log.Timber;

/**
 * Stand-in for the banner loader: there is no ad SDK in this build, so no ad is requested and the
 * screen's ad container stays empty.
 */
public final class AdLoader {

    private AdLoader() {
    }

    public static void load(AdContainer container) {
        Timber.d("[ads] no ad loaded (ad stand-in)");
    }

    public static void loadBanner(AdContainer container) {
        load(container);
    }
}
