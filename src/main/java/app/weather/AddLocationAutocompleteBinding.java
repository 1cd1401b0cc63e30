/*
 * Inflates add_location_autocomplete with no parent and wraps the ConstraintLayout root. The
 * constructor finds the toolbar, the place autocomplete field, the search button and the progress
 * bar once each. getRoot hands that root to the caller, which must add it to a window or container
 * itself.
 */
package app.weather;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.zalrotra.d3flipclockweather.premium.R;
import com.zalrotra.weatherinterface.autocomplete.PlacesAutoCompleteTextView;

/**
 * View binding of add_location_autocomplete.
 */
public final class AddLocationAutocompleteBinding {
    @NonNull
    private final ConstraintLayout rootView;
    @NonNull
    public final Toolbar actionbar;
    @NonNull
    public final PlacesAutoCompleteTextView autocompleteView;
    @NonNull
    public final Button searchButton;
    @NonNull
    public final ProgressBar progressBar;

    /**
     * Lookups search only within rootView; an id absent from the layout leaves its field null.
     */
    private AddLocationAutocompleteBinding(ConstraintLayout rootView) {
        this.rootView = rootView;
        this.actionbar = rootView.findViewById(R.id.actionbar);
        this.autocompleteView = rootView.findViewById(R.id.autocompleteView);
        this.searchButton = rootView.findViewById(R.id.searchButton);
        this.progressBar = rootView.findViewById(R.id.progressBar);
    }

    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static AddLocationAutocompleteBinding inflate(@NonNull LayoutInflater inflater) {
        // Because the parent is null and attach is false, the root is not added anywhere and its
        // XML layout params are not applied. The cast requires the layout's root to be a
        // ConstraintLayout.
        View root = inflater.inflate(R.layout.add_location_autocomplete, null, false);
        return new AddLocationAutocompleteBinding((ConstraintLayout) root);
    }
}
