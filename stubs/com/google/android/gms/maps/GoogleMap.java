/*
 * Stand-in for the Maps SDK's GoogleMap (see SupportMapFragment): no tiles; the map is a plain
 * area in a colour for its type, with each marker drawn as a dot where it lies relative to the
 * camera (Web Mercator, 256 px tiles at the camera's zoom).
 */
package com.google.android.gms.maps;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {

    public static final int MAP_TYPE_NONE = 0;
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;
    public static final int MAP_TYPE_TERRAIN = 3;
    public static final int MAP_TYPE_HYBRID = 4;

    /** The plain colour of each type, by its number. */
    private static final int[] TYPE_COLORS = {
            Color.rgb(240, 240, 240), Color.rgb(232, 228, 216), Color.rgb(47, 79, 47),
            Color.rgb(207, 224, 184), Color.rgb(59, 91, 59)};

    private final View view;
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private int mapType = MAP_TYPE_NORMAL;
    private boolean myLocationEnabled;
    private LatLng target = new LatLng(0, 0);
    private float zoom;

    GoogleMap(View view) {
        this.view = view;
    }

    public int getMapType() {
        return mapType;
    }

    public void setMapType(int type) {
        mapType = type;
        view.invalidate();
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker[] marker = new Marker[1];
        marker[0] = new Marker(options, () -> {
            markers.remove(marker[0]);
            view.invalidate();
        });
        markers.add(marker[0]);
        view.invalidate();
        return marker[0];
    }

    public void moveCamera(CameraUpdate update) {
        target = update.target;
        zoom = update.zoom;
        view.invalidate();
    }

    /** No animation: the camera is where the move ends. */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    void draw(Canvas canvas) {
        canvas.drawColor(mapType >= 0 && mapType < TYPE_COLORS.length ? TYPE_COLORS[mapType] : TYPE_COLORS[0]);
        float density = view.getResources().getDisplayMetrics().density;
        double worldSize = 256 * Math.pow(2, zoom) * density;
        float radius = 8 * density;
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        for (Marker marker : markers) {
            MarkerOptions options = marker.options();
            float x = (float) (view.getWidth() / 2f + (mercatorX(options.getPosition()) - mercatorX(target)) * worldSize);
            float y = (float) (view.getHeight() / 2f + (mercatorY(options.getPosition()) - mercatorY(target)) * worldSize);
            int alpha = Math.round(options.getAlpha() * 255);
            paint.setColor(Color.WHITE);
            paint.setAlpha(alpha);
            canvas.drawCircle(x, y, radius + 2 * density, paint);
            paint.setColor(options.getIcon().color);
            paint.setAlpha(alpha);
            canvas.drawCircle(x, y, radius, paint);
        }
    }

    /** The point's place across the world's width, 0 to 1 from 180° W. */
    private static double mercatorX(LatLng point) {
        return (point.longitude + 180) / 360;
    }

    /** The point's place down the world's height, 0 to 1 from the north. */
    private static double mercatorY(LatLng point) {
        double sin = Math.sin(Math.toRadians(point.latitude));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }
}
