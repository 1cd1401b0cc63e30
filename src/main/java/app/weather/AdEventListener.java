package app.weather;

/**
 * Listener of a banner's ad events, set through AdContainer.Builder.setListener. The ad stand-in
 * (AdLoader) loads no ad, so it is never called.
 */
public interface AdEventListener {
}
