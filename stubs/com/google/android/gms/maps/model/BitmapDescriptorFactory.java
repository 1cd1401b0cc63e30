/*
 * Stand-in for the Maps SDK's BitmapDescriptorFactory (see SupportMapFragment): the default marker
 * in a hue, drawn by the plain map as a dot of that hue.
 */
package com.google.android.gms.maps.model;

import android.graphics.Color;

public final class BitmapDescriptorFactory {

    public static final float HUE_AZURE = 210.0f;

    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor defaultMarker(float hue) {
        return new BitmapDescriptor(Color.HSVToColor(new float[]{hue, 1f, 1f}));
    }
}
