/*
 * Dialog button listener that stores true under do_not_show_again through PreferenceStore,
 * whichever button was pressed, using the given activity as context.
 */
package app.weather;

import android.app.Activity;
import android.content.DialogInterface;

final class DoNotShowAgainListener implements DialogInterface.OnClickListener {

    final Activity activity;

    DoNotShowAgainListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        PreferenceStore.getInstance().putBoolean(activity, "do_not_show_again", true);
    }
}
