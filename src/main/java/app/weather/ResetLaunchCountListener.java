/*
 * Dialog button listener that stores 0 under launch_count for its activity, whichever button was
 * pressed, since the button index is ignored.
 */
package app.weather;

import android.app.Activity;
import android.content.DialogInterface;

final class ResetLaunchCountListener implements DialogInterface.OnClickListener {

    final Activity activity;

    ResetLaunchCountListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        PreferenceStore.getInstance().setLong(0L, activity, "launch_count");
    }
}
