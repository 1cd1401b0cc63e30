/*
 * Dialog preference that edits an integer with a slider bounded by minValue and maxValue. The
 * constructor reads the bounds, their labels, a unit suffix and a default value. Each opening of
 * the dialog reloads the persisted value, and slider moves update currentValue and its label. The
 * value is written back only when the dialog closes positively. getSummary puts the persisted
 * value into the summary pattern.
 */
package com.zalrotra.seekbarpreference;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zalrotra.d3flipclockweather.premium.R;

public final class SeekBarPreferenceExt extends DialogPreference implements SeekBar.OnSeekBarChangeListener {

    private final int defaultValue;
    private final int maxValue;
    private final int minValue;
    private final String maxLabel;
    private String minLabel;
    private String unitSuffix = "";

    private TextView valueView;
    private SeekBar seekBar;
    private int currentValue;


    public SeekBarPreferenceExt(Context context, AttributeSet attrs) {
        super(context, attrs);
        // When android:text is missing this returns null; it is replaced with an empty suffix, so
        // labels then show just the number.
        unitSuffix = attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "text");
        if (unitSuffix == null) {
            unitSuffix = "";
        }
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SeekbarPreference);
        minValue = a.getInt(R.styleable.SeekbarPreference_minValue, 0);
        maxValue = a.getInt(R.styleable.SeekbarPreference_maxValue, 100);
        minLabel = a.getString(R.styleable.SeekbarPreference_minValueDesc);
        maxLabel = a.getString(R.styleable.SeekbarPreference_maxValueDesc);
        a.recycle();
        // Defaults to 50 when android:defaultValue is absent, just as minValue falls back to 0 and
        // maxValue to 100.
        defaultValue = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "defaultValue", 50);
    }

    @Override
    protected final View onCreateDialogView() {
        // Reloading here drops any slider change left from an earlier dialog that was closed
        // without confirming.
        currentValue = getPersistedInt(defaultValue);

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.dialog_slider, null);

        TextView minLabelView = view.findViewById(R.id.min_value);
        minLabelView.setText(minLabel);

        TextView maxLabelView = view.findViewById(R.id.max_value);
        maxLabelView.setText(maxLabel);

        seekBar = (SeekBar) view.findViewById(R.id.seek_bar);
        // SeekBar progress starts at zero, so the range is shifted: with minValue 10 and maxValue
        // 60 the bar runs from 0 to 50, and a persisted 35 shows as progress 25.
        seekBar.setMax(maxValue - minValue);
        seekBar.setProgress(currentValue - minValue);
        seekBar.setOnSeekBarChangeListener(this);

        valueView = (TextView) view.findViewById(R.id.current_value);
        valueView.setText(Integer.toString(currentValue) + unitSuffix);

        return view;
    }

    @Override
    protected final void onDialogClosed(boolean positiveResult) {
        super.onDialogClosed(positiveResult);

        if (!positiveResult) {
            return;
        }

        if (shouldPersist()) {
            persistInt(currentValue);
        }

        // Runs only after a positive close, so the summary can show the new value.
        notifyChanged();
    }

    @Override
    public final CharSequence getSummary() {
        // The summary text is used as a format pattern, so a summary of "Size: %d" with a stored
        // 35 reads "Size: 35".
        return String.format(super.getSummary().toString(), getPersistedInt(defaultValue));
    }

    @Override
    public final void onProgressChanged(SeekBar seek, int value, boolean fromTouch) {
        // Undoes the shift: progress 25 with minValue 10 gives 35.
        currentValue = minValue + value;
        valueView.setText(Integer.toString(currentValue) + unitSuffix);
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seek) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seek) {
    }

}
