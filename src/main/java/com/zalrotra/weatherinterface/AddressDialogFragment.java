/*
 * Dialog that shows a latitude/longitude pair as its title and fills three address lines by
 * reverse geocoding that point off the main thread. onCreateView reads "lat" and "lon" from the
 * arguments and starts a GeocodeTask on the thread pool. The task reports to an
 * AddressGeocodeCallback that holds this fragment, which is why the three TextViews are public
 * fields.
 */
package com.zalrotra.weatherinterface;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalrotra.d3flipclockweather.premium.R;
import com.google.android.gms.maps.model.LatLng;

import java.lang.ref.WeakReference;

import common.AddressGeocodeCallback;
import app.weather.AppLogger2;
import common.GeocodeCallback;
import common.GeocodeTask;
import common.WeatherSettings;

public class AddressDialogFragment extends DialogFragment {

    public TextView addressLine1 = null;
    public TextView addressLine2 = null;
    public TextView addressLine3 = null;

    private GeocodeCallback geocodeCallback = new AddressGeocodeCallback(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Retaining the instance keeps this fragment, and the callback handed to the task, alive
        // across configuration changes, so a late result still has a target.
        setRetainInstance(true);
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                   Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.address_dialog_layout, null);
        addressLine1 = (TextView) v.findViewById(R.id.address1);
        addressLine2 = (TextView) v.findViewById(R.id.address2);
        addressLine3 = (TextView) v.findViewById(R.id.address3);

        LatLng latLng = null;
        try {
            // getDouble returns 0.0 for a missing key, so arguments without "lat" or "lon" still
            // geocode the point 0,0.
            if (getArguments() != null) {
                double lat = getArguments().getDouble("lat");
                double lon = getArguments().getDouble("lon");

                latLng = new LatLng(lat, lon);
            }
        } catch(Exception e) {
            e.printStackTrace();
        }

        // With no arguments nothing is fetched and the address lines stay as inflated.
        if (latLng != null) {
            getDialog().setTitle(latLng.latitude + "," + latLng.longitude);
            String units = WeatherSettings.getLocale(getActivity());
            new GeocodeTask(new WeakReference<>(getActivity().getApplicationContext()), AppLogger.getInstance(getActivity()), latLng.latitude,
                    latLng.longitude, units, geocodeCallback).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
        return v;
    }

    @Override
    public void onDestroyView() {
        if (getDialog() != null && getRetainInstance()) {
            // Clearing the dismiss message keeps the retained dialog from being dismissed when its
            // view is destroyed during a configuration change.
            getDialog().setDismissMessage(null);
        }
        super.onDestroyView();
    }
}
