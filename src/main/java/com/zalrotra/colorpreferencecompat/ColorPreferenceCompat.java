/*
 * Shows an integer color preference with a preview swatch and lets the user change it through
 * either a grid chooser or a color dialog. The constructor reads the styled attributes into the
 * column count, preview shape, chooser flag and color list, then picks the widget layout. A pick
 * reported through onColorSelected goes to setValue, which asks the change listener, stores and
 * persists the color and calls notifyChanged, so onBindViewHolder redraws the preview with the
 * stored color and shape.
 */
package com.zalrotra.colorpreferencecompat;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import com.zalrotra.d3flipclockweather.premium.R;

import app.weather.ColorDialog;
import app.weather.ColorDialogOkListener;
import app.weather.ColorPicker;
import app.weather.ColorPreferenceHelper;
import app.weather.ColorShape;
import app.weather.NumberBase;

/**
 * Displays a preference with a small color preview. Clicking it opens either a chooser
 * built from an array of colors or a color dialog.
 *
 * <p>Styled attributes: the color array (index 0), the preview shape (index 1),
 * the number of columns (index 2), whether to use the color chooser (index 3)
 * and the widget layout size (index 4).
 */
public class ColorPreferenceCompat extends Preference implements ColorPicker.OnColorSelectedListener {

    private int largeLayoutRes = R.layout.pref_color_layout_large;
    private int smallLayoutRes = R.layout.pref_color_layout;
    /**
     * Last accepted color, read by the preview and handed to the chooser and the dialog as their
     * starting color.
     */
    private int selectedColor;
    /**
     * Colors offered by the chooser; replaced in the constructor by the values parsed from the
     * array resource.
     */
    private int[] colorValues = new int[0];
    private int columnCount = 5;
    private ColorShape shape = ColorShape.CIRCLE;
    private boolean usePicker = true;

    public ColorPreferenceCompat(Context context, AttributeSet attrs) {
        super(context, attrs);
        selectedColor = 0;

        int layoutSize;
        // The index numbers read below are positions within NumberBase.COLOR_PICKER_ATTRS, in the
        // order given in the class comment.
        TypedArray a = getContext().getTheme().obtainStyledAttributes(attrs, NumberBase.COLOR_PICKER_ATTRS, 0, 0);
        try {
            columnCount = a.getInteger(2, columnCount);

            // If the shape attribute can't be read as an integer or mapped, its string form is
            // used instead: "circle" in any letter case maps to value 1, any other string to 2,
            // and an absent attribute to 1.
            try {
                //noinspection WrongConstant
                shape = ColorShape.fromValue(a.getInteger(1, 1));
            } catch (Exception e2) {
                String shapeStringVal = a.getString(1);
                if (shapeStringVal != null) {
                    shape = shapeStringVal.toLowerCase().equals("circle") ? ColorShape.fromValue(1) : ColorShape.fromValue(2);
                } else {
                    shape = ColorShape.fromValue(1);
                }
            }

            // Layout size 2 selects the large widget layout; any other value, including the
            // default 1, selects the small one.
            layoutSize = a.getInteger(4, 1);
            usePicker = a.getBoolean(3, true);
            final int arrayRes = a.getResourceId(0, R.array.default_color_choice_values);
            Context prefContext = getContext();

            // The same resource is read both ways, so the list may be written either as color
            // strings or as integers.
            String[] ls = prefContext.getResources().getStringArray(arrayRes);
            int[] ln = prefContext.getResources().getIntArray(arrayRes);

            // an integer array comes back with null string entries
            boolean isStringArray = ls[0] != null;

            // For example, a string entry "#FF0000" is parsed by Color.parseColor to 0xFFFF0000,
            // while an integer entry is copied as it is.
            int[] allColors = new int[isStringArray ? ls.length : ln.length];
            for (int i = 0; i < allColors.length; i++) {
                allColors[i] = isStringArray ? Color.parseColor(ls[i]) : ln[i];
            }
            colorValues = allColors;

        } finally {
            // Recycling in finally returns the TypedArray even when a color string fails to parse.
            a.recycle();
        }

        setWidgetLayoutResource(layoutSize == 2 ? largeLayoutRes : smallLayoutRes);
    }

    @Override
    public final void onColorSelected(int selectedColor) {
        // Sends the chooser's pick through the same listener check and persistence as any other
        // change.
        setValue(selectedColor);
    }

    @Override
    public final void onAttached() {
        super.onAttached();
        // Builds the same "color_" plus key tag that onClick passes to openPicker.
        if (usePicker)
            ColorPreferenceHelper.attach(getContext(), this, "color_" + getKey());
    }

    @Override
    public final void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        ImageView colorView = (ImageView) holder.findViewById(R.id.color_view);
        // The preview view is optional in the widget layout; when it is absent, nothing is drawn.
        if (colorView != null)
            ColorPreferenceHelper.bindPreview(colorView, selectedColor, false, shape);
    }

    @Override
    protected final void onClick() {
        super.onClick();
        if (usePicker)
            ColorPreferenceHelper.openPicker(getContext(), this, "color_" + getKey(),
                    columnCount, shape,  colorValues, selectedColor);
        else {
            try {
                int currentColor = selectedColor;
                // With the chooser turned off, the dialog's initial and current color both start
                // at the stored color; any exception is printed and the click otherwise does
                // nothing.
                ColorDialog colorPickerDialog = new ColorDialog(getContext(), -1);
                colorPickerDialog.initialize();
                colorPickerDialog.setInitialColor(currentColor);
                colorPickerDialog.setCurrentColor(currentColor);
                colorPickerDialog.setButton(-1, "Ok",
                        new ColorDialogOkListener(this, colorPickerDialog, 0));
                colorPickerDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    protected final Object onGetDefaultValue(TypedArray a, int index) {
        // The XML default is read as an int, and is 0 when the attribute is missing.
        return a.getInt(index, 0);
    }

    @Override
    protected final void onSetInitialValue(boolean restoreValue, Object defaultValue) {
        // A restore reads the persisted int (0 if none is stored); otherwise the XML default is
        // used. Both paths go through setValue, so the change listener can still veto the value.
        setValue(restoreValue ? getPersistedInt(0) : (Integer) defaultValue);
    }

    public final void setValue(int color) {
        // If the listener rejects the color, the field, the stored value and the preview all stay
        // unchanged.
        if (callChangeListener(color)) {
            selectedColor = color;
            persistInt(color);
            notifyChanged();
        }
    }
}
