package app.weather;

import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

/**
 * Opens the colour grid (ColorPicker) for a colour preference and draws colour swatches.
 */
public final class ColorPreferenceHelper {

    private ColorPreferenceHelper() {
    }

    private static FragmentActivity findActivity(Context context) {
        while (context instanceof ContextWrapper && !(context instanceof FragmentActivity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return context instanceof FragmentActivity ? (FragmentActivity) context : null;
    }

    /** Hands a colour grid still open under tag (e.g. after a rotation) to listener. */
    public static void attach(Context context, ColorPicker.OnColorSelectedListener listener, String tag) {
        FragmentActivity activity = findActivity(context);
        if (activity != null) {
            Fragment picker = activity.getSupportFragmentManager().findFragmentByTag(tag);
            if (picker instanceof ColorPicker) {
                ((ColorPicker) picker).listener = listener;
            }
        }
    }

    /** Fills view with color in shape; a selected swatch gets a contrasting ring. */
    public static void bindPreview(ImageView view, int color, boolean selected, ColorShape shape) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(shape == ColorShape.SQUARE ? GradientDrawable.RECTANGLE : GradientDrawable.OVAL);
        drawable.setColor(color);
        int ring = (int) (view.getResources().getDisplayMetrics().density * (selected ? 3 : 1));
        drawable.setStroke(ring, selected ? (Color.red(color) + Color.green(color) + Color.blue(color) > 384 ? Color.BLACK : Color.WHITE) : Color.GRAY);
        view.setImageDrawable(drawable);
    }

    /** Shows the colour grid of colors under tag, in columns, with selected marked. */
    public static void openPicker(Context context, ColorPicker.OnColorSelectedListener listener, String tag,
                                  int columns, ColorShape shape, int[] colors, int selected) {
        FragmentActivity activity = findActivity(context);
        if (activity == null) {
            return;
        }
        ColorPicker picker = new ColorPicker();
        Bundle args = new Bundle();
        args.putInt("columns", columns);
        args.putInt("shape", shape.ordinal());
        args.putIntArray("colors", colors);
        args.putInt("selected", selected);
        picker.setArguments(args);
        picker.listener = listener;
        picker.show(activity.getSupportFragmentManager(), tag);
    }
}
