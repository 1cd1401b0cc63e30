/*
 * Builds a grid dialog of colour swatches from its fragment arguments. A tap reports the colour to
 * the listener, if one is set, and then dismisses the dialog. The listener field is not part of
 * the arguments, so after a re-creation taps only close the dialog until the field is set again.
 */
package app.weather;

import android.app.Dialog;
import android.os.Bundle;
import android.widget.GridLayout;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

/**
 * Dialog with a grid of colour swatches; a tap hands the colour to the listener and closes the
 * dialog. ColorPreferenceHelper opens it and re-attaches the listener after a re-creation.
 */
public class ColorPicker extends DialogFragment {

    public interface OnColorSelectedListener {
        void onColorSelected(int color);
    }

    OnColorSelectedListener listener;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The arguments must already be set, or requireArguments throws. The keys match the ones
        // ColorPreferenceHelper.openPicker writes.
        Bundle args = requireArguments();
        int[] colors = args.getIntArray("colors");
        int selected = args.getInt("selected");
        // The shape travels as an ordinal, so reordering the ColorShape constants changes which
        // shape a stored value maps to.
        ColorShape shape = ColorShape.values()[args.getInt("shape")];

        GridLayout grid = new GridLayout(requireContext());
        // A column count of 0 or less is raised to 1, so the grid always gets a valid count.
        grid.setColumnCount(Math.max(1, args.getInt("columns")));
        // Each swatch is 48 dp square with a margin of a sixth of that. At density 2, for example,
        // that is 96 px with 16 px margins.
        int size = (int) (48 * getResources().getDisplayMetrics().density);
        int margin = size / 6;
        for (final int color : colors) {
            ImageView swatch = new ImageView(requireContext());
            GridLayout.LayoutParams params = new GridLayout.LayoutParams();
            params.width = size;
            params.height = size;
            params.setMargins(margin, margin, margin, margin);
            ColorPreferenceHelper.bindPreview(swatch, color, color == selected, shape);
            // Each handler captures the colour of its own swatch. dismiss runs even when no
            // listener is set.
            swatch.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onColorSelected(color);
                }
                dismiss();
            });
            grid.addView(swatch, params);
        }
        return new AlertDialog.Builder(requireContext()).setView(grid).create();
    }
}
