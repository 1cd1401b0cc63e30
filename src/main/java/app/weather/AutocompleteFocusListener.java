package app.weather;

import android.view.View;

import com.zalrotra.weatherinterface.autocomplete.AddLocationAutocompleteActivity;

/**
 * Shows the soft keyboard (soft input mode 5, visible) while the autocomplete field has focus.
 */
public final class AutocompleteFocusListener implements View.OnFocusChangeListener {
    public final AddLocationAutocompleteActivity activity;

    public AutocompleteFocusListener(AddLocationAutocompleteActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        if (hasFocus) {
            activity.getWindow().setSoftInputMode(5);
        }
    }
}
