/*
 * Stand-in for the Maps SDK's BitmapDescriptor (see SupportMapFragment): a marker's look, here
 * the colour of the dot that the plain map draws.
 */
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

    /** The dot's colour (the stand-in's own member). */
    public final int color;

    BitmapDescriptor(int color) {
        this.color = color;
    }
}
