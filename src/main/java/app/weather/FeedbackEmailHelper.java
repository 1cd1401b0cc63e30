/*
 * Builds a feedback email and opens it with an ACTION_SEND intent. The body holds a separator, an
 * info string, the app name, a fixed version string, the device maker and model, the SDK level,
 * and a line for the first saved location. That location line ends with "A" when
 * LocationPrefs.useMyLocation is set and "M" otherwise. For "A" it adds "-Y" or "-N" to show
 * whether the needed location permissions are granted. isPremium only forwards to the
 * PremiumChecker singleton.
 */
package app.weather;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.content.ContextCompat;

import com.zalrotra.d3flipclockweather.premium.R;

public final class FeedbackEmailHelper {

    public static boolean isPremium() {
        return PremiumChecker.getInstance().isPremium();
    }

    public static void sendFeedbackEmail(Context context) {
        Intent i = new Intent(Intent.ACTION_SEND);
        i.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@weatherapp.example"});
        // The subject is the package name, so replies can be told apart by which app build sent
        // them.
        i.putExtra(Intent.EXTRA_SUBJECT, context.getPackageName());
        i.setType("plain/text");

        // build the body
        String body = "";
        // The body opens with two blank lines above the separator, leaving room before the device
        // details.
        body += "\r\n\r\n";
        body += "------------------\r\n";
        body += context.getResources().getString(R.string.email_info) + "\r\n";
        body += "\r\n";
        body += context.getResources().getString(R.string.app_name) + "\r\n";
        body += "Version 6.16.3" + "\r\n";
        body += android.os.Build.MANUFACTURER + " (" + Build.MODEL + ") \r\n";
        body += "Android ver. " + android.os.Build.VERSION.SDK_INT + "\r\n";

        // preferences
        try {
            // Any exception while reading the location preferences or location 0 is printed and
            // only the "Li" line is left out; the rest of the body is still sent.
            String source;
            String permissions;

            // location source
            if (LocationPrefs.getInstance(context).useMyLocation) {
                source = "A";

                // current location permissions
                boolean locPermissionsGranted;

                // 1: all permissions granted for android 10+,
                // all but background location granted for lower versions
                // 0: not granted
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    // On Android 10 and above, fine, coarse and background location must all be
                    // granted; if any one is missing the result is "-N".
                    if (ContextCompat.checkSelfPermission(context.getApplicationContext(),
                            Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                            || ContextCompat.checkSelfPermission(context.getApplicationContext(),
                            Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
                            || ContextCompat.checkSelfPermission(context.getApplicationContext(),
                            Manifest.permission.ACCESS_BACKGROUND_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        locPermissionsGranted = false;
                    } else {
                        locPermissionsGranted = true;
                    }
                } else {
                    // Below Android 10 only fine and coarse location are checked, so background
                    // location plays no part.
                    if (ContextCompat.checkSelfPermission(context.getApplicationContext(),
                            Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                            || ContextCompat.checkSelfPermission(context.getApplicationContext(),
                            Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        locPermissionsGranted = false;
                    } else {
                        locPermissionsGranted = true;
                    }
                }
                permissions = locPermissionsGranted ? "-Y" : "-N";

            } else {
                source = "M";
                permissions = "";
            }

            // location id
            body += "Li: " + LocationSettings.getInstance(context).getLocation(0).locationId + " " + source + permissions + "\r\n";
        } catch (Exception e) {
            e.printStackTrace();
        }
        i.putExtra(Intent.EXTRA_TEXT, body);

        //start the activity
        context.startActivity(i);
    }
}
