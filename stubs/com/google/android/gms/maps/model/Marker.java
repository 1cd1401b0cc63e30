/*
 * Stand-in for the Maps SDK's Marker (see SupportMapFragment): one marker that GoogleMap.addMarker
 * put on the plain map; remove takes it off again.
 */
package com.google.android.gms.maps.model;

public final class Marker {

    private final MarkerOptions options;
    private final Runnable onRemove;

    /** The stand-in's own: made by GoogleMap.addMarker; onRemove redraws the map without it. */
    public Marker(MarkerOptions options, Runnable onRemove) {
        this.options = options;
        this.onRemove = onRemove;
    }

    /** The stand-in's own: what the map draws. */
    public MarkerOptions options() {
        return options;
    }

    public void remove() {
        onRemove.run();
    }
}
