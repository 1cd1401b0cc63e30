/*
 * Holds a reverse-geocode result list, the target activity and a position, and on run writes three
 * strings into the activity's address views. It does nothing when the list is null, is too short,
 * or the activity is finishing.
 */
package app.weather;

import android.location.Address;
import android.widget.TextView;

import com.zalrotra.weatherinterface.MyLocationActivity;

import java.util.List;
import java.util.Locale;

/**
 * Shows the address at index of a reverse-geocode answer in MyLocationActivity's three address
 * lines: the place name, the full address line and the coordinates. Run on the UI thread.
 */
public final class AddressRunnable implements Runnable {
    private final List<Address> addresses;
    private final MyLocationActivity activity;
    private final int index;

    public AddressRunnable(List<Address> addresses, MyLocationActivity activity, int index) {
        this.addresses = addresses;
        this.activity = activity;
        this.index = index;
    }

    @Override
    public void run() {
        // index must be below size, so index 2 with a two-element list returns early. The
        // finishing check keeps text out of a screen that is closing.
        if (addresses == null || addresses.size() <= index || activity.isFinishing()) {
            return;
        }
        Address address = addresses.get(index);
        // subList(index, index + 1) passes only the chosen address to the name helper.
        setText(MyLocationActivity.getAddressLine1(activity),
                WindUnitConverter.Companion.getAddressLocationName(addresses.subList(index, index + 1), false, true));
        // getMaxAddressLineIndex is -1 when the address has no lines; a blank line is then shown
        // instead of calling getAddressLine(0).
        setText(MyLocationActivity.getAddressLine2(activity),
                address.getMaxAddressLineIndex() >= 0 ? address.getAddressLine(0) : "");
        // Locale.US keeps a dot as the decimal separator. Five decimals means 48.8566131 is shown
        // as 48.85661; a missing latitude or longitude gives a blank line.
        setText(MyLocationActivity.getAddressLine3(activity), address.hasLatitude() && address.hasLongitude()
                ? String.format(Locale.US, "%.5f, %.5f", address.getLatitude(), address.getLongitude()) : "");
    }

    /**
     * A null view returned by the activity's getter is skipped.
     */
    private static void setText(TextView view, String text) {
        if (view != null) {
            view.setText(text);
        }
    }
}
