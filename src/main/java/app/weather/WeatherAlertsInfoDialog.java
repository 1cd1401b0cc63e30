package app.weather;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.zalrotra.d3flipclockweather.premium.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Multi-choice dialog of the weather conditions that raise a weather alert. Each condition has one
 * stored flag under NotificationHelper2.getConditionKey(code); OK stores the boxes, Cancel keeps
 * the stored flags.
 */
public class WeatherAlertsInfoDialog extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Context context = requireActivity();

        // one entry per condition text, with the first code that has it
        String[] texts = getResources().getStringArray(R.array.condition_texts);
        final List<Integer> codes = new ArrayList<>();
        final List<String> names = new ArrayList<>();
        for (int code = 1; code < texts.length; code++) {
            if (texts[code].length() > 0 && !names.contains(texts[code])) {
                codes.add(code);
                names.add(texts[code]);
            }
        }

        final boolean[] checkedStates = new boolean[codes.size()];
        for (int j = 0; j < codes.size(); j++) {
            checkedStates[j] = PreferenceStore.getInstance().getBoolean(context,
                    NotificationHelper2.getConditionKey(codes.get(j)), false);
        }

        return new AlertDialog.Builder(context)
                .setTitle(getResources().getString(R.string.weather_alerts))
                .setMultiChoiceItems(names.toArray(new CharSequence[0]), checkedStates,
                        (dialog, which, isChecked) -> checkedStates[which] = isChecked)
                .setPositiveButton(getResources().getString(R.string.btnOk), (dialog, which) -> {
                    for (int j = 0; j < codes.size(); j++) {
                        PreferenceStore.getInstance().putBoolean(context,
                                NotificationHelper2.getConditionKey(codes.get(j)), checkedStates[j]);
                    }
                })
                .setNegativeButton(getResources().getString(R.string.btnCancel), null)
                .create();
    }
}
