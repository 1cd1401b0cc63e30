package com.zalrotra.ringtonepreference;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.util.AttributeSet;

import androidx.preference.DialogPreference;
import androidx.preference.PreferenceDialogFragmentCompat;

import com.zalrotra.d3flipclockweather.premium.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A sound chosen from the device's sounds of the ringtoneType kind and stored as its URI string;
 * "" is the app's built-in beep (the "Default" entry, shown when showDefault is set).
 */
public class CustomRingtonePreference extends DialogPreference {

    private String uri = "";
    private final int ringtoneType;
    private final boolean showDefault;

    public CustomRingtonePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{R.attr.ringtoneType, R.attr.showDefault});
        ringtoneType = a.getInt(0, RingtoneManager.TYPE_NOTIFICATION);
        showDefault = a.getBoolean(1, true);
        a.recycle();
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        return a.getString(index);
    }

    @Override
    protected void onSetInitialValue(Object defaultValue) {
        uri = getPersistedString(defaultValue == null ? "" : defaultValue.toString());
    }

    /**
     * The list of sounds. The preference is found through the "key" argument in the target
     * fragment; a tap offers the sound's URI to the change listener, stores it and closes.
     */
    public static class RingtoneDialogFragment extends PreferenceDialogFragmentCompat {

        @Override
        protected void onPrepareDialogBuilder(androidx.appcompat.app.AlertDialog.Builder builder) {
            final CustomRingtonePreference pref = (CustomRingtonePreference) getPreference();
            final List<String> titles = new ArrayList<>();
            final List<String> uris = new ArrayList<>();
            if (pref.showDefault) {
                titles.add("Default");
                uris.add("");
            }
            try {
                RingtoneManager manager = new RingtoneManager(getActivity());
                manager.setType(pref.ringtoneType);
                Cursor cursor = manager.getCursor();
                while (cursor != null && cursor.moveToNext()) {
                    titles.add(cursor.getString(RingtoneManager.TITLE_COLUMN_INDEX));
                    uris.add(manager.getRingtoneUri(cursor.getPosition()).toString());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            builder.setSingleChoiceItems(titles.toArray(new String[0]), uris.indexOf(pref.uri), (dialog, which) -> {
                String value = uris.get(which);
                if (pref.callChangeListener(value)) {
                    pref.uri = value;
                    pref.persistString(value);
                }
                dialog.dismiss();
            });
            builder.setPositiveButton(null, null);
        }

        @Override
        public void onDialogClosed(boolean positiveResult) {
        }
    }
}
