/*
 * Builds a multi-choice dialog of weather alert conditions, each box starting from the boolean
 * stored under that condition's preference key. The public fields alertConditions and
 * checkedStates are rebuilt on each onCreateDialog and shared with the check, OK and cancel
 * listeners, which each receive this fragment.
 */
package com.zalrotra.d3flipclockweather.preferences;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.zalrotra.d3flipclockweather.premium.R;

import util.AlertConditions;
import util.AlertConditionsHelper;
import util.AlertConditionsCancelListener;
import util.AlertConditionsOkListener;
import util.AlertConditionsCheckListener;
import app.weather.PreferenceStore;

public class WeatherAlertConditionsSelectionFragment extends DialogFragment {
    public AlertConditions alertConditions = null;

    public boolean[] checkedStates = null;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        alertConditions = AlertConditionsHelper.getInstance().getConditions(getActivity());

        // create a list with the alert conditions
        CharSequence[] items = new CharSequence[alertConditions.getCount()];

        for (int j = 0; j < alertConditions.getCount(); j++) {
            // If there are fewer names than conditions, the remaining items are null.
            items[j] = j >= alertConditions.names.size() ? null : (String) alertConditions.names.get(j);
        }

        // create a list with the state of the alert conditions
        checkedStates = new boolean[alertConditions.getCount()];
        for (int j = 0; j < alertConditions.getCount(); j++) {
            int conditionId = 0;
            try {
                // A non-numeric id is printed and treated as 0, so the key for condition 0 is read
                // instead.
                conditionId = Integer.parseInt(alertConditions.getId(j));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }

            // A condition with no stored value starts unchecked.
            checkedStates[j] = PreferenceStore.getInstance().getBoolean(getActivity(),
                    AlertConditionsHelper.getInstance().getPreferenceKey(conditionId),
                    false);

            // Copies the starting state into alertConditions so it matches the boxes shown when
            // the dialog opens.
            alertConditions.setChecked(j, checkedStates[j]);
        }

        // set up the dialog builder
        builder.setTitle(getResources().getString(R.string.weather_alerts))
                .setMultiChoiceItems(items, checkedStates,
                        new AlertConditionsCheckListener(this))
                .setPositiveButton(getResources().getString(R.string.btnOk),
                        new AlertConditionsOkListener(this))
                .setNegativeButton(getResources().getString(R.string.btnCancel),
                        new AlertConditionsCancelListener(this));

        // The listeners attached above handle ticks and both buttons; this only builds the dialog.
        return builder.create();
    }
}
