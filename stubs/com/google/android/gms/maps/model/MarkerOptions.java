/*
 * Stand-in for the Maps SDK's MarkerOptions (see SupportMapFragment).
 */
package com.google.android.gms.maps.model;

public final class MarkerOptions {

    private LatLng position;
    private String title;
    private float alpha = 1f;
    private BitmapDescriptor icon = BitmapDescriptorFactory.defaultMarker(0f);

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    /**
     * The title is kept but never shown, while the library shows it in the marker's info window.
     */
    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }

    public MarkerOptions alpha(float alpha) {
        this.alpha = alpha;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    public LatLng getPosition() {
        return position;
    }

    public float getAlpha() {
        return alpha;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }
}
