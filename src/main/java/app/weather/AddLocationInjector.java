/*
 * Declares one method that receives an AddLocationAutocompleteActivity; implementations supply its
 * body.
 */
package app.weather;

import com.zalrotra.weatherinterface.autocomplete.AddLocationAutocompleteActivity;

public interface AddLocationInjector {
    void inject(AddLocationAutocompleteActivity activity);
}
