package app.weather;

import android.content.Intent;
import android.view.View;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.zalrotra.weatherinterface.radar.ui.RadarActivity;

/**
 * The radar card (remote flag ab_show_radar_on_main): a small map around the location; its button
 * opens the radar screen. WeatherCardRenderer.initRadarCard adds the map fragment.
 */
final class RadarCard extends ForecastSectionBase {

    RadarCard(ForecastScreenState screenState, View rootView) {
        super(screenState, rootView);
    }

    void setupLayout(int layoutId) {
        initLayout(layoutId);
    }

    /** The map is ready: centred on the location, not draggable; the button opens the radar. */
    static void initMap(RadarCard card, View btnLaunchRadar, GoogleMap googleMap) {
        LatLng position = new LatLng(card.screenState.location.latitude, card.screenState.location.longitude);
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(position, 6));
        googleMap.getUiSettings().setAllGesturesEnabled(false);
        btnLaunchRadar.setOnClickListener(v -> card.screenState.activity.startActivity(
                new Intent(card.screenState.activity, RadarActivity.class)));
    }
}
