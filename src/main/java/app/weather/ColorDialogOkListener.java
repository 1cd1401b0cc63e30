package app.weather;

import android.content.DialogInterface;

import com.zalrotra.colorpreferencecompat.ColorPreferenceCompat;

/**
 * OK of a colour preference's ColorDialog: stores the dialog's colour in the preference. The int
 * is the listener's slot number and picks no action.
 */
public final class ColorDialogOkListener implements DialogInterface.OnClickListener {

    private final ColorPreferenceCompat preference;
    private final ColorDialog dialog;

    public ColorDialogOkListener(ColorPreferenceCompat preference, ColorDialog dialog, int slot) {
        this.preference = preference;
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        preference.setValue(dialog.getColor());
    }
}
