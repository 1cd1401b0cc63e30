/*
 * Editor action listener that reports an action as handled only for the search IME action;
 * returning false for all other actions leaves them to the TextView's default handling.
 */
package app.weather;

import android.view.KeyEvent;
import android.widget.TextView;

import com.zalrotra.weatherinterface.autocomplete.AddLocationAutocompleteActivity;

public final class SearchEditorActionListener implements TextView.OnEditorActionListener {

    @Override
    public final boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        int initialValue = AddLocationAutocompleteActivity.INITIAL_VALUE;
        // 3 is the search IME action
        return actionId == 3;
    }

}
