package com.zalrotra.seekbarpreference;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.preference.DialogPreference;
import androidx.preference.PreferenceDialogFragmentCompat;

import app.weather.TemperatureConverter;

/**
 * An int setting chosen on a slider from minValue to maxValue (the androidx successor of
 * SeekBarPreferenceExt). The value is stored as is; the converter and the unit change only what
 * the summary and the dialog show. A value listener may refuse a value.
 */
public class SeekBarPreference extends DialogPreference {

    /**
     * Asked before a value chosen in the dialog is stored; false keeps the old value.
     */
    public interface ValueListener {
        boolean onValueSelected(SeekBarPreference preference, int value);
    }

    private int minValue = 0;
    private int maxValue = 100;
    private int value;
    private String unit = "";
    private TemperatureConverter valueConverter;
    private ValueListener valueListener;

    public SeekBarPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        return a.getInt(index, 0);
    }

    @Override
    protected void onSetInitialValue(Object defaultValue) {
        value = getPersistedInt(defaultValue instanceof Integer ? (Integer) defaultValue : 0);
        updateSummary();
    }

    public void setMinValue(int minValue) {
        this.minValue = minValue;
    }

    public void setMaxValue(int maxValue) {
        this.maxValue = maxValue;
    }

    public void setUnit(String unit) {
        this.unit = unit == null ? "" : unit;
        updateSummary();
    }

    public void setValueConverter(TemperatureConverter converter) {
        this.valueConverter = converter;
        updateSummary();
    }

    public void setValueListener(ValueListener listener) {
        this.valueListener = listener;
    }

    public int getValue() {
        return value;
    }

    /**
     * Stores the value when the value listener and the change listener accept it.
     */
    boolean selectValue(int newValue) {
        if (valueListener != null && !valueListener.onValueSelected(this, newValue)) {
            return false;
        }
        if (!callChangeListener(newValue)) {
            return false;
        }
        value = newValue;
        persistInt(newValue);
        updateSummary();
        return true;
    }

    /** The value as shown: converted, with the unit. */
    String format(int v) {
        return (valueConverter != null ? valueConverter.convert(v) : v) + unit;
    }

    /** A summary set with "%s" by the screen stays (redrawn with the value that getSummary puts in). */
    private void updateSummary() {
        CharSequence summary = super.getSummary();
        if (summary == null || !summary.toString().contains("%s")) {
            setSummary(format(value));
        } else {
            notifyChanged();
        }
    }

    /** A summary set with "%s" (the radar's "%s %%") shows the value in its place. */
    @Override
    public CharSequence getSummary() {
        CharSequence summary = super.getSummary();
        if (summary == null || !summary.toString().contains("%s")) {
            return summary;
        }
        return String.format(summary.toString(), valueConverter != null ? valueConverter.convert(value) : value);
    }

    /**
     * The slider dialog. The preference is found through the "key" argument in the target
     * fragment.
     */
    public static class SeekBarDialogFragment extends PreferenceDialogFragmentCompat {

        private SeekBar seekBar;

        @Override
        protected View onCreateDialogView(Context context) {
            final SeekBarPreference pref = (SeekBarPreference) getPreference();
            LinearLayout layout = new LinearLayout(context);
            layout.setOrientation(LinearLayout.VERTICAL);
            int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
            layout.setPadding(pad, pad, pad, pad);

            final TextView current = new TextView(context);
            current.setText(pref.format(pref.value));
            layout.addView(current);

            seekBar = new SeekBar(context);
            // progress 0 is minValue
            seekBar.setMax(pref.maxValue - pref.minValue);
            seekBar.setProgress(Math.max(0, Math.min(pref.maxValue, pref.value) - pref.minValue));
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar s, int progress, boolean fromUser) {
                    current.setText(pref.format(pref.minValue + progress));
                }

                @Override
                public void onStartTrackingTouch(SeekBar s) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar s) {
                }
            });
            layout.addView(seekBar);
            return layout;
        }

        @Override
        public void onDialogClosed(boolean positiveResult) {
            if (positiveResult && seekBar != null) {
                SeekBarPreference pref = (SeekBarPreference) getPreference();
                pref.selectValue(pref.minValue + seekBar.getProgress());
            }
        }
    }
}
