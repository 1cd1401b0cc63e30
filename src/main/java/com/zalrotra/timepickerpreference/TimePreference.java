package com.zalrotra.timepickerpreference;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TimePicker;

import androidx.preference.DialogPreference;
import androidx.preference.PreferenceDialogFragmentCompat;

/**
 * A time of day chosen in a time picker and stored as the string "H:M" (e.g. "7:0").
 */
public class TimePreference extends DialogPreference {

    private String time = "0:0";

    public TimePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        return a.getString(index);
    }

    @Override
    protected void onSetInitialValue(Object defaultValue) {
        time = getPersistedString(defaultValue == null ? time : defaultValue.toString());
    }

    private static int part(String time, int index) {
        try {
            return Integer.parseInt(time.split(":")[index]);
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * The time picker dialog. The preference is found through the "key" argument in the target
     * fragment; OK offers "H:M" to the change listener and stores it when accepted.
     */
    public static class TimePickerDialogFragment extends PreferenceDialogFragmentCompat {

        private TimePicker picker;

        @Override
        protected View onCreateDialogView(Context context) {
            TimePreference pref = (TimePreference) getPreference();
            picker = new TimePicker(context);
            picker.setHour(part(pref.time, 0));
            picker.setMinute(part(pref.time, 1));
            return picker;
        }

        @Override
        public void onDialogClosed(boolean positiveResult) {
            if (positiveResult && picker != null) {
                TimePreference pref = (TimePreference) getPreference();
                String value = picker.getHour() + ":" + picker.getMinute();
                if (pref.callChangeListener(value)) {
                    pref.time = value;
                    pref.persistString(value);
                }
            }
        }
    }
}
