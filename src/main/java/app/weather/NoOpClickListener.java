package app.weather;

import android.content.DialogInterface;

/**
 * Used to wire a negative button up to not do anything (besides dismiss the dialog).
 */
final class NoOpClickListener implements DialogInterface.OnClickListener {
    /**
     * Dialog buttons dismiss the dialog on their own, so nothing else is needed.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Do nothing.
    }
}
